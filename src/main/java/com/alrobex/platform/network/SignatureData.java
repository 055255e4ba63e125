/*
 * Immutable pair as built by getSHA1Encode; both fields are set only in the constructor and have
 * no setters.
 */
package com.alrobex.platform.network;

/**
 * 请求签名：随机数与签名
 */
public class SignatureData {

	private String nonce;

	private String signature;

	public SignatureData(String nonce, String signature) {
		this.nonce = nonce;
		this.signature = signature;
	}

	public String getNonce() {
		return nonce;
	}

	public String getSignature() {
		return signature;
	}
}
