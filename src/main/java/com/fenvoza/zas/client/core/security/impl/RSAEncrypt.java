/*
 * RSA encryption of Base64 text, with ciphers built on first use. A static probe checks whether
 * the runtime offers RSA and, if not, tries to register BouncyCastle by reflection. Keys are held
 * as Base64 strings, and initCipher decodes them into one encrypt Cipher and one decrypt Cipher.
 * encrypt and decrypt split data into blocks because each RSA call handles a single block. Both
 * operations share those ciphers, so they are synchronized on the instance.
 */
package com.fenvoza.zas.client.core.security.impl;

import com.fenvoza.zas.client.core.security.AsymmetryEncrypt;
import com.fenvoza.zas.client.core.security.AsymmetryEncryptKey;
import com.fenvoza.zas.client.core.security.EncryptKey;
import com.fenvoza.zas.client.utility.DataParseUtil;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA非对称加密实现
 */
public class RSAEncrypt extends AsymmetryEncrypt
{
	/**
	 * Modulus length in bits for generated key pairs, which gives 256-byte cipher blocks.
	 */
	private static final int keySize = 2048;

	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;
	/** 解密块的字节数，随密钥的长度 **/
	private int decryptBlock = MAX_DECRYPT_BLOCK;

	/**
	 * Set when neither the default providers nor BouncyCastle supply RSA; initCipher then does
	 * nothing and both operations return null.
	 */
	private static boolean _noRSA = false;
	static
	{
		try
		{
			Cipher.getInstance("RSA");
		}
		catch (NoSuchAlgorithmException e)
		{
			_noRSA = true;
		}
		catch (NoSuchPaddingException e)
		{
			_noRSA = true;
		}

		// 如果没有RSA，那么尝试加载BouncyCastleProvider
		if (_noRSA)
		{
			System.out
					.println("No RSA algo in the RunTime,try load BouncyCastleProvider");
			try
			{
				// The provider is loaded by name, so the library is needed at runtime only when
				// the default providers lack RSA.
				Class providerClass = Class
						.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
				Object provider = providerClass.newInstance();
				Security.addProvider((Provider)provider);
				_noRSA = false;

				System.out
						.println("RSA loaded from BouncyCastleProvider");
			}
			catch (Exception e)
			{
				System.out
						.println("BouncyCastleProvider also not found,No RSA algo");
			}
		}
	}

	/**
	 * 判断是否有RSA算法
	 */
	public static boolean noRSA()
	{
		return _noRSA;
	}

	public RSAEncrypt()
	{
		key = createEncryptKey();
	}

	public RSAEncrypt(EncryptKey encryptKey)
	{
		key = (AsymmetryEncryptKey)encryptKey;
	}

	@Override
	protected void initCipher() throws Exception
	{
		if (_noRSA)
			return;

		synchronized (this)
		{
			if (key == null)
				throw new Exception("Can't init,the key is null");

			String privateKey = key.getPrivateKey();
			String publicKey = key.getPublicKey();

			// A private key wins when both keys are present: both ciphers then use it, and the
			// public key is used only when no private key is held.
			boolean withPrivateKey = false;
			if (privateKey != null)
			{
				withPrivateKey = true;
			}
			else if (publicKey == null)
			{
				throw new Exception("Can't init,the publicKey and privateKey is null");
			}

			// createEncryptKey stores the public key in X.509 form and the private key in PKCS#8
			// form, which is why each one gets its matching KeySpec below.
			byte[] keyBytes = DataParseUtil.base64Decode(withPrivateKey ? privateKey
					: publicKey);
			KeySpec keySpec = null;

			if (withPrivateKey)
			{
				keySpec = new PKCS8EncodedKeySpec(keyBytes);
			}
			else
			{
				keySpec = new X509EncodedKeySpec(keyBytes);
			}

			KeyFactory keyFactory = KeyFactory.getInstance(getEncryptionAlgo());

			Key securityKey = null;
			if (withPrivateKey)
				securityKey = keyFactory.generatePrivate(keySpec);
			else
				securityKey = keyFactory.generatePublic(keySpec);

			encryptCipher = Cipher.getInstance(keyFactory.getAlgorithm());
			encryptCipher.init(Cipher.ENCRYPT_MODE, securityKey);

			decryptCipher = Cipher.getInstance(keyFactory.getAlgorithm());
			decryptCipher.init(Cipher.DECRYPT_MODE, securityKey);
			// Cipher output size in bytes, rounded up: a 2048-bit modulus gives (2048 + 7) / 8 =
			// 256, which replaces the 128 default.
			decryptBlock = (((RSAKey)securityKey).getModulus().bitLength() + 7) / 8;
		}
	}

