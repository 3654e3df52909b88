/*
 * Configures SymmetryEncrypt for AES with a 128-bit key, and either generates a key or casts the
 * one supplied.
 */
package com.fenvoza.zas.client.core.security.impl;

import com.fenvoza.zas.client.core.security.EncryptKey;
import com.fenvoza.zas.client.core.security.SymmetryEncrypt;
import com.fenvoza.zas.client.core.security.SymmetryEncryptKey;

/**
 * <b>高级加密标准</b> 分组长度为128位，最大密钥长度为256位（SDK目前只支持128位）
 */
public class AESEncrypt extends SymmetryEncrypt
{
	public AESEncrypt()
	{
		// The field initializer has already run at this point, so 128 reaches the inherited
		// keySize before createEncryptKey is called.
		super.keySize = keySize;
		key = createEncryptKey();
	}

	public AESEncrypt(EncryptKey encryptKey)
	{
		super.keySize = keySize;
		key = (SymmetryEncryptKey)encryptKey;
	}

	private int keySize = 128;

	@Override
	public String getEncryptionAlgo()
	{
		return "AES";
	}

}
