/*
 * Extends AbstractNetVoieClient with overrides of sendVoiceData, sendWordForVoice and
 * getWordAnswerInfo that each return null and make no request.
 */
package com.alrobex.platform.network;

import java.util.Map;

public class TestNetVoiceClient extends AbstractNetVoieClient{

	@Override
	public Map<String, Object> sendVoiceData(byte[] voice_bytes)
			throws Exception {
		
		return null;
	}

	@Override
	public Map<String, Object> sendWordForVoice(String word) {
		
		return null;
	}

	@Override
	public Map<String, Object> getWordAnswerInfo(String question) {
		
		return null;
	}

}
