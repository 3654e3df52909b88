/*
 * Holds a user record and flattens it into a map through toMap, sending only the fields whose
 * setter has been called. Each optional field is paired with an is_set_ flag that its setter
 * raises and nothing clears. Setting a field to null still puts a null value under its key, while
 * a field that was never set leaves its key out. UserName is always written. Extension values
 * added through setExtendValue are merged in last, under keys prefixed with MetaValue_.
 */
package com.fenvoza.zas.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ZAUser {
	private static final long serialVersionUID = 1L;

	/**
	 * 法人代码
	 */
	private String BranchCode;
	/**
	 * The is_set_ flags let toMap tell "set to null" apart from "never set". The first case sends
	 * the key with a null value; the second leaves the key absent.
	 */
	private boolean is_set_BranchCode;

	/**
	 * 登陆ID
	 */
	private String UserName;

	/**
	 * 登陆密码（加密）
	 */
	private String Password;
	private boolean is_set_Password;

	/**
	 * 初始密码（加密）
	 */
	private String InitPwd;
	private boolean is_set_InitPwd;

	/**
	 * 邮箱地址
	 */
	private String Email;
	private boolean is_set_Email;

	/**
	 * 手机
	 */
	private String Mobile;
	private boolean is_set_Mobile;

	/**
	 * 真实姓名
	 */
	private String RealName;
	private boolean is_set_RealName;

	/**
	 * 性别
	 */
	private String Gender;
	private boolean is_set_Gender;

	/**
	 * 状态
	 */
	private String Status;
	private boolean is_set_Status;

	/**
	 * 用户密码是否加密
	 */
	private boolean PwdIsEncryption;

	/**
	 * 扩展信息
	 */
	private Map userExtend = new HashMap();

	/**
	 * Builds a new map on each call, so callers may change the result freely. Extensions are added
	 * last, and because every extension key starts with MetaValue_, none of them can replace the
	 * fixed keys written above.
	 */
	public Map toMap() {
		Map map = new HashMap(10);
		// UserName has no is_set flag, so this key is always present, with a null value if it was
		// never set.
		map.put("UserName", UserName);
		if (is_set_BranchCode)
			map.put("BranchCode", BranchCode);
		if (is_set_Password) {
			map.put("Password", Password);
			// PwdIsEncryption is sent as "Y" or "N" only together with a password, because the
			// flag describes that password.
			map.put("PwdIsEncryption", PwdIsEncryption ? "Y" : "N");
		}
		if (is_set_InitPwd)
			map.put("InitPwd", InitPwd);
		if (is_set_Email)
			map.put("Email", Email);
		if (is_set_Mobile)
			map.put("Mobile", Mobile);
		if (is_set_RealName)
			map.put("RealName", RealName);
		if (is_set_Gender)
			map.put("Gender", Gender);
		if (is_set_Status)
			map.put("Status", Status);
		if (!userExtend.isEmpty())
			map.putAll(userExtend);

		return map;
	}

	/**
	 * 取法人机构号
	 */
	public String getBranchCode() {
		return BranchCode;
	}

	/**
	 * 设置法人机构号
	 */
	public void setBranchCode(String BranchCode) {
		is_set_BranchCode = true;
		this.BranchCode = BranchCode;
	}

	/**
	 * 取手机
	 */
	public String getMobile() {
		return Mobile;
	}

	/**
	 * 设置手机
	 */
	public void setMobile(String Mobile) {
		is_set_Mobile = true;
		this.Mobile = Mobile;
	}

	/**
	 * 取登陆ID
	 */
	public String getUserName() {
		return UserName;
	}

	/**
	 * 设置登陆ID
	 */
	public void setUserName(String UserName) {
		// No flag is raised here, unlike the other setters, because toMap sends UserName
		// unconditionally.
		this.UserName = UserName;
	}

	/**
	 * 取登陆密码（加密）
	 */
	public String getPassword() {
		return Password;
	}

	/**
	 * 设置登陆密码（加密）
	 */
	public void setPassword(String Password) {
		is_set_Password = true;
		this.Password = Password;
	}

	/**
	 * 设置登陆密码
	 */
	public void setPassword(String Password, boolean isEncryption) {
		// Sets the password and its encryption flag together. The one-argument form leaves
		// PwdIsEncryption unchanged, which is false unless it was set earlier.
		is_set_Password = true;
		this.Password = Password;
		this.PwdIsEncryption = isEncryption;
	}

	/**
	 * 取初始密码（加密）
	 */
	public String getInitPwd() {
		return InitPwd;
	}

	/**
	 * 设置初始密码（加密）
	 */
	public void setInitPwd(String InitPwd) {
		is_set_InitPwd = true;
		this.InitPwd = InitPwd;
	}

	/**
	 * 取邮箱地址
	 */
	public String getEmail() {
		return Email;
	}

	/**
	 * 设置邮箱地址
	 */
	public void setEmail(String Email) {
		is_set_Email = true;
		this.Email = Email;
	}

	/**
	 * 取真实姓名
	 */
	public String getRealName() {
		return RealName;
	}

	/**
	 * 设置真实姓名
	 */
	public void setRealName(String RealName) {
		is_set_RealName = true;
		this.RealName = RealName;
	}

	/**
	 * 取性别
	 */
	public String getGender() {
		return Gender;
	}

	/**
	 * 设置性别
	 */
	public void setGender(String Gender) {
		is_set_Gender = true;
		this.Gender = Gender;
	}

	/**
	 * 取状态
	 */
	public String getStatus() {
		return Status;
	}

	/**
	 * 设置状态
	 */
	public void setStatus(String Status) {
		is_set_Status = true;
		this.Status = Status;
	}

	/**
	 * 取pwdIsEncryption
	 */
	public boolean getPwdIsEncryption() {
		return PwdIsEncryption;
	}

	/**
	 * 设置pwdIsEncryption
	 */
	public void setPwdIsEncryption(boolean pwdIsEncryption) {
		// Changes only the flag. toMap sends it only if a password has also been set.
		this.PwdIsEncryption = pwdIsEncryption;
	}

	/**
	 * 设置用户扩展信息
	 * 
	 * @param key
	 *            扩展key
	 * @param Value
	 *            扩展的Value
	 */
	public void setExtendValue(String key, Object Value) {
		// A key that already carries the MetaValue_ prefix is kept as is; any other key gets the
		// prefix prepended. So "dept" and "MetaValue_dept" land on the same entry, and the later
		// call wins. A null key throws NullPointerException.
		if (key.startsWith("MetaValue_"))
			userExtend.put(key, Value);
		else
			userExtend.put(new StringBuffer("MetaValue_").append(key)
					.toString(), Value);
	}

	/**
	 * 设置用户扩展信息
	 * 
	 * @param map
	 *            key：扩展key ；Value：扩展Value
	 */
	public void setExtendValue(Map map) {
		// Applies the same prefix rule to every entry of the given map. Each key must be a String,
		// or the cast throws ClassCastException. A later entry overwrites an earlier one that ends
		// up with the same prefixed key.
		Set keys = map.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith("MetaValue_"))
				userExtend.put(key, map.get(key));
			else
				userExtend.put(
						new StringBuffer("MetaValue_").append(key).toString(),
						map.get(key));
		}
	}

}
