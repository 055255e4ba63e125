/*
 * Base for voice network clients: subclasses supply recognition, synthesis and question answering,
 * and can reuse the helpers for posting audio and signing requests.
 */
package com.alrobex.platform.network;

import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

/**
 * 网络语音客户端：语音识别、语音合成与问答
 */
public abstract class AbstractNetVoieClient {

	public abstract Map<String, Object> sendVoiceData(byte[] voice_bytes) throws Exception;

	public abstract Map<String, Object> sendWordForVoice(String word);

	public abstract Map<String, Object> getWordAnswerInfo(String question);

	/**
	 * 发送语音数据到语音服务器的相对路径 urlRootPath
	 */
	protected Map<String, Object> sendVoiceData1(byte[] voice_bytes, String urlRootPath) throws Exception {
		// Each call builds a fresh NetVoiceClient and returns its result map unchanged; its
		// exceptions pass through.
		return new NetVoiceClient().sendVoiceData1(voice_bytes, urlRootPath);
	}

	/**
	 * 签名：随机数，以及随机数加名称的 SHA-1（十六进制）；出错时为 null
	 */
	protected SignatureData getSHA1Encode(String name) {
		try {
			// A random UUID with dashes removed gives a 32-character hex nonce, so signatures
			// differ even for the same name.
			String nonce = UUID.randomUUID().toString().replace("-", "");
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((nonce + name).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each digest byte becomes two lowercase hex digits, so the 20-byte SHA-1 yields a
				// 40-character signature.
				hex.append(String.format("%02x", b));
			}
			return new SignatureData(nonce, hex.toString());
		} catch (Exception e) {
			return null;
		}
	}
}
