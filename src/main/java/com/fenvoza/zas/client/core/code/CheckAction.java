/*
 * Integer codes for the kind of operation being checked: add 1, delete 2, update 3, select 4.
 */
package com.fenvoza.zas.client.core.code;

public class CheckAction {
	public CheckAction() {
	}

	/**
	 * 新增
	 */
	public static final int ADD = 1;

	/**
	 * 删除
	 */
	public static final int DEL = 2;

	/**
	 * 修改
	 */
	public static final int UPDATE = 3;
	/**
	 * 查询
	 */
	public static final int SELECT = 4;

}
