/*
 * Holds the key text of an asymmetric pair as two plain strings, one public and one private.
 */
package com.fenvoza.zas.client.core.security;

/**
 * 非对称加密算法的加密key详细描述类（公钥与私钥）
 */
public class AsymmetryEncryptKey extends EncryptKey {

	/**
	 * 公钥
	 */
	private String publicKey;

	/**
	 * 私钥
	 */
	private String privateKey;

	public AsymmetryEncryptKey(String publicKey, String privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	/**
	 * 服务器端（isServerKey）持有私钥，客户端持有公钥
	 * 
	 * @param key
	 *            服务器端为私钥，客户端为公钥
	 */
	public AsymmetryEncryptKey(String key) {
		// The server side keeps only the private key and the client side only the public one, so
		// the other field stays null.
		if (isServerKey)
			privateKey = key;
		else
			publicKey = key;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}
}
