/*
 * String codes for the connection mode: "1" is trust mode and "2" is general mode.
 */
package com.fenvoza.zas.client.core.code;

public class ConnectMode {
	/**
	 * 信任模式
	 */
	public static final String TRUST = "1";

	/**
	 * 一般模式
	 */
	public static final String GENERAL = "2";

}
