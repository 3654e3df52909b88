/*
 * Common base for one-way hashes, symmetric ciphers and asymmetric ciphers, with a factory that
 * picks the concrete class from an EncryptionAlgo name. A caller gets an instance from getInstance
 * and can pass a key string, which is wrapped in the key type that matches the algorithm family.
 * The caller then uses encrypt and decrypt on that instance. Each subclass shown keeps its own
 * typed key field and overrides getKey to return it.
 */
package com.fenvoza.zas.client.core.security;

import com.fenvoza.zas.client.core.security.impl.AESEncrypt;
import com.fenvoza.zas.client.core.security.impl.DESEncrypt;
import com.fenvoza.zas.client.core.security.impl.MD5Encrypt;
import com.fenvoza.zas.client.core.security.impl.RSAEncrypt;
import com.fenvoza.zas.client.core.security.impl.SHA1Encrypt;

/**
 * 内置加密算法的抽象类（单向加密或对称加密或非对称加密）
 */
public abstract class Encrypt {
	/**
	 * 字符集默认为utf-8
	 */
	protected static final String CHARSET = "UTF-8";
	/**
	 * The subclasses shown each declare their own key field, which hides this one. This field and
	 * its getter therefore serve only a subclass that declares no key of its own.
	 */
	protected EncryptKey key;

	public EncryptKey getKey() {
		return key;
	}

	/**
	 * 通过加密算法名称创建加密算法的对象
	 * 
	 * @param encryptionAlgo
	 *            加密算法
	 * @return 返回创建好的算法对象
	 * @throws Exception
	 */
	public static Encrypt getInstance(String encryptionAlgo) throws Exception {
		// Names are compared with equals, so matching is exact and case-sensitive. "rsa" matches
		// nothing, and neither does "DES", because DES is the name "DESede". A null name also
		// matches nothing.
		synchronized (Encrypt.class) {
			if (EncryptionAlgo.RSA.equals(encryptionAlgo))// 创建RSA算法
				return new RSAEncrypt();
			else if (EncryptionAlgo.DES.equals(encryptionAlgo))// 创建DES算法
				return new DESEncrypt();
			else if (EncryptionAlgo.AES.equals(encryptionAlgo))// 创建AES算法
				return new AESEncrypt();
			else if (EncryptionAlgo.SHA1.equals(encryptionAlgo))// 创建SHA算法
				return new SHA1Encrypt();
			else if (EncryptionAlgo.MD5.equals(encryptionAlgo))// 创建MD5算法
				return new MD5Encrypt();
		}

		// An unknown or null algorithm name yields null rather than an exception, so callers must
		// check the result.
		return null;
	}

	/**
	 * 通过加密算法名称创建加密算法的对象，并且为加密算法设置加解密用的key
	 * 
	 * @param encryptionAlgo
	 *            加密算法
	 * @param key
	 *            加密key
	 * @return 返回创建好的算法对象
	 * @throws Exception
	 */
	public static Encrypt getInstance(String encryptionAlgo, String key)
			throws Exception {
		// Same dispatch as the one-argument form. The key string becomes an asymmetric key for
		// RSA, a symmetric key for DESede and AES, and the string that SingleEncrypt appends
		// before hashing for SHA1 and MD5.
		synchronized (Encrypt.class) {
			if (EncryptionAlgo.RSA.equals(encryptionAlgo)) // 创建RSA加密算法并且设置密钥
				return new RSAEncrypt(new AsymmetryEncryptKey(key));
			else if (EncryptionAlgo.DES.equals(encryptionAlgo))// 创建DES加密算法并且设置密钥
				return new DESEncrypt(new SymmetryEncryptKey(key));
			else if (EncryptionAlgo.AES.equals(encryptionAlgo))// 创建AES加密算法并且设置密钥
				return new AESEncrypt(new SymmetryEncryptKey(key));
			else if (EncryptionAlgo.SHA1.equals(encryptionAlgo))// 创建SHA算法并且设置密钥
				return new SHA1Encrypt(new SingleEncryptKey(key));
			else if (EncryptionAlgo.MD5.equals(encryptionAlgo))// 创建MD5算法并且设置密钥
				return new MD5Encrypt(new SingleEncryptKey(key));
		}

		return null;
	}

	/**
	 * 对明文进行加密
	 * 
	 * @param plaintext
	 *            需要混淆的明文
	 * @return 返回加密后的密文
	 */
	public abstract String encrypt(String plaintext);

	/**
	 * 对密文进行解密
	 * 
	 * @param ciphertext
	 *            密文字符串
	 * @return 解密后的明文
	 */
	public abstract String decrypt(String ciphertext);

	/**
	 * 获取加密算法的描述
	 * 
	 * @return 加密算法描述
	 */
	public abstract String getEncryptionAlgo();
}
