/*
 * Pairs a one-way hash with its text so the text can be checked later. encrypt produces
 * "hash|plaintext", where the hash covers the plaintext followed by the key string. decrypt
 * recomputes that hash and returns the text only when the two match. The digest algorithm comes
 * from the subclass's getEncryptionAlgo. The hex alphabet is shared by key generation and digest
 * formatting.
 */
package com.fenvoza.zas.client.core.security;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * 单向加密算法基类（MD5，SHA1...）,使用伪算法混淆明文和单向加密后的密文
 */

public abstract class SingleEncrypt extends Encrypt {
	/**
	 * key的默认长度
	 */
	protected int keySize = 32;

	/**
	 * 生成加密算法key时，用于生成随机字符串
	 */
	private static final char hexDigits[] = { '0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	protected SingleEncryptKey key;

	public EncryptKey getKey() {
		return key;
	}

	/**
	 * 对明文进行加密（通过伪算法混淆明文和MD5或SHA1加密后的密文）
	 * 
	 * @param plaintext
	 *            需要混淆的明文
	 * @return 返回加密后的密文
	 */
	public String encrypt(String plaintext) {
		// For plaintext "abc" and key "k1", this hashes "abck1" and returns "<hex digest>|abc". A
		// null plaintext becomes the text "null" in both the hashed part and the appended part.
		return new StringBuffer(String.valueOf(encode(
				new StringBuffer(String.valueOf(plaintext)).append(key.getKey()).toString())))
				.append("|").append(plaintext).toString();
	}

	/**
	 * 对密文进行解密，判断密码是否正确
	 * 
	 * @param ciphertext
	 *            需要判断的密文
	 * @return 校验通过时返回明文，否则返回null
	 */
	public String decrypt(String ciphertext) {
		// Splits at the first "|". A hex digest never contains "|", so a plaintext that contains
		// "|" still round-trips. If there is no separator, or the separator is the first
		// character, the method returns null.
		int index = ciphertext.indexOf("|");
		if (index > 0) {
			String hash = ciphertext.substring(0, index);
			ciphertext = ciphertext.substring(index + 1);
			if (encode(
					new StringBuffer(ciphertext).append(key.getKey())
							.toString()).equals(hash)) {
				return ciphertext;
			}
		}
		return null;
	}

	/**
	 * Draws keySize characters (32 by default) uniformly from the 16 hex digits, using
	 * SecureRandom, and returns them as a random hex string.
	 */
	protected SingleEncryptKey createEncryptKey() {
		SecureRandom random = new SecureRandom();// 生成随机字符串
		int size = hexDigits.length;
		int rand;
		StringBuffer hash = new StringBuffer(keySize);
		for (int i = 0; i < keySize; i++) {// 生成指定长度的随机字符串
			rand = random.nextInt(size);
			hash.append(hexDigits[rand]);
		}
		return new SingleEncryptKey(hash.toString());
	}

	/**
	 * 通过Java自带的MD5、SHA等等算法对某个字符串进行加密
	 * 
	 * @param str
	 *            需要混淆的明文
	 * @return 返回加密后的密文
	 */
	private String encode(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest
					.getInstance(this.getEncryptionAlgo());
			// The digest is taken over the UTF-8 bytes of the text. Any exception, such as an
			// unknown algorithm name, is swallowed and reported as null.
			digest.update(str.getBytes(CHARSET));
			return toHex(digest.digest());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 把byte[]变成16进制的String
	 */
	private String toHex(byte bytes[]) {
		StringBuffer str = new StringBuffer(32);
		int len = bytes.length;
		for (int i = 0; i < len; i++) {
			// Each byte becomes two hex characters, high nibble first. For example, the byte 0xA7
			// (-89) gives 'a' then '7'. Masking before the shift keeps the sign bits of a negative
			// byte out of the index.
			str.append(hexDigits[(bytes[i] & 0xF0) >> 4]);
			str.append(hexDigits[bytes[i] & 0x0F]);
		}
		return str.toString();
	}
}
