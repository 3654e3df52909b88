/*
 * Configures SymmetryEncrypt for triple DES (JCA name DESede) with a 112-bit key, and either
 * generates a key or casts the one supplied.
 */
package com.fenvoza.zas.client.core.security.impl;

import com.fenvoza.zas.client.core.security.EncryptKey;
import com.fenvoza.zas.client.core.security.SymmetryEncrypt;
import com.fenvoza.zas.client.core.security.SymmetryEncryptKey;

/**
 * <b>3重DES标准</b> 分组长度为64，最大密钥长度168（三个56位，因存在密钥奇偶校验，实际密钥长度168位，利用密钥长度为 112 位），
 */
public class DESEncrypt extends SymmetryEncrypt
{
	public DESEncrypt()
	{
		// This runs after the field initializer, so 112 is already set when it is copied into the
		// inherited keySize.
		super.keySize = keySize;
		key = createEncryptKey();
	}

	public DESEncrypt(EncryptKey encryptKey)
	{
		super.keySize = keySize;
		key = (SymmetryEncryptKey)encryptKey;
	}

	private int keySize = 112;

	@Override
	public String getEncryptionAlgo()
	{
		return "DESede";
	}

}
