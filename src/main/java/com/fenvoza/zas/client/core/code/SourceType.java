/*
 * Integer codes for what a synchronization carries: users 1, branches 2, applications 3.
 */
package com.fenvoza.zas.client.core.code;

public class SourceType {

	/**
	 * 用户同步
	 */
	public static final int USER = 1;

	/**
	 * 机构同步
	 */
	public static final int BRANCH = 2;

	/**
	 * 应用同步
	 */
	public static final int APP = 3;

}
