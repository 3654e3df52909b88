/*
 * Integer codes for what a binding is attached to: user 1, branch 2, application 3, regular single
 * sign-on binding 4, configuration 5, authorization 6.
 */
package com.fenvoza.zas.client.core.code;

public class BearType {

	public BearType() {
	}

	/**
	 * 用户绑定
	 */
	public static final int USER = 1;

	/**
	 * 机构绑定
	 */
	public static final int BRANCH = 2;

	/**
	 * 应用绑定
	 */
	public static final int APP = 3;

	/**
	 * 常规单点登录绑定
	 */
	public static final int USERAPP = 4;

	/**
	 * 配置绑定
	 */
	public static final int CONFIG = 5;

	/**
	 * 授权绑定
	 */
	public static final int PURVIEW = 6;

}
