/*
 * Holds process-wide static ticket state behind synchronized static methods, so every caller
 * shares one lock on the class. onlineUser maps a user name, or a branch user mark when the name
 * is empty, to a login time, and it exists only after initOnlineUser(true). PGTTickets maps a user
 * name to its PGT, and a later savePGT replaces the earlier one.
 */
package com.fenvoza.zas.client;

import com.fenvoza.zas.client.utility.ZASUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>信息存储，静态</b>
 */
public class TicketSwap {
	/**
	 * 记录用户登录时间
	 */
    private static HashMap onlineUser;
    /**
     * 记录代理服务PGT
     */
    private static Map PGTTickets = new HashMap();

	/**
	 * Passing false sets onlineUser to null, which turns off login-time tracking; calling it again
	 * discards all recorded times.
	 */
	static synchronized void initOnlineUser(boolean closeMultiLogin) {
		if(closeMultiLogin){
    		onlineUser = new HashMap(2000);
    	}
    	else{
    		onlineUser = null;
    	}
	}
	
	public static synchronized Map getAllOnlineUser(){
		if(onlineUser != null){
			// Returns a shallow copy, so callers can iterate it without holding the class lock.
			// Returns null while tracking is off.
			return (Map)onlineUser.clone();
		}
		else{
			return null;
		}
	}
	
	/**
	 * Requires initOnlineUser(true) to have run first, since onlineUser is used without a null
	 * check. A user with an empty name and no branch info is not recorded.
	 */
	public static synchronized void refreshOnlineUser(ZASUser zasUser){
		String userName = zasUser.getUserName();
		if(ZASUtil.isNotEmpty(userName)){
			onlineUser.put(userName, zasUser.getLoginTime());
		}
		else if(zasUser.getBranchInfo() != null){
			onlineUser.put(zasUser.getBranchInfo().getBranchUserMark(), zasUser.getLoginTime());
		}
	}
	
	/**
	 * 获得用户登录该应用的时间戳
	 * @param userName
	 * 用户登录名，如果为空，那么取branch的mark作为user
	 * @param branchInfo
	 * 分支用户参数
	 * @return
	 * 登录时间,可能为空
	 */
	public static synchronized Long getUserLoginTime(String userName,ZASUser.BranchInfo branchInfo){
		// A null or empty userName falls back to the branch mark, as refreshOnlineUser keys it.
		if(ZASUtil.isEmpty(userName) && branchInfo != null){
			return (Long) onlineUser.get(branchInfo.getBranchUserMark());
		}
		else{
			return (Long) onlineUser.get(userName);
		}
	}
	
	public static synchronized void removeOnlineUser(String userName){
		onlineUser.remove(userName);
	}
	
	public static synchronized void savePGT(String userName,String pgt){
		PGTTickets.put(userName, pgt);
	}
	
	public static synchronized String getPGT(String userName){
		return (String) PGTTickets.get(userName);
	}
	
	public static synchronized String removePGT(String userName){
		return (String) PGTTickets.remove(userName);
	}
	
	public static synchronized boolean existPGT(String userName){
		return PGTTickets.containsKey(userName);
	}
}
