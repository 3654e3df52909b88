/*
 * Selects MD5 as the algorithm name for SingleEncrypt; the key is either created by the inherited
 * factory or cast from the given EncryptKey, which must be a SingleEncryptKey.
 */
package com.fenvoza.zas.client.core.security.impl;

import com.fenvoza.zas.client.core.security.EncryptKey;
import com.fenvoza.zas.client.core.security.SingleEncrypt;
import com.fenvoza.zas.client.core.security.SingleEncryptKey;

/**
 * MD5加密实现
 */
public class MD5Encrypt extends SingleEncrypt
{
	public MD5Encrypt()
	{
		key = createEncryptKey();
	}

	public MD5Encrypt(EncryptKey appKey)
	{
		key = (SingleEncryptKey)appKey;
	}

	@Override
	public String getEncryptionAlgo()
	{
		return "MD5";
	}

}
