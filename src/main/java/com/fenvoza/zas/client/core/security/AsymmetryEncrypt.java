/*
 * Base class for public/private key algorithms. A subclass builds its ciphers in initCipher and
 * generates a fresh AsymmetryEncryptKey in createEncryptKey.
 */
package com.fenvoza.zas.client.core.security;

/**
 * 非对称加解密的基类
 */
public abstract class AsymmetryEncrypt extends Encrypt {

	/**
	 * 加解密的key
	 */
	protected AsymmetryEncryptKey key;

	/**
	 * Returns this class's own key field, which hides the field declared in Encrypt.
	 */
	public EncryptKey getKey() {
		return key;
	}

	/**
	 * 初始化变量
	 * 
	 * @throws Exception
	 */
	protected abstract void initCipher() throws Exception;

	/**
	 * 生成加解密的key
	 * 
	 * @return 返回生成的加解密key
	 */
	protected abstract AsymmetryEncryptKey createEncryptKey();
}