	@Override
	protected AsymmetryEncryptKey createEncryptKey()
	{
		// Returns null when the runtime has no RSA key generator; the stack trace is only printed.
		AsymmetryEncryptKey aek = null;
		try
		{
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(getEncryptionAlgo());
			kpg.initialize(keySize);
			KeyPair kp = kpg.generateKeyPair();
			RSAPublicKey rpubk = (RSAPublicKey)kp.getPublic();
			RSAPrivateKey rprik = (RSAPrivateKey)kp.getPrivate();

			String publicKey = DataParseUtil.base64Encode(rpubk.getEncoded());
			String privateKey = DataParseUtil.base64Encode(rprik.getEncoded());
			aek = new AsymmetryEncryptKey(publicKey, privateKey);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return aek;
	}

	@Override
	public String getEncryptionAlgo()
	{
		return "RSA";
	}

	/**
	 * Plaintext chunk size; each chunk encrypts to one modulus-sized block, so a 300-byte input
	 * splits as 117 + 117 + 66 and yields three blocks.
	 */
	protected static final int MAX_ENCRYPT_BLOCK = 117;
	protected static final int MAX_DECRYPT_BLOCK = 128;

	@Override
	public synchronized String encrypt(String plaintext)
	{
		if (plaintext == null)
			return null;
		try
		{
			// Ciphers are built on first use; the second null check covers the case where RSA is
			// unavailable and initCipher returned without building them.
			if (encryptCipher == null)
				initCipher();

			if (encryptCipher == null)
				return null;

			byte[] data = plaintext.getBytes("UTF-8");
			int inputLen = data.length;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int offSet = 0;
			byte[] cache;
			int i = 0;
			// 对数据分段加密
			while (inputLen - offSet > 0)
			{
				if (inputLen - offSet > MAX_ENCRYPT_BLOCK)
				{
					cache = encryptCipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
				}
				else
				{
					cache = encryptCipher.doFinal(data, offSet, inputLen - offSet);
				}
				out.write(cache, 0, cache.length);
				i++;
				// The offset advances by the input chunk size, not by the output length, because
				// input and output block sizes differ.
				offSet = i * MAX_ENCRYPT_BLOCK;
			}
			byte[] encryptedData = out.toByteArray();
			out.close();

			return DataParseUtil.base64Encode(encryptedData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including a bad key or an encoding error, is reported only as a null
			// result.
			return null;
		}
	}

	@Override
	public synchronized String decrypt(String ciphertext)
	{
		if (ciphertext == null)
			return null;
		try
		{
			if (decryptCipher == null)
				initCipher();

			if (decryptCipher == null)
				return null;

			byte[] data = DataParseUtil.base64Decode(ciphertext);
			int inputLen = data.length;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int offSet = 0;
			byte[] cache;
			int i = 0;
			// 对数据分段解密
			while (inputLen - offSet > 0)
			{
				// Each ciphertext block is decryptBlock bytes long, so a 768-byte input with a
				// 256-byte modulus decrypts as three blocks, whose outputs are joined before UTF-8
				// decoding.
				if (inputLen - offSet > decryptBlock)
				{
					cache = decryptCipher.doFinal(data, offSet, decryptBlock);
				}
				else
				{
					cache = decryptCipher.doFinal(data, offSet, inputLen - offSet);
				}
				out.write(cache, 0, cache.length);
				i++;
				offSet = i * decryptBlock;
			}
			byte[] decryptedData = out.toByteArray();
			out.close();
			return new String(decryptedData, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

}
