/*
 * Checks that a key made by Encrypt.getInstance from an algorithm name alone lets a second
 * Encrypt, built from that key, reverse the first one's output. RSA is tried in both directions
 * between a holder of only the private half and a holder of only the public half. DESede and AES
 * are tried between two holders of one secret. The SHA1 and MD5 digests must also give null for
 * altered text or for another key.
 */
package com.fenvoza.zas.client.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.fenvoza.zas.client.core.security.impl.RSAEncrypt;
import com.fenvoza.zas.client.utility.DataParseUtil;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.junit.Test;

/**
 * Round trips between the two holders of a key, through Encrypt.getInstance.
 */
public class EncryptTest {
	private static final String TEXT = "JSON|{\"UserName\":\"张三\",\"LoginTime\":1}";

	@Test
	public void rsaPrivateAndPublicHalvesDecryptEachOther() throws Exception {
		AsymmetryEncryptKey pair = (AsymmetryEncryptKey) Encrypt.getInstance("RSA").getKey();
		// The public half is Base64 text of an X.509 key, and decoding it checks that generated
		// pairs have a 2048-bit modulus.
		assertEquals(2048, ((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
				DataParseUtil.base64Decode(pair.getPublicKey())))).getModulus().bitLength());
		Encrypt server = new RSAEncrypt(new AsymmetryEncryptKey(null, pair.getPrivateKey()));
		Encrypt client = Encrypt.getInstance("RSA", pair.getPublicKey());
		// Adding 300 x characters makes the text longer than the 256-byte modulus, so this round
		// trip covers text that does not fit in one RSA block.
		String longText = TEXT + new String(new char[300]).replace('\0', 'x');
		assertEquals(longText, client.decrypt(server.encrypt(longText)));
		assertEquals(TEXT, server.decrypt(client.encrypt(TEXT)));
	}

	@Test
	public void symmetricHoldersOfOneKeyDecryptEachOther() throws Exception {
		String[] algos = { "DESede", "AES" };
		for (int i = 0; i < algos.length; i++) {
			String key = ((SymmetryEncryptKey) Encrypt.getInstance(algos[i]).getKey()).getKey();
			String cipher = Encrypt.getInstance(algos[i], key).encrypt(TEXT);
			assertNotEquals(TEXT, cipher);
			assertEquals(TEXT, Encrypt.getInstance(algos[i], key).decrypt(cipher));
		}
	}

	@Test
	public void digestsCheckTextAndRefuseTamperedText() throws Exception {
		String[] algos = { "SHA1", "MD5" };
		for (int i = 0; i < algos.length; i++) {
			String key = ((SingleEncryptKey) Encrypt.getInstance(algos[i]).getKey()).getKey();
			String cipher = Encrypt.getInstance(algos[i], key).encrypt(TEXT);
			assertEquals(TEXT, Encrypt.getInstance(algos[i], key).decrypt(cipher));
			// Changing the name after encryption must make decrypt give null rather than the
			// altered text.
			assertNull(Encrypt.getInstance(algos[i], key).decrypt(cipher.replace("张三", "李四")));
			// A different key must fail as well, so the check depends on the key and not only on
			// the text.
			assertNull(Encrypt.getInstance(algos[i], "other").decrypt(cipher));
		}
	}
}
