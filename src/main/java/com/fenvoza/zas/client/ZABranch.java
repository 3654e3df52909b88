/*
 * Holds the fields of a branch account and turns them into a map with toMap. Every setter except
 * setInnerCode and setPwdIsEncryption also sets a private is_set flag. toMap writes a key only
 * when its flag is set, so the map holds just the fields the caller assigned, including fields
 * deliberately set to null.
 */
package com.fenvoza.zas.client;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>分支账号</b>
 */
public class ZABranch  {
	private static final long serialVersionUID = 1L;
	/**
	 * When Status was set to null, toMap writes the literal "D", which is the same value as
	 * STATUS_Disable.
	 */
	public static  final String STATUS_Enable = "E";
	public static  final String STATUS_Disable = "D";
    protected String ParentInnerCode;
    private boolean is_set_ParentInnerCode;
    protected String InnerCode;
    protected String Name;
    private boolean is_set_Name;
    protected String Status;
    private boolean is_set_Status;
    protected String UserName;
    private boolean is_set_UserName;
    protected String Password;
    private boolean is_set_Password;
    protected String ManagerUserName;
    private boolean is_set_ManagerUserName;
    protected Long MaxOnline;
    private boolean is_set_MaxOnline;
    protected String IPRange;
    private boolean is_set_IPRange;
    /**
     * Has no is_set flag of its own; toMap writes it only together with Password.
     */
    private boolean PwdIsEncryption;

	/**
	 * Creates an empty <code>ZABranch</code>
	 */
	public ZABranch() {
	}

	/**
	 * <b>填充各个属性值</b>
	 */
	public Map toMap() {
		Map map = new HashMap(10);
		// InnerCode has no flag and is written on every call, as null if it was never set.
		map.put("InnerCode", InnerCode);
		if (is_set_ParentInnerCode) {
			map.put("ParentInnerCode", ParentInnerCode);
		}
		if (is_set_Name) {
			map.put("Name", Name);
		}
		if (is_set_Status) {
			map.put("Status", Status == null ? "D" : Status);
		}
		if (is_set_UserName) {
			map.put("UserName", UserName);
		}
		if (is_set_Password) {
			map.put("Password", Password);
			// Encoded as "Y" or "N". For example, setPassword("x") alone yields "N", because the
			// one-argument setter leaves PwdIsEncryption at its current value, which is false by
			// default.
			map.put("PwdIsEncryption", PwdIsEncryption?"Y":"N");
		}
		if (is_set_ManagerUserName) {
			// The map key is "ManagerID", not the field name.
			map.put("ManagerID", ManagerUserName);
		}
		if (is_set_MaxOnline) {
			map.put("MaxOnline", MaxOnline);
		}
		if (is_set_IPRange) {
			map.put("IPRange", IPRange);
		}
		return map;
	}

	public String getParentInnerCode() {
		return ParentInnerCode;
	}

	public void setParentInnerCode(String parentInnerCode) {
		ParentInnerCode = parentInnerCode;
		this.is_set_ParentInnerCode = true;
	}

	public String getInnerCode() {
		return InnerCode;
	}

	public void setInnerCode(String innerCode) {
		InnerCode = innerCode;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
		this.is_set_Name = true;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
		this.is_set_Status = true;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
		this.is_set_UserName = true;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
		this.is_set_Password = true;
	}
	/**
	 * 设置密码
	 * @param password 密码值
	 * @param isEncryption 是否已经加密
	 */
	public void setPassword(String password,boolean isEncryption) {
		this.is_set_Password = true;
		Password = password;
		PwdIsEncryption = isEncryption;
	}

	public String getManagerUserName() {
		return ManagerUserName;
	}

	public void setManagerUserName(String managerUserName) {
		ManagerUserName = managerUserName;
		this.is_set_ManagerUserName = true;
	}

	/**
	 * 未设置时返回0
	 */
	public long getMaxOnline() {
		// An unset limit and an explicit 0 both read as 0 here; only toMap tells them apart,
		// through is_set_MaxOnline.
		if (this.MaxOnline == null)
			return 0;
		return this.MaxOnline.longValue();
	}

	public void setMaxOnline(long maxOnline) {
		MaxOnline = new Long(maxOnline);
		this.is_set_MaxOnline = true;
	}

	public String getIPRange() {
		return IPRange;
	}

	public void setIPRange(String iPRange) {
		IPRange = iPRange;
		this.is_set_IPRange = true;
	}

	public boolean getPwdIsEncryption() {
		return PwdIsEncryption;
	}

	/**
	 * Does not set is_set_Password, so this value reaches the map only after a password setter has
	 * run.
	 */
	public void setPwdIsEncryption(boolean pwdIsEncryption) {
		PwdIsEncryption = pwdIsEncryption;
	}

}
