package com.fenvoza.zas.client.core.security;

/**
 * 加解密的key的抽象类
 */
public abstract class EncryptKey {
	/**
	 * 是否是服务器key
	 */
	public static boolean isServerKey = false;
}
