/*
 * Wraps the key string that SingleEncrypt appends to text before hashing. The string is fixed at
 * construction and has no setter.
 */
package com.fenvoza.zas.client.core.security;

/**
 * 单向加密算法的加密key详细描述类
 */
public class SingleEncryptKey extends EncryptKey {

	/**
	 * 加解密的key
	 */
	private String key;

	public SingleEncryptKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
