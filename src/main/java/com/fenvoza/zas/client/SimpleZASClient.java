/*
 * Implements the ZASClient callbacks as simply as possible. A successful login stores the ZASUser
 * in the HTTP session under userSessionKey, getLoggedUser reads it back, and logout removes it and
 * invalidates the session. The proxy, sync and proxy-data callbacks only print a line and report
 * success.
 */
package com.fenvoza.zas.client;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <b>简单的ZASClient实现</b>
 */
public class SimpleZASClient extends ZASClient {
	protected final String userSessionKey = "ZASUser";


	@Override
	protected String loginSuccess(HttpServletRequest request, HttpServletResponse response, ZASUser user) {
		// getSession(true) creates a session when none exists, so the user can be stored on a
		// first request.
		HttpSession session = request.getSession(true);
		session.setAttribute(userSessionKey, user);

		System.out.println(user.getUserName()+" 登录成功 ");

		return null;
	}

	public ZASUser getLoggedUser(HttpServletRequest request) {
		HttpSession session = request.getSession();
		if (session != null) {
			// Returns null when the session exists but no login has stored a user in it yet.
			return (ZASUser) session.getAttribute(userSessionKey);
		}
		return null;
	}

	@Override
	protected String logoutSuccess(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		if (session != null) {
			// The attribute is removed before invalidate(), because calls on the session after
			// invalidate() throw IllegalStateException.
			session.removeAttribute(userSessionKey);
			session.invalidate();

			System.out.println(" 退出成功 ");
		}
		return null;
	}

	@Override
	protected boolean proxyCallBackSuccess(HttpServletRequest request, String pgt, String userName) {
		System.out.println(userName+"：proxyCallBack  Saved in swap");
		return true;
	}

	@Override
	protected boolean syncDataSuccess(Map syncData) {
		System.out.println(syncData+"：syncDataSuccess");
		return true;
	}

	@Override
	protected boolean proxyDataSuccess(String userName, Map requestAppendData, Map sendData) {
	    // The verified user goes in last, so a "user" key in requestAppendData cannot replace it.
	    sendData.putAll(requestAppendData);
	    sendData.put("user", userName);
		System.out.println("proxyDataSuccess:"+userName);
		return true;
	}
	
}
