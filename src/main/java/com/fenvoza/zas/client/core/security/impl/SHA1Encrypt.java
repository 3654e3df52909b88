/*
 * Selects SHA1 as the algorithm name for SingleEncrypt; the key comes from the inherited factory
 * or is cast from the argument, which must be a SingleEncryptKey.
 */
package com.fenvoza.zas.client.core.security.impl;

import com.fenvoza.zas.client.core.security.EncryptKey;
import com.fenvoza.zas.client.core.security.SingleEncrypt;
import com.fenvoza.zas.client.core.security.SingleEncryptKey;

/**
 * SHA1加密实现
 */
public class SHA1Encrypt extends SingleEncrypt
{
	public SHA1Encrypt()
	{
		key = createEncryptKey();
	}

	public SHA1Encrypt(EncryptKey appKey)
	{
		key = (SingleEncryptKey)appKey;
	}

	@Override
	public String getEncryptionAlgo()
	{
		return "SHA1";
	}

}
