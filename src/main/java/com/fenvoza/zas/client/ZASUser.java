/*
 * Holds one logged-in user's details: name, login time, last check time, PGT, login IP and, for
 * branch accounts, a nested BranchInfo. Both types implement Serializable, so a ZASUser can be
 * kept as a session attribute, as SimpleZASClient does, and written out by a container that
 * persists sessions. BranchInfo must stay serializable because ZASUser holds it in a field.
 */
package com.fenvoza.zas.client;

import java.io.Serializable;

/**
 * The setters are package-private, so only classes in com.fenvoza.zas.client fill in a user; other
 * code can only read it.
 */
public class ZASUser implements Serializable{
	/**
	 * Changing this value makes previously serialized users fail to deserialize, with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8239016663464807097L;
	private String userName;
	/**
	 * Declared as a Long, so an unset login time reads as null, while lastCheck defaults to 0.
	 */
	private Long loginTime;
    private long lastCheck;
    private String pgt;
    private String loginIP;
    
    /**
     * Stays null unless setBranchInfo is called; TicketSwap checks for null before it uses the
     * branch mark.
     */
    private BranchInfo branchInfo = null;
    
    
    
    public BranchInfo getBranchInfo() {
		return branchInfo;
	}
	public String getUserName() {
		return userName;
	}
	public Long getLoginTime() {
		return loginTime;
	}
	public long getLastCheck() {
		return lastCheck;
	}
	public String getPgt() {
		return pgt;
	}
	public String getLoginIP() {
		return loginIP;
	}
	
	
	void setUserName(String userName) {
		this.userName = userName;
	}
	void setLoginTime(Long loginTime) {
		this.loginTime = loginTime;
	}
	void setLastCheck(long lastCheck) {
		this.lastCheck = lastCheck;
	}
	void setPgt(String pgt) {
		this.pgt = pgt;
	}
	void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}
	void setBranchInfo(BranchInfo branchInfo) {
		this.branchInfo = branchInfo;
	}




	public static class BranchInfo implements Serializable{
    	/**
    	 * BranchInfo has its own serialVersionUID, so its serialized form is versioned separately
    	 * from ZASUser's.
    	 */
    	private static final long serialVersionUID = -6790186527505257771L;
		private String branchUserName;
    	private String branchCode;
    	private boolean isBranchManager;
    	private boolean isBranchIP;
    	private boolean branchOverMaxOnline;
    	private String managerHash;//管理员随机hash
    	
    	/**
    	 * TicketSwap uses this mark as the online-user key when the user name is empty.
    	 */
    	private String branchUserMark;//branch账号签名
		public String getBranchUserMark() {
			return branchUserMark;
		}
		void setBranchUserMark(String branchUserMark) {
			this.branchUserMark = branchUserMark;
		}
		void setManagerHash(String managerHash) {
			this.managerHash = managerHash;
		}
		void setBranchUserName(String branchUserName) {
			this.branchUserName = branchUserName;
		}
		void setBranchCode(String branchCode) {
			this.branchCode = branchCode;
		}
		void setBranchManager(boolean isBranchManager) {
			this.isBranchManager = isBranchManager;
		}
		void setBranchIP(boolean isBranchIP) {
			this.isBranchIP = isBranchIP;
		}
		void setBranchOverMaxOnline(boolean branchOverMaxOnline) {
			this.branchOverMaxOnline = branchOverMaxOnline;
		}
		public boolean isBranchManager() {
			return isBranchManager;
		}
		public boolean isBranchIP() {
			return isBranchIP;
		}
		public boolean isBranchOverMaxOnline() {
			return branchOverMaxOnline;
		}
		public String getBranchUserName() {
			return branchUserName;
		}
		public String getBranchCode() {
			return branchCode;
		}
		/**
		 * Package-private, so the manager hash cannot be read outside com.fenvoza.zas.client.
		 */
		String getManagerHash() {
			return managerHash;
		}
    }
}
