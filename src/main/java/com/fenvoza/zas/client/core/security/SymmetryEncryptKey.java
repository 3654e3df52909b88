/*
 * Holds the Base64-encoded secret key string that SymmetryEncrypt decodes into its ciphers. The
 * string is set once, in the constructor.
 */
package com.fenvoza.zas.client.core.security;

/**
 * 实现对称加密算法的加密key详细描述类
 */
public class SymmetryEncryptKey extends EncryptKey {

	/**
	 * 加解密的key
	 */
	private String key;

	public SymmetryEncryptKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;

	}
}
