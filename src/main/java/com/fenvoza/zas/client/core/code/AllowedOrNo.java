/*
 * String codes for the AllowedOrNo code type: "1" means allowed and "2" means not allowed.
 */
package com.fenvoza.zas.client.core.code;

public class AllowedOrNo {
	public static final String CODETYPE = "AllowedOrNo";

	/**
	 * 1
	 */
	public static final String ALLOWED = "1";
	/**
	 * 2
	 */
	public static final String NOALLOWED = "2";
}
