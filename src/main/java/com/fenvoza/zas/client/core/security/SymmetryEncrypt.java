/*
 * Base class for secret-key ciphers. The key is stored as a Base64 string and decoded into a
 * SecretKeySpec named by the subclass's getEncryptionAlgo. That spec is turned into one encrypting
 * Cipher and one decrypting Cipher. The ciphers are built lazily on the first encrypt or decrypt
 * and then reused. Both methods are synchronized because a Cipher object is stateful. Both report
 * failure by printing the stack trace and returning null.
 */
package com.fenvoza.zas.client.core.security;

import com.fenvoza.zas.client.utility.DataParseUtil;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密算法的基类
 */
public abstract class SymmetryEncrypt extends Encrypt {

	/**
	 * 加解密的key
	 */
	protected SymmetryEncryptKey key;

	/**
	 * 加解密它的密钥的长度
	 */
	protected int keySize;

	/**
	 * initCipher always sets both ciphers together, so if either one is non-null, the other is
	 * ready as well.
	 */
	private Cipher encryptCipher = null;

	private Cipher decryptCipher = null;

	/** 加密块的最大字节数 **/
	protected static final int MAX_ENCRYPT_BLOCK = 117;
	/** 解密块的最大字节数 **/
	protected static final int MAX_DECRYPT_BLOCK = 128;

	public EncryptKey getKey() {
		return key;
	}

	/**
	 * 初始化加解密对象
	 * 
	 * @throws Exception
	 */
	protected void initCipher() throws Exception {
		// Throws if the key object or its string is missing, before either cipher field is
		// touched. Cipher.getInstance receives only the bare algorithm name, so the provider's
		// default mode and padding apply.
		synchronized (this) {
			if (key == null) {
				throw new Exception("Can't init,the key is null");
			}

			String key = this.key.getKey();
			if (key == null) {
				throw new Exception("Can't init,the key is null");
			}
			byte[] keyBytes = DataParseUtil.base64Decode(key);
			SecretKeySpec sKeySpec = new SecretKeySpec(keyBytes,
					this.getEncryptionAlgo());
			encryptCipher = Cipher.getInstance(sKeySpec.getAlgorithm());
			encryptCipher.init(Cipher.ENCRYPT_MODE, sKeySpec);

			decryptCipher = Cipher.getInstance(sKeySpec.getAlgorithm());
			decryptCipher.init(Cipher.DECRYPT_MODE, sKeySpec);
		}
	}

	/**
	 * Generates a key of keySize bits with KeyGenerator and returns it Base64-encoded, the form
	 * initCipher decodes. An unknown algorithm prints the stack trace and returns null.
	 */
	protected SymmetryEncryptKey createEncryptKey() {
		SymmetryEncryptKey sek = null;
		try {
			KeyGenerator keygen = KeyGenerator.getInstance(this
					.getEncryptionAlgo());
			keygen.init(keySize);// 指定算法的密钥尺寸
			SecretKey skeySpec = keygen.generateKey();
			String key = DataParseUtil.base64Encode(skeySpec.getEncoded());
			sek = new SymmetryEncryptKey(key);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sek;
	}

	/**
	 * 对明文进行加密
	 * 
	 * @param plaintext
	 *            需要混淆的明文
	 * @return 返回Base64加密后的密文
	 */
	public synchronized String encrypt(String plaintext) {
		try {
			if (this.encryptCipher == null) {
				this.initCipher();
			}
			// The plaintext is encoded as UTF-8 and encrypted in one doFinal call. A null
			// plaintext throws inside the try block and ends in a null return.
			byte[] data = plaintext.getBytes(Encrypt.CHARSET);
			byte[] encryptedData = encryptCipher.doFinal(data); // 加密数据
			return DataParseUtil.base64Encode(encryptedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对Base64密文解密
	 * 
	 * @param ciphertext
	 *            Base64编码的密文
	 * @return 返回解密好的明文
	 */
	public synchronized String decrypt(String ciphertext) {
		try {
			if (this.decryptCipher == null) {
				this.initCipher();
			}
			// Expects the Base64 text produced by encrypt. A wrong key or corrupted input can make
			// doFinal throw, which also ends in a null return.
			byte[] data = DataParseUtil.base64Decode(ciphertext);
			byte[] decryptedData = decryptCipher.doFinal(data); // 解密
			return new String(decryptedData, Encrypt.CHARSET);
		} catch (Exception e) {
			e.printStackTrace(); // 处理异常
		}
		return null;
	}

}
