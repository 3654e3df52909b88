/*
 * Algorithm names compared by Encrypt.getInstance. DES maps to the triple-DES name "DESede", and
 * callers must pass that exact string.
 */
package com.fenvoza.zas.client.core.security;

/**
 * 内置的加密算法详细描述信息
 */
public class EncryptionAlgo {
	public static final String CODETYPE = "EncryptionAlgo";

	/**
	 * MD5加密算法
	 */
	public static final String MD5 = "MD5";

	/**
	 * RSA加密算法
	 */
	public static final String RSA = "RSA";

	/**
	 * DES加密算法
	 */
	public static final String DES = "DESede";

	/**
	 * AES加密算法
	 */
	public static final String AES = "AES";

	/**
	 * SHA加密算法
	 */
	public static final String SHA1 = "SHA1";

}
