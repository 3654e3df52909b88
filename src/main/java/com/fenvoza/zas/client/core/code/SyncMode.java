/*
 * String codes for when synchronization happens: "1" on each modification, "2" at login.
 */
package com.fenvoza.zas.client.core.code;

public class SyncMode {
	public static final String CODETYPE = "SyncMode";

	/**
	 * 实时更新
	 */
	public static final String MODIFIED = "1";

	/**
	 * 登陆更新
	 */
	public static final String LOGIN = "2";

}
