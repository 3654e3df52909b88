/*
 * Handles single sign-on against a ZAS server for a servlet application, with user storage and
 * post-login handling left to subclasses through the abstract callbacks. init reads an XML config,
 * builds every ZAS endpoint URL with this app's AppID appended, and creates the HTTP helper and
 * the cipher. filter picks a handler (login, logout, proxy callback, data sync, proxy data) by
 * matching the request URI against the configured path prefixes; any other request passes only if
 * checkLogin accepts the logged-in user, and otherwise goes to the ZAS login page. Every payload
 * exchanged with ZAS is written as a format name, a '|' and the formatted map, and is encrypted
 * only in trust mode. init must run before any method that posts data or builds URLs.
 */
package com.fenvoza.zas.client;

import com.fenvoza.zas.client.core.code.AllowedOrNo;
import com.fenvoza.zas.client.core.code.BearType;
import com.fenvoza.zas.client.core.code.CheckAction;
import com.fenvoza.zas.client.core.code.ConnectMode;
import com.fenvoza.zas.client.core.security.Encrypt;
import com.fenvoza.zas.client.utility.DataParseUtil;
import com.fenvoza.zas.client.utility.HttpUtil;
import com.fenvoza.zas.client.utility.XMLUtils;
import com.fenvoza.zas.client.utility.ZASUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ZAS的数据过滤客户端接口<br>
 * <p>
 * 未登陆判断依据 getLoggedUser方法返回的用户是否含有用户名或分支机构信息
 * <p>
 * 登陆、通知登陆成功 登陆成功跳转至原地址 未登陆跳至登陆页面
 * <p>
 * 单点登出 封装登出接口 跳转到统一登出页面
 * <p>
 */
abstract public class ZASClient {
	/**
	 * Set by every constructor call, so getInstanced and getLoginUser see the most recently
	 * constructed client.
	 */
	private static ZASClient instance = null;
	/**
	 * Request attribute key that login uses to store the ZASReport of a failed or non-normal
	 * login, so later code in the same request can read why it failed.
	 */
	public static final String KEY_ZASReport = "*ZASReport_";
	/**
	 * 未指定实现类时使用的默认ZASClient实现类
	 */
	protected static final String DEFAULT_IMPLE = "com.fenvoza.zas.client.SimpleZASClient";
	/**
	 * Used both to read the config stream and as the charset passed to HttpUtil.
	 */
	private static final String CONFIG_CHARSET = "UTF-8";

	/**
	 * 如果用户曾经登录过则返回ZASUser对象，否则返回所有属性为空的ZASUser对象或者为null
	 * 
	 * @param request
	 * @return
	 */
	public abstract ZASUser getLoggedUser(HttpServletRequest request);

	/**
	 * 登录成功的回调函数，需要保存登录ZASUser信息以备判断用户是否登录使用 <br>
	 * 如果返回非空则使浏览器发生重定向到指定URL <br>
	 * 如果ZAS为信任端，且设置的用户是ZAS已注册的，使用同步数据功能，则在此处进行用户信息的初始化操作
	 * @param request
	 * @param response
	 * @return
	 */
	protected abstract String loginSuccess(HttpServletRequest request, HttpServletResponse response,ZASUser zauser);

	/**
	 * Returns the address to redirect to after logout; logout falls back to getReferer only when
	 * this returns null.
	 */
	protected abstract String logoutSuccess(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Its result becomes the return value of proxyCallBack, after the PGT has already been saved
	 * and the status written.
	 */
	protected abstract boolean proxyCallBackSuccess(HttpServletRequest request, String PGT, String UserName);

	/**
	 * 同步一个用户数据成功后的系统处理，建议不要在此调用sendProxySuccess通知ZAS，
	 * 而是统一在最后批量处理，因为sendProxySuccess会通知ZAS，且后面要设置此用户的同步数据成功。
	 * 
	 * @param datas
	 *            用户传输过来的同步数据之一
	 * @return
	 */
	protected abstract boolean syncDataSuccess(Map datas);

	/**
	 * 代理访问时数据传输成功的回调函数
	 * 
	 * @param userName
	 * @param appendData
	 *            用户传递的附加参数，{K:v}
	 * @param resultData
	 *            返回ZAS的附加参数，{K:v}
	 * @return
	 */
	protected abstract boolean proxyDataSuccess(String userName, Map appendData, Map resultData);
	
	
	/**
	 * Called by checkLogin when the stored user has neither a name nor branch info, or fails the
	 * online check; by default it drops the whole HTTP session.
	 */
	protected void onCheckOnlineFalse(HttpServletRequest request,HttpServletResponse response){
		request.getSession().invalidate();
	}
	
	protected void removeOnlineUser(String userName){
		TicketSwap.removeOnlineUser(userName);
	}
	/**
	 * Created in loadConfig; stays null until init has run, so every ZAS post needs init first.
	 */
	private HttpUtil httpUtil = null;
	/**
	 * Maps a Long app ID to that app's proxy URL; sendProxyTicket2TargetApp reads it when no
	 * target URL is passed.
	 */
	private Map registProxyApps = new HashMap();

	/**
	 * ON, STOP and FAILSTOP index the three flags in each row of filterValve.
	 */
	private static final int ON = 0;
	private static final int STOP = 1;
	private static final int FAILSTOP = 2;
	/**
	 * Compared with ConnectMode.TRUST by isTrust; loadConfig fills it with String.valueOf, so a
	 * missing key becomes the text "null", not null.
	 */
	private String connectionMode = null;
	private String encryptionAlgo;
	private String clientKey;
	/**
	 * Only used in trust mode: by toZASData, parseZASData and the time-offset check in
	 * receiveData.
	 */
	private Encrypt encrypt;
	/**
	 * Appended as AppID to every ZAS URL and added to every payload that sendData posts.
	 */
	private long zasAppID = 0;
	/**
	 * Base server address; initURL strips one trailing slash, and getReferer rejects any referer
	 * that starts with it.
	 */
	private String zasURL = null;
	/**
	 * Default target of sendData(Map): login tickets, sync tickets, proxy tickets and PGT
	 * exchanges all go here.
	 */
	private String validateURL = null;
	private String loginURL = null;
	private String logoutURL = null;
	private String registURL = null;
	private String onlineCheckURL = null;
	/**
	 * getProxyTicket refuses to issue tickets unless this equals AllowedOrNo.ALLOWED.
	 */
	private String allowProxyVisit = null;

	/**
	 * These path_ fields hold only the path part of the configured client URLs and are matched as
	 * prefixes of the request URI in filter.
	 */
	private String path_Login = null;
	private String path_Logout = null;
	private String path_Sync = null;
	private String path_ProxyCallBack = null;
	/**
	 * loadConfig never fills this one; it stays null until setPath_ProxyData is called.
	 */
	private String path_ProxyData = null;

	/**
	 * Full client URLs as written in the config, exposed through the getClient... getters.
	 */
	private String client_LoginURL = null;
	private String client_LogoutURL = null;
	private String client_SyncURL = null;
	private String client_ProxyCallBack = null;

	/**
	 * ACTION_ values are row indexes into filterValve and the accepted range (0 to 4) of
	 * setFilterSwitch's first argument.
	 */
	protected static final int ACTION_LOGIN = 0x0;
	protected static final int ACTION_LOGOUT = 0x1;
	protected static final int ACTION_PROXY = 0x2;
	protected static final int ACTION_SYNC = 0x3;
	protected static final int ACTION_PROXYDATA = 0x4;
	/**
	 * Fallback used by getReferer. A value with ':' after its first character is used as is;
	 * otherwise it is put after the host URL and a '/'.
	 */
	protected String defaultReferer = "/";
	protected boolean loginFailAutoReLogin = true;// 参与ZAS登录结果的S、F决定，默认为登录失败将自动尝试重新登录
	protected boolean appendSourceURL = false;// 是否拼接一个source_url=<%=request.getRequestURL()%>
	protected boolean logoutAfterZAS = false;// 是否在ZAS的退出登录后，再调用SimpleZASClient的退出登录
	/**
	 * When true, checkLogin runs onlineCheck, login refreshes the online-user record and logout
	 * removes it. loadConfig passes its current value to TicketSwap.initOnlineUser, so set it
	 * before init.
	 */
	protected boolean closeMultiLogin = false;

	// 过滤器调节器的模式，每个动作依次为：是否过滤、是否终止后续请求、失败时是否终止
	protected final boolean[][] filterValve = { { true, true, true }, { true, true, true }, { true, true, true },
			{ true, true, true }, { true, true, true } };

	/**
	 * Registers this object as the shared static instance.
	 */
	public ZASClient() {
		instance = this;
	}

	/**
	 * Reads the whole stream as UTF-8, parses it as XML into a map, then loads settings and sets
	 * up the cipher. Any exception is printed and rethrown as IllegalStateException. The stream is
	 * closed in every case, including on failure.
	 */
	public void init(InputStream ClientConfigFile) {
		try {
			String configText = ZASUtil.strRead(ClientConfigFile, CONFIG_CHARSET);

			Map dataConfig = XMLUtils.xml2Map(configText);
			// xml2Map returning null is treated as a missing config and aborts init through the
			// catch block.
			if (dataConfig == null)
				throw new Exception("File ClientConfig not found");
			loadConfig(dataConfig);
			// initEncrypt catches its own exceptions and returns false, so a cipher that cannot be
			// created does not stop init.
			initEncrypt();
			System.out.println("**********************************");
			System.out.println("***** ZASClient load Success *****");
			System.out.println("**********************************");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("**********************************");
			System.out.println("!!!!! ZASClient load fail !!!!!!!!");
			System.out.println("**********************************");
			throw new IllegalStateException(e);
		} finally {
			if (ClientConfigFile != null)
				try {
					ClientConfigFile.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * actionType must be an ACTION_ value from 0 to 4, or the array lookup throws. For example,
	 * setFilterSwitch(ACTION_SYNC, true, false, false) keeps sync handling on and lets the request
	 * continue even if sync fails.
	 */
	public final void setFilterSwitch(int actionType, boolean onFilter, boolean stopEndFilter, boolean failStop) {
		boolean[] actionSwitch = filterValve[actionType];
		actionSwitch[ON] = onFilter;
		actionSwitch[STOP] = stopEndFilter;
		actionSwitch[FAILSTOP] = failStop;
	}

	/**
	 * 注册跨应用数据传递的目标地址 URL如：HttpUtil.appendQueryString(目标应用的ZASClient对应的ClientProxyCallBack
	 * ,"proxyurl");
	 * 
	 * @param appID
	 * @param appProxyUrl
	 *            最好配置ZASClient中对应的对应的ClientProxyCallBack加"proxyurl"
	 */
	public void registProxyApp(long appID, String appProxyUrl) {
		// Boxed to Long so the Long.valueOf lookup in sendProxyTicket2TargetApp finds it; a second
		// call with the same ID replaces the URL.
		registProxyApps.put(new Long(appID), appProxyUrl);
	}

	/**
	 * <p>
	 * 判断用户是否登录的过滤接口
	 * <p>
	 * 调用方法前，需要实例化本类<br>
	 * 根据ZAS_referer来获取进入登录页之前的URL(属性值)<br>
	 * 进入用户访问页面的流程
	 * <p>
	 * 
	 * @param request
	 * @param response
	 * @return 在判断并操作后是否继续后续请求
	 */
	public boolean filter(HttpServletRequest request, HttpServletResponse response) {
		// The URI is normalised first so that the prefix matches below compare plain paths.
		String uri = request.getRequestURI();
		uri = ZASUtil.filterRelativelyPath(uri);
		// 先判断系统路径
		if (filterValve[ACTION_LOGIN][ON] && ZASUtil.uriStartWith(uri, path_Login)) {
			// 没有参数或非正常
			boolean success = login(request, response);
			// Worked example: if STOP is true, the result is false and the chain ends. If STOP is
			// false and FAILSTOP is true, the result equals success. If both are false, the result
			// is true even on failure. The same rule applies to the four branches below.
			return filterValve[ACTION_LOGIN][STOP] ? false : (!filterValve[ACTION_LOGIN][FAILSTOP] || success);
		} else if (filterValve[ACTION_LOGOUT][ON] && ZASUtil.uriStartWith(uri, path_Logout)) {
			boolean success = logout(request, response);
			return filterValve[ACTION_LOGOUT][STOP] ? false : (!filterValve[ACTION_LOGOUT][FAILSTOP] || success);
		} else if (filterValve[ACTION_PROXY][ON] && ZASUtil.uriStartWith(uri, path_ProxyCallBack)) {
			boolean success = proxyCallBack(request, response);
			return filterValve[ACTION_PROXY][STOP] ? false : (!filterValve[ACTION_PROXY][FAILSTOP] || success);
		} else if (filterValve[ACTION_SYNC][ON] && ZASUtil.uriStartWith(uri, path_Sync)) {
			boolean success = syncData(request, response);
			return filterValve[ACTION_SYNC][STOP] ? false : (!filterValve[ACTION_SYNC][FAILSTOP] || success);
		} else if (filterValve[ACTION_PROXYDATA][ON] && ZASUtil.uriStartWith(uri, path_ProxyData)) {
			boolean success = proxyData(request, response);
			return filterValve[ACTION_PROXYDATA][STOP] ? false : (!filterValve[ACTION_PROXYDATA][FAILSTOP] || success);
		}

		// 进行登录验证的判断
		if (checkLogin(request, response)) {
			return true;
		} else {
			// The order matters: "0" tells getReferer to read the ZAS_referer attribute that
			// buildReferer sets next, instead of request parameters or headers.
			request.setAttribute("InFilter", "0");
			buildReferer(request);
			redirectLogin(request, response, this.getLoginQueryString(request));
			return false;
		}
	}

	/**
	 * 验证用户是否登录并验证用户是否合法，客户端程序还可用此方法代替filter进行验证
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean checkLogin(HttpServletRequest request, HttpServletResponse response) {
		// A null user counts as not logged in without calling onCheckOnlineFalse, so the session
		// is kept.
		ZASUser user = getLoggedUser(request);
		if (user == null)
			return false;
		String userName = user.getUserName();
		// A user needs a name or branch info to count as logged in; only when both are missing is
		// the session dropped.
		if (ZASUtil.isEmpty(userName) && user.getBranchInfo() == null){
			onCheckOnlineFalse(request,response);
			return false;//为空视为非法
		}
		// 多人同时登录时，剔除在线核查失败的登录
		if (closeMultiLogin && !onlineCheck(user)) {
			onCheckOnlineFalse(request,response);
			return false;// 检测失败即剔除
		}

		return true;
	}

	/**
	 * ZAS单点登陆方法，具有单点登录间的切换功能<br>
	 * 登录成功后根据ZAS_referer进行转向，如果不存在，则直接返回
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean login(HttpServletRequest request, HttpServletResponse response) {
		// result turns true only when the login data is verified; a failed attempt may trigger a
		// fresh login redirect.
		boolean result = false;
		ZASReport reportBrowser = receiveData(request);
		// A non-normal report (for example nothing received) skips to the final redirect.
		if (reportBrowser.isNormal()) {
			Map dataMap = reportBrowser.getReceiveData();
			Map userData = null;
			// In trust mode the decrypted browser data already carries the user fields, so no
			// round trip to ZAS is needed.
			if (isTrust()) {// 可信任端，进行数据交换取用户数据
				if (reportBrowser.isVerified()) {
					userData = dataMap;
					result = true;
				}
			} else {
				// Otherwise the app ticket "AT" from the browser is exchanged with ZAS at
				// validateURL for the user data.
				Map sendData = new HashMap();
				String appTicket = (String) dataMap.get("AT");
				sendData.put("AT", appTicket);
				sendData.put("TicketType", "AT");

				ZASReport reportZAS = sendData(sendData);
				if (reportZAS.isVerified()) {
					userData = reportZAS.getReceiveData();
					result = true;
				} else {
					// Kept for callers that want to read why ZAS rejected the ticket.
					request.setAttribute(KEY_ZASReport, reportZAS);
				}
			}
			if (result && userData != null) {
				String userName = (String) userData.get("UserName");
				Long loginTime = (Long) userData.get("LoginTime");
				// The SY ticket is read from the browser data even when the user data came from
				// ZAS. syncData reuses the parsed map that receiveData cached on the request.
				String syncTicket = (String) dataMap.get("SY");
				if (ZASUtil.isNotEmpty(syncTicket))
					syncData(request, response);
				ZASUser user = new ZASUser();
				user.setUserName(userName);
				user.setLoginTime(loginTime);
				// Zero marks the user as not yet checked.
				user.setLastCheck(0L);// 默认不检查
				user.setLoginIP((String) userData.get("loginIP"));
				Integer hasBranchInfo = (Integer) userData.get("has_branchInfo");
				// Branch info is built only when has_branchInfo is the Integer 1.
				if (hasBranchInfo != null && hasBranchInfo == 1) {
					// Each flag below is true only when the value equals Integer 1; a Long 1 or
					// the string "1" gives false.
					Integer isIntValue = new Integer(1);// 标识boolean值
					ZASUser.BranchInfo branchInfo = new ZASUser.BranchInfo();
					branchInfo.setBranchCode((String) userData.get("branch_Code"));
					branchInfo.setBranchIP(isIntValue.equals(userData.get("is_branchIP")));
					branchInfo.setBranchManager(isIntValue.equals(userData.get("is_BranchManager")));
					branchInfo.setBranchOverMaxOnline(isIntValue.equals(userData.get("over_branch_max")));
					branchInfo.setBranchUserName((String) userData.get("branch_UserName"));
					branchInfo.setBranchUserMark((String) userData.get("Z_branch_user_mark"));
					user.setBranchInfo(branchInfo);
				}
				//用户信息初始化完毕   若配置开启多人同时登录的剔除功能 则刷新在线用户的登录信息
				if((ZASUtil.isNotEmpty(userName) || user.getBranchInfo()!=null) && closeMultiLogin){
					TicketSwap.refreshOnlineUser(user);
				}
				
				// 若存在该用户的pgt，则取出并设置到用户信息中
				if (TicketSwap.existPGT(userName)){
					String pgt = TicketSwap.removePGT(userName);
					user.setPgt(pgt);
				}
				
				// An empty or null return from the subclass falls back to getReferer.
				String referer = loginSuccess(request, response, user);
				if (ZASUtil.isEmpty(referer)) {
					referer = getReferer(request, true);
				}
				try {
					// The redirect happens after loginSuccess, so the subclass can store the user
					// before the response is committed.
					response.sendRedirect(referer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (!result) {
				// With auto re-login on, a failed verification sends the browser back to ZAS login
				// with no extra query string.
				if (loginFailAutoReLogin) {
					redirectLogin(request, response, null);
				}
			}
			return result;
		}
		// 用户未登录
		request.setAttribute(KEY_ZASReport, reportBrowser);
		redirectLogin(request, response, this.getLoginQueryString(request));
		return false;
	}

	/**
	 * 在登录跳转的URI之后继续按URL格式组装的参数(不包括ZAS_referer)，如果参数无需拼接则返回null<br>
	 * 当前NeedNewLogin、plat参数为默认拼接
	 * 
	 * @param request
	 * @return
	 */
	protected String getLoginQueryString(HttpServletRequest request) {
		// Example: NeedNewLogin=1 and plat=pc give "NeedNewLogin=1&plat=pc"; with only plat=pc it
		// is "plat=pc"; with neither it returns null.
		StringBuffer sb = new StringBuffer();
		String newLogin = request.getParameter("NeedNewLogin");
		if (newLogin != null) {
			sb.append("NeedNewLogin").append('=').append(newLogin);
		}
		String plat = request.getParameter("plat");
		if (plat != null) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append("plat").append('=').append(plat);
		}
		if (sb.length() > 0)
			return sb.toString();
		return null;
	}
	
	/**
	 * Has two modes. With logoutAfterZAS, the browser first goes to ZAS, and local cleanup runs
	 * only when the request comes back with from=ZAS. Without it, local cleanup runs first and the
	 * browser is then sent to ZAS logout.
	 */
	public boolean logout(HttpServletRequest request, HttpServletResponse response) {
		String referer = null;
		if (logoutAfterZAS) {// 在ZAS的退出登录方法执行完毕后，再进行本方法自定义的退出操作，在结尾执行跳转操作
			// The first pass leaves the local session untouched and returns false, so filter stops
			// the chain under the default valve.
			if (!"ZAS".equals(request.getParameter("from"))) {
				redirectLogout(request, response, null);
				return false;
			}
			
			// Online tracking is cleared only for named users, and only when multi-login removal
			// is on.
			ZASUser user = getLoggedUser(request);
			if (user != null) {
				String userName = user.getUserName();
				if (closeMultiLogin && ZASUtil.isNotEmpty(userName))
					TicketSwap.removeOnlineUser(userName);
			}
			
			// Here the browser goes straight to the local referer, because ZAS has already logged
			// out.
			referer = logoutSuccess(request, response);
			if (referer == null) {
				referer = getReferer(request, true);
			}
			try {
				response.sendRedirect(referer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			// The referer is passed to ZAS logout as ZAS_referer, so the browser can return to
			// this app afterwards.
			ZASUser user = getLoggedUser(request);
			if (user != null) {
				String userName = user.getUserName();
				if (closeMultiLogin && ZASUtil.isNotEmpty(userName))
					TicketSwap.removeOnlineUser(userName);
			}
			
			referer = logoutSuccess(request, response);
			if (referer == null) {
				referer = getReferer(request, true);
			}
			redirectLogout(request, response, referer);
			return true;
		}
	}

	/**
	 * 代理单点的返回操作，处理ZAS发来的PGT，直接输出上报结果<br>
	 * 开发人员仅需要在proxyCallBackSuccess回调函数中实现收到PGT后的操作
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean proxyCallBack(HttpServletRequest request, HttpServletResponse response) {
		// The PGT is stored in TicketSwap under the user name for the next login of that user to
		// collect. The status reply goes through toZASData, so it is encrypted in trust mode, and
		// it is written before the subclass callback runs.
		ZASReport report = receiveData(request);
		Map writeMap = new HashMap();
		if (report.isVerified()) {
			Map dataMap = report.getReceiveData();
			String pgt = (String) dataMap.get("PGT");
			String userName = (String) dataMap.get("UserName");
			TicketSwap.savePGT(userName, pgt);
			writeMap.put("status", "true");
			responseWrite(response, writeMap, true);
			return proxyCallBackSuccess(request, pgt, userName);
		} else {
			writeMap.put("status", "false");
			responseWrite(response, writeMap, true);
		}
		return false;
	}

	/**
	 * 跨系统的登录时，同步用户数据
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean syncData(HttpServletRequest request, HttpServletResponse response) {
		// Called by filter for the sync path, and by login when the browser data has an SY ticket;
		// receiveData serves both calls from the same cached map.
		ZASReport report = receiveData(request);
		if (report.isNormal()) {
			
			Map receiveData = report.getReceiveData();
			String requestFrom = (String) receiveData.get("from");
			// A request from ZAS gets a plain "success" body at once, before the ticket is
			// exchanged.
			if ("ZAS".equals(requestFrom))
				responseWrite(response, "success");
			String syncTicket = (String) receiveData.get("SY");
			if (ZASUtil.isNotEmpty(syncTicket)) {
				Map sendData = new HashMap();
				sendData.put("TicketType", "SY");
				sendData.put("SY", syncTicket);
				// The SY ticket is traded at validateURL for the synced data under "zas_syncData".
				ZASReport syncReport = sendData(sendData);
				if (syncReport.isVerified()) {
					Map syncDatas = (Map) syncReport.getReceiveData().get("zas_syncData");
					Set entrySet = syncDatas.entrySet();
					List successList = new ArrayList();
					for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
						Map.Entry entry = (Map.Entry) iterator.next();
						String key = (String) entry.getKey();
						Map value = (Map) entry.getValue();
						// Only entries whose V_Result is "verified" go to the subclass; the others
						// are skipped silently.
						if (value != null && "verified".equals(value.get("V_Result"))) {
							if (appendSourceURL) {//附加上来源页面
								String referer = request.getParameter("ZAS_referer");
								if(ZASUtil.isNotEmpty(referer))
									value.put("ZAS_referer",referer);
							}
							// The key of each entry the subclass accepts is collected and then
							// reported back to ZAS as succeeded.
							if (syncDataSuccess(ZASUtil.filterMap(value))){//同步数据成功后的回调函数
								
							successList.add(key);
							}
						}
					}
					// Feedback is sent even with an empty list, and the method returns true
					// whatever the callbacks returned.
					sendProxySuccess(successList, requestFrom);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 通知ZAS同步的数据已成功接收
	 * 
	 * @param syncTickets
	 * @param requestFrom
	 */
	public void sendProxySuccess(List syncTickets, String requestFrom) {
		// The joined keys go to ZAS as one SY value with status "S" at the syncfeedback page.
		String syncTicketsText = DataParseUtil.listJoin(syncTickets);
		Map data = new HashMap();
		data.put("SY", syncTicketsText);
		data.put("zas_sync_status", "S");// S表示成功
		data.put("from", requestFrom);
		sendData(data, getURL("syncfeedback"));
	}

	/**
	 * Serves another app's proxy call. It checks the ticket and app ID locally, asks ZAS to
	 * validate the PT, and writes a plain "JSON|" reply. It always returns false, so filter
	 * continues only when the PROXYDATA valve has STOP and FAILSTOP both off.
	 */
	public boolean proxyData(HttpServletRequest request, HttpServletResponse response) {
		String proxyTicket = request.getParameter("PT");
		long fromAppID = DataParseUtil.parseLong(request.getParameter("AppID"));
		Map writeMap = new HashMap();
		Map appendData = DataParseUtil.parseToMap(request.getParameter("zas_appendData"), "JSON");
		if (ZASUtil.isEmpty(proxyTicket)) {
			writeMap.put("V_Result", "errorTicket");
		} else if (fromAppID < 1) {
			writeMap.put("V_Result", "errorApp");
		} else {
			ZASReport report = validateProxyTicket(fromAppID, proxyTicket);
			if (report.isVerified()) {
				Map reportData = report.getReceiveData();
				String userName = (String) reportData.get("UserName");
				// The subclass fills writeMap as the reply data; a V_Result it sets is then
				// overwritten by the report status.
				proxyDataSuccess(userName, appendData, writeMap);// 代理访问时数据传输成功的回调函数
			}
			writeMap.put("V_Result", report.getStatus());
		}
		// Not encrypted, because the caller reads it with responseBodyRead in
		// sendProxyTicket2TargetApp.
		responseWrite(response, writeMap, false);
		return false;
	}

	/**
	 * 跨应用发送ticket
	 * 
	 * @param request
	 * @param targetAppID
	 * @return
	 */
	public ZASReport sendProxyTicket2TargetApp(HttpServletRequest request, String targetURL, long targetAppID,
			Map appendSendData) {
		// An explicit targetURL takes priority; otherwise the URL registered through
		// registProxyApp for that app ID is used.
		if (ZASUtil.isEmpty(targetURL)) {
			targetURL = (String) registProxyApps.get(Long.valueOf(targetAppID));
		}
		if (ZASUtil.isEmpty(targetURL)) {
			return new ZASReport("error_request", "错误的目标");
		}

		ZASReport report = getProxyTicket(request, targetAppID);
		if (report.isVerified()) {
			String ticket = report.getTicket();
			Map sendData = new HashMap();
			String appendString = DataParseUtil.formatToString(appendSendData, "JSON");
			sendData.put("PT", ticket);
			sendData.put("AppID", String.valueOf(zasAppID));
			sendData.put("zas_appendData", appendString);
			// Posts the ticket, this app's ID and the JSON extra data straight to the target app;
			// the plain reply body becomes the report.
			String resultText = httpUtil.defaultPost(targetURL, sendData);
			Map receiveData = responseBodyRead(resultText);
			return new ZASReport(receiveData);
		}
		return report;
	}

	/**
	 * 与ZAS进行在线核查验证
	 * 
	 * @param user
	 * @return
	 */
	public boolean onlineCheck(ZASUser user) {
		// Makes no network call unless TicketSwap's recorded login time equals the user's own. A
		// mismatch or missing record returns false at once.
		String userName = user.getUserName();
		Long loginTime = TicketSwap.getUserLoginTime(userName,user.getBranchInfo());// 根据是否是分公司用户唯一识别码
		if (loginTime != null) {
			if(loginTime.equals(user.getLoginTime())){
			Map sendData = new HashMap(2);
			sendData.put("UserName", userName);
			sendData.put("TimeID", loginTime);
			if(user.getBranchInfo()!=null)
				sendData.put("BranchUserMark", user.getBranchInfo().getBranchUserMark());
			// Only a reply body of exactly "true" counts as still online; anything else removes
			// the user from online tracking.
			boolean result = "true".equals(httpUtil.defaultPost(onlineCheckURL, sendData));
			if (!result)
				TicketSwap.removeOnlineUser(userName);
			return result;
			}
		}
		return false;
	}

	/**
	 * 分机构保存,即客户端ZAS新增数据
	 * @param branch
	 *            分支机构对象
	 * @return 对象通过服务器端验证后可被使用
	 */
	public ZASReport addBranch(ZABranch branch){
		// Branch and user writes share one payload shape: bear type, this app as operator (type
		// 3), an action code and the data, posted to the branchManage or userManage page.
		return saveBranch(branch, CheckAction.ADD);
	}

	/**
	 * 分机构保存,即修改
	 * 
	 * @param branch
	 *            分支机构对象
	 * @return 对象通过服务器端验证后可被使用
	 * 
	 */
	public ZASReport updateBranch(ZABranch branch){
		return saveBranch(branch, CheckAction.UPDATE);
	}

	/**
	 * 分机构删除
	 * 
	 * @param branchInnerCode
	 *            机构编码值
	 * @return 是否删除成功
	 */
	public ZASReport deleteBranch(String branchInnerCode) {
		// Delete sends only the branch inner code as z_m_Data, not a full map.
		Map sendData = new HashMap();

		sendData.put("z_m_BearType", new Integer(BearType.BRANCH));// 2.机构类型
		sendData.put("zas_operator", new Long(zasAppID));
		sendData.put("zas_operator_type", new Integer(3));// 3.操作类型固定为要求的应用账号
		sendData.put("z_m_Action", new Integer(CheckAction.DEL));// 2为删除
		sendData.put("z_m_Data", branchInnerCode);// 要求Data参数中包含的内容为String类型的内部编码
													// z_m_Data
		return sendData(sendData, getURL("branchManage"));
	}

	private ZASReport saveBranch(ZABranch branch, int action) {
		Map sendData = new HashMap();
		sendData.put("z_m_BearType", new Integer(BearType.BRANCH));
		sendData.put("zas_operator", new Long(zasAppID));
		sendData.put("zas_operator_type", new Integer(3));
		sendData.put("z_m_Action", new Integer(action));
		sendData.put("z_m_Data", branch.toMap());
		return sendData(sendData, getURL("branchManage"));
	}

	/**
	 * 用户新增
	 * 
	 * @param user
	 *            用户 ZAUser对象
	 * @return 是否添加成功
	 */
	public ZASReport addUser(ZAUser user){
		return saveUser(user, CheckAction.ADD);
	}

	/**
	 * 用户更新
	 * 
	 * @param user
	 *            用户 ZAUser对象
	 * @return 是否更新成功
	 */
	public ZASReport updateUser(ZAUser user) {
		return saveUser(user, CheckAction.UPDATE);
	}

	/**
	 * 用户删除
	 * 
	 * @param userName
	 *            用户名
	 * @return 是否删除成功
	 */
	public ZASReport delUser(String userName) {
		Map sendData = new HashMap();
		sendData.put("z_m_BearType", new Integer(BearType.USER));// 1.用户类型
		sendData.put("zas_operator", new Long(zasAppID));
		sendData.put("zas_operator_type", new Integer(3));// 操作类型固定为要求的应用账号
		sendData.put("z_m_Action", new Integer(CheckAction.DEL));// 2为删除
		sendData.put("z_m_Data", userName);// 要求Data参数中包含的内容为String类型的用户名z_m_Data
		return sendData(sendData, getURL("userManage"));
	}

	/**
	 * 修改封装主要工作
	 * 
	 * @param user
	 * @param action
	 * @return
	 */
	private ZASReport saveUser(ZAUser user, int action) {
		Map sendData = new HashMap();
		sendData.put("z_m_BearType", new Integer(BearType.USER));
		sendData.put("zas_operator", new Long(zasAppID));
		sendData.put("zas_operator_type", new Integer(3));
		sendData.put("z_m_Action", new Integer(action));
		sendData.put("z_m_Data", user.toMap());
		return sendData(sendData, getURL("userManage"));
	}

	/**
	 * 用户数据获得
	 * 
	 * @param userName
	 *            用户名
	 * @return 用户数据
	 */
	public Map requestUserData(String userName) {
		// The returned map is null-safe only for a null name; otherwise it is whatever the report
		// received.
		if (userName == null)
			return null;
		Map sendData = new HashMap();
		sendData.put("zas_operator", new Long(zasAppID));
		sendData.put("UserName", userName);
		ZASReport report = sendData(sendData, getURL("syncUserData"));
		return report.getReceiveData();
	}

	/**
	 * 密码检查，密码数据封装到ZAUser的password字段内，
	 * 
	 * @param user ZAUser对象，密码不能为空，名字也不能为空
	 * @return 任一为空时返回null
	 */
	public ZASReport ckeckPassword(ZAUser user) {
		// Returns null instead of a report when either field is empty, so callers must check for
		// null.
		if (ZASUtil.isEmpty(user.getPassword()) || ZASUtil.isEmpty(user.getUserName()))
			return null;
		Map sendData = new HashMap();
		sendData.put("zas_operator", new Long(zasAppID));
		sendData.put("zas_operator_type", new Integer(3));
		sendData.put("z_m_Data", user.toMap());
		return sendData(sendData, getURL("ckeckPassword"));
	}

	/**
	 * 初始化应用用户时，提供用户信息，执行该方法，检查是否已经存在相同的机构或用户。
	 * 
	 * @param user
	 *            用户对象
	 * @return ZAS返回的检查结果
	 */
	public Map userDataCheck(ZAUser user) {
		if (user == null)
			return null;
		Map sendData = new HashMap();
		sendData.put("zas_operator", new Long(zasAppID));
		sendData.put("zas_operator_type", new Integer(3));
		sendData.put("z_m_Data", user.toMap());
		ZASReport report = sendData(sendData, getURL("userDataCheck"));
		return report.getReceiveData();

	}

	/**
	 * 取当前实例的静态对象
	 * 
	 * @return ZASClient的实例化对象
	 */
	public static ZASClient getInstanced() {
		// May return null before any subclass has been constructed.
		return instance;
	}

	/**
	 * ZASClient的一个兼职方法，过滤器中通过本类的具体实现，都可以调用此方法获取登录用户的ZASUser信息
	 * 
	 * @param request
	 * @return
	 */
	public static ZASUser getLoginUser(HttpServletRequest request) {
		if (instance != null)
			return instance.getLoggedUser(request);
		return null;
	}

	/**
	 * In trust mode a Client_sync_time entry is added, so the redirect always carries an encrypted
	 * ZasData value. The referer is appended with '&', which relies on the URL already holding a
	 * query; the login and register URLs do, because they end in "?AppID=".
	 */
	public void redirectZASURL(HttpServletRequest request, HttpServletResponse response, Map data, String url,
			String referer) {
		try {
			if (isTrust()) {// 设置同步数据
				long time = System.currentTimeMillis();
				if (data == null)
					data = new HashMap(1);
				data.put("Client_sync_time", String.valueOf(time));
			}
			// Example: URL U?AppID=7 with referer R gives
			// U?AppID=7&ZasData=...&ZAS_referer=urlEncode(R).
			response.sendRedirect(new StringBuffer(String.valueOf(toAppendURLData(data, url))).append(
					ZASUtil.isEmpty(referer) ? "" : new StringBuffer("&ZAS_referer=").append(
							DataParseUtil.urlEncode(referer)).toString()).toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void redirectZASPage(HttpServletResponse response, Map data, String zasPage) {
		try {
			if (isTrust()) {// 设置同步数据
				long time = System.currentTimeMillis();
				if (data == null)
					data = new HashMap(1);
				data.put("Client_sync_time", String.valueOf(time));
			}
			// Unlike redirectZASURL, no referer is appended here.
			response.sendRedirect(toAppendURLData(data, getURL(zasPage)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void redirectLogin(HttpServletRequest request, HttpServletResponse response, String queryString) {
		// The query string, when present, is added after the existing "?AppID=" with '&'.
		redirectZASURL(request, response, null, queryString == null ? loginURL : appendQueryString(loginURL,
				queryString), getReferer(request, true));
	}

	public void redirectRegister(HttpServletRequest request, HttpServletResponse response) {
		redirectZASURL(request, response, null, registURL, getReferer(request, true));
	}

	public void redirectLogout(HttpServletRequest request, HttpServletResponse response, String referer) {
		// logoutURL already holds "?AppID=", so "&from=client" extends that query.
		String url = new StringBuffer(String.valueOf(logoutURL)).append("&from=client").toString();
		if (ZASUtil.isNotEmpty(referer)) {
			url = new StringBuffer(url).append("&ZAS_referer=").append(DataParseUtil.urlEncode(referer)).toString();
		}
		try {
			response.sendRedirect(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getPath_Login() {
		return path_Login;
	}

	public String getPath_Logout() {
		return path_Logout;
	}

	public String getPath_Sync() {
		return path_Sync;
	}

	public String getPath_ProxyCallBack() {
		return path_ProxyCallBack;
	}

	public String getLoginURL() {
		return loginURL;
	}

	public String getLogoutURL() {
		return logoutURL;
	}

	public String getZASLoginURL() {
		return loginURL;
	}

	public String getZASLogoutURL() {
		return logoutURL;
	}

	public String getZASURL() {
		return zasURL;
	}

	public String getClientLoginURL() {
		return client_LoginURL;
	}

	public String getClientLogoutURL() {
		return client_LogoutURL;
	}

	public String getClientSyncURL() {
		return client_SyncURL;
	}

	public String getClientProxyCallBack() {
		return client_ProxyCallBack;
	}

	public long getAppID() {
		return zasAppID;
	}

	/**
	 * The referer comes from the ZAS_referer parameter first. If that is empty: under filter
	 * (InFilter "0") it uses the stored request URI, with the Referer header as source; otherwise
	 * it uses the Referer header, with the full request URL as source. It then falls back to
	 * defaultReferer and returns the decoded value.
	 */
	public String getReferer(HttpServletRequest request, boolean emptyUseDefault) {
		String referer = request.getParameter("ZAS_referer");
		if (ZASUtil.isEmpty(referer)) {
			String sourceURL = null;
			if ("0".equals(request.getAttribute("InFilter"))) {// 在过滤器中进来的
				referer = (String) request.getAttribute("ZAS_referer");
				sourceURL = request.getHeader("Referer");
			} else {
				referer = request.getHeader("Referer");
				sourceURL = request.getRequestURL().toString();
				if (!ZASUtil.isEmpty(request.getQueryString()))
					sourceURL = new StringBuffer(sourceURL).append('?').append(request.getQueryString()).toString();
			}
			// The source URL is encoded twice, so one decode at the end still leaves it encoded
			// inside the referer's own query.
			if (appendSourceURL && ZASUtil.isNotEmpty(referer) && ZASUtil.isNotEmpty(sourceURL)) {
				referer = appendQueryString(referer, new StringBuffer("source_url=").append(
						DataParseUtil.urlEncode(DataParseUtil.urlEncode(sourceURL))).toString());
			}
		}
		// Empty referers, ones that start with the ZAS server URL and ones that ZASUtil.isLocalURL
		// rejects are all replaced by the default.
		if (ZASUtil.isEmpty(referer) || referer.indexOf(zasURL) == 0
				|| !ZASUtil.isLocalURL(request, DataParseUtil.urlDecode(referer))) {
			// Example: defaultReferer "index.jsp" on host H gives H/index.jsp; a value with ':'
			// after the start is kept as given.
			referer = defaultReferer.indexOf(':') > 0 ? defaultReferer : new StringBuffer(String.valueOf(ZASUtil
					.getHostURL(request))).append('/').append(defaultReferer).toString();
		}
		return DataParseUtil.urlDecode(referer);
	}

	public void redirectUserInfo(HttpServletRequest request, HttpServletResponse response) {
		redirectZASPage(response, null, "userinfo");
	}

	public boolean isTrust() {
		return ConnectMode.TRUST.equals(connectionMode);
	}

	public String getDefaultReferer() {
		return defaultReferer;
	}

	public String getPath_ProxyData() {
		return path_ProxyData;
	}

	public void setDefaultReferer(String defaultReferer) {
		this.defaultReferer = defaultReferer;
	}

	public void setPath_ProxyData(String path_ProxyData) {
		this.path_ProxyData = path_ProxyData;
	}

	/**
	 * Example: zasURL Z, page "branchManage" and AppID 7 give "Z/branchManage?AppID=7"; a page
	 * that already starts with '/' is not given a second slash. An empty page name makes charAt
	 * throw.
	 */
	public String getURL(String zasPage) {
		return new StringBuffer(String.valueOf(zasURL)).append(
				zasPage.charAt(0) == '/' ? zasPage : new StringBuffer(String.valueOf('/')).append(zasPage).toString())
				.append("?AppID=").append(zasAppID).toString();
	}

	public boolean isLoginFailAutoReLogin() {
		return loginFailAutoReLogin;
	}

	public void setLoginFailAutoReLogin(boolean loginFailAutoReLogin) {
		this.loginFailAutoReLogin = loginFailAutoReLogin;
	}

	/**
	 * 根据clientClassName的名称加载ZASClient的实例化对象,如果实例化无误则返回该实例
	 * 
	 * @param clientClassName
	 * @return ZASClient的实现类的实例
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	public static ZASClient loadZASClient(String clientClassName) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		// A null or blank name loads DEFAULT_IMPLE. newInstance needs a public no-argument
		// constructor, and that constructor also replaces the shared instance.
		if (clientClassName == null || clientClassName.trim().length() == 0) {
			clientClassName = DEFAULT_IMPLE;
		}
		Class clazz = Class.forName(clientClassName);
		return (ZASClient) clazz.newInstance();
	}

	/**
	 * Every value passes through String.valueOf, so a missing key yields the text "null". For that
	 * reason clientKey and encryptionAlgo are never null when initEncrypt checks them.
	 */
	private void loadConfig(Map dataConfig) {
		clientKey = String.valueOf(dataConfig.get("AppKey"));
		connectionMode = String.valueOf(dataConfig.get("ConnectMode"));// 1-可信任端
		encryptionAlgo = String.valueOf(dataConfig.get("EncryptMode"));
		zasAppID = DataParseUtil.parseLong(dataConfig.get("ID"));// 客户端配置ID
		zasURL = String.valueOf(dataConfig.get("ZASServerURL"));
		allowProxyVisit = String.valueOf(dataConfig.get("ProxyVisit"));// 是否允许被代理
		client_LoginURL = String.valueOf(dataConfig.get("LoginURL"));
		client_LogoutURL = String.valueOf(dataConfig.get("LogoutURL"));
		client_ProxyCallBack = String.valueOf(dataConfig.get("ProxyCallBackURL"));
		client_SyncURL = String.valueOf(dataConfig.get("DataSyncURL"));

		// The filter match paths come from the same config entries as the client_ URLs, cut down
		// to their path part.
		path_Login = getURI(String.valueOf(dataConfig.get("LoginURL")));
		path_Logout = getURI(String.valueOf(dataConfig.get("LogoutURL")));
		path_ProxyCallBack = getURI(String.valueOf(dataConfig.get("ProxyCallBackURL")));
		path_Sync = getURI(String.valueOf(dataConfig.get("DataSyncURL")));

		// Must run after zasURL and zasAppID are set, because every derived URL embeds both.
		initURL();

		httpUtil = new HttpUtil(10000, 200000, 100, 50, 3, CONFIG_CHARSET);
		// Uses closeMultiLogin as it stands at this point, so a subclass must set it before
		// calling init.
		TicketSwap.initOnlineUser(closeMultiLogin);
	}

	/**
	 * Leaves encrypt null when creation fails, and trust-mode methods rely on it being set.
	 */
	private boolean initEncrypt() {
		if (clientKey != null && encryptionAlgo != null) {
			try {
				encrypt = Encrypt.getInstance(encryptionAlgo, clientKey);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private static String getURI(String url) {
		if (ZASUtil.isEmpty(url))
			return null;
		int index = url.indexOf(':');
		if (index == -1) {
			index = url.indexOf('/');
			if (index >= 0)
				return url.substring(index);
			return url;
		}
		// Covers text too short to hold "://" and a host, such as "http:/".
		if (index + 3 > url.length())
			return null;
		return url.substring(url.indexOf('/', index + 3));
	}

	/**
	 * Prints what getURI extracts from a sample address.
	 */
	public static void main(String[] args) {
		System.out.println(getURI("http://www.baidu.com/asdf"));
	}

	/**
	 * An empty input gives null. In trust mode the text is decrypted first, and a null decrypt
	 * result returns the raw text under V_Message. Otherwise the text up to the first '|' names
	 * the format and the rest is parsed with it, for example "JSON|{...}".
	 */
	private Map parseZASData(String zasDataText) {
		if (ZASUtil.isEmpty(zasDataText))
			return null;
		String decText = zasDataText;
		if (isTrust())
			decText = encrypt.decrypt(zasDataText);
		if (decText == null) {
			Map map = new HashMap(1);
			map.put("V_Message", zasDataText);
			return map;
		}
		int formatIndex = decText.indexOf('|');
		String dataFormat = decText.substring(0, formatIndex);
		decText = decText.substring(formatIndex + 1);
		return DataParseUtil.parseToMap(decText, dataFormat);
	}

	/**
	 * The reverse of parseZASData: the format name, '|', then the formatted map, encrypted in
	 * trust mode. A formatting error returns null.
	 */
	private String toZASData(Map data, String format) {
		String dataString = null;
		try {
			dataString = new StringBuffer(format).append("|").append(DataParseUtil.formatToString(data, format))
					.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (isTrust())
			dataString = encrypt.encrypt(dataString);
		return dataString;
	}

	private Map responseBodyRead(String responseBody) {
		return DataParseUtil.parseToMap(responseBody);
	}

	/**
	 * toZAS picks the ZAS envelope (encrypted in trust mode); otherwise a plain "JSON|" reply is
	 * written for app-to-app calls.
	 */
	private void responseWrite(HttpServletResponse response, Map writeMap, boolean toZAS) {
		try {
			PrintWriter writer = response.getWriter();
			String text = toZAS ? toZASData(writeMap, "JSON") : new StringBuffer("JSON|").append(
					DataParseUtil.formatToString(writeMap, "JSON")).toString();
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void responseWrite(HttpServletResponse response, String text) {
		try {
			PrintWriter writer = response.getWriter();
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strips one trailing slash, then builds the fixed endpoints. Example: "Z/" with AppID 7 gives
	 * loginURL "Z/ssoLogin?AppID=7".
	 */
	private void initURL() {
		zasURL = zasURL.charAt(zasURL.length() - 1) == '/' ? zasURL.substring(0, zasURL.length() - 1) : zasURL;
		validateURL = appendURLAndSiteID(zasURL, "AppValidate");
		loginURL = appendURLAndSiteID(zasURL, "ssoLogin");
		logoutURL = appendURLAndSiteID(zasURL, "ssoLogout");
		registURL = appendURLAndSiteID(zasURL, "register");
		onlineCheckURL = appendURLAndSiteID(zasURL, "onlineCheck");
	}

	/**
	 * Joins with '&' if the URL already has a query, otherwise '?'. Example: "Z/ssoLogin?AppID=7"
	 * and "plat=pc" give "Z/ssoLogin?AppID=7&plat=pc".
	 */
	private String appendQueryString(String url, String queryString) {
		if (url.charAt(url.length() - 1) == '/')
			url = url.substring(0, url.length() - 1);
		if (queryString.charAt(0) == '/')
			queryString = queryString.substring(1);
		char comm = '?';
		if (url.indexOf('?') >= 0) {
			comm = '&';
		}
		return new StringBuffer(url).append(comm).append(queryString).toString();
	}

	/**
	 * Ensures exactly one slash between base and page before adding AppID, so "Z" with "/register"
	 * becomes "Z/register?AppID=7".
	 */
	private String appendURLAndSiteID(String url, String append) {
		if (url.charAt(url.length() - 1) != '/') {
			url = new StringBuffer(url).append('/').toString();
		}
		if (append.charAt(0) == '/') {
			append = append.substring(1);
		}
		url = new StringBuffer(url).append(append).toString();
		char comm = '?';
		if (url.indexOf('?') != -1)
			comm = '&';
		return new StringBuffer(url).append(comm).append("AppID").append('=').append(zasAppID).toString();
	}

	/**
	 * Empty data leaves the URL unchanged; otherwise the map is formatted as URLPARAMETER, wrapped
	 * by toZASData and URL-encoded under ZasData.
	 */
	private String toAppendURLData(Map data, String url) {
		if (ZASUtil.isEmpty(data))
			return url;
		return new StringBuffer(url).append(url.indexOf('?') == -1 ? '?' : '&').append("ZasData").append('=').append(
				DataParseUtil.urlEncode(toZASData(data, "URLPARAMETER"))).toString();
	}

	private ZASReport sendData(Map dataMap) {
		return sendData(dataMap, validateURL);
	}

	/**
	 * Adds AppID to the caller's own map and also sends it as a plain form field beside the
	 * ZasData envelope. The target URL and raw reply are printed to standard output, and the reply
	 * is unwrapped with parseZASData.
	 */
	private ZASReport sendData(Map dataMap, String url) {
		dataMap.put("AppID", String.valueOf(zasAppID));
		Map sendData = new HashMap();
		sendData.put("ZasData", toZASData(dataMap, "JSON"));
		sendData.put("AppID", String.valueOf(zasAppID));
		String receiveText = httpUtil.defaultPost(url, sendData);
		System.out.println(url);
		System.out.println(receiveText);
		return new ZASReport(parseZASData(receiveText));
	}

	/**
	 * 判断并处理拦截过来的请求
	 * 
	 * @param request
	 * @return
	 */
	private ZASReport receiveData(HttpServletRequest request) {
		// The parsed map is cached in the request attribute, so a second call in the same request
		// (for example syncData called from login) skips parsing and the expiry check.
		Map dataMap = (Map) request.getAttribute("ZAS.receiveData");
		if (dataMap != null)
			return new ZASReport(dataMap);
		String zasData = request.getParameter("ZasData");
		if (ZASUtil.isEmpty(zasData)) {
			return new ZASReport("nothing_received");
		} else {
			// GET values are decoded once more here; other methods use the parameter as received.
			if (request.getMethod().equalsIgnoreCase("GET"))
				zasData = DataParseUtil.urlDecode(zasData);
		}
		dataMap = parseZASData(zasData);
		// Only data marked as coming from "broswer" gets the trust-mode expiry check.
		if ("broswer".equals(dataMap.get("from"))) {
			if (isTrust()) {// 验证数据
				String timeOffsetText = encrypt.decrypt((String) dataMap.get("sync_timeoffset"));
				if (ZASUtil.isEmpty(timeOffsetText))
					return new ZASReport("error_request");
				long timeOffset = DataParseUtil.parseLong(timeOffsetText);
				long expireTime = DataParseUtil.parseLong(dataMap.get("data_expiretime"));// 单位为毫秒
				// Example: expire time 10000, offset 2000 and now 9000 give 8000 < 9000, so the
				// data counts as expired.
				if (expireTime - timeOffset < System.currentTimeMillis())
					return new ZASReport("data_is_expire");
			}
		}
		// Cached only after the checks pass, so rejected data is parsed again on the next call.
		request.setAttribute("ZAS.receiveData", dataMap);
		return new ZASReport(dataMap);

	}

	private ZASReport validateProxyTicket(long fromAppID, String proxyTicket) {
		Map sendData = new HashMap();
		sendData.put("TicketType", "PT");
		sendData.put("Proxy_FromAPP", String.valueOf(fromAppID));
		sendData.put("PT", proxyTicket);
		return sendData(sendData);
	}

	/**
	 * Only a trusted app builds the proxy ticket itself, by encoding the user name and target ID
	 * with toZASData. Otherwise the user's PGT is exchanged with ZAS, and a user without a PGT
	 * gets "needLogin".
	 */
	private ZASReport getProxyTicket(HttpServletRequest request, long targetAppID) {
		if (!AllowedOrNo.ALLOWED.equals(allowProxyVisit))
			return new ZASReport("no_allowed");
		ZASUser zauser = getLoggedUser(request);
		if (isTrust()) {
			if(zauser==null||ZASUtil.isEmpty(zauser.getUserName()))
				return new ZASReport("needLogin");
			ZASReport report = new ZASReport("verified");
			Map proxyTicketData = new HashMap();
			proxyTicketData.put("UserName", zauser.getUserName());
			proxyTicketData.put("Proxy_targetID", String.valueOf(targetAppID));
			String proxyTicket = toZASData(proxyTicketData, "JSON");
			report.setTicket(proxyTicket);
			return report;
		}
		String pgt = zauser == null ? null : zauser.getPgt();
		if (ZASUtil.isNotEmpty(pgt)) {
			Map sendData = new HashMap();
			sendData.put("PGT", pgt);
			sendData.put("Proxy_targetID", String.valueOf(targetAppID));
			sendData.put("TicketType", "PGT");
			return sendData(sendData);
		}
		return new ZASReport("needLogin");

	}

	/**
	 * Stores the requested path plus query as the ZAS_referer attribute; getReferer reads it when
	 * InFilter is "0".
	 */
	private String buildReferer(HttpServletRequest request) {
		String requestURI = request.getRequestURI();
		String queryString = request.getQueryString();
		if (ZASUtil.isNotEmpty(queryString)) {
			requestURI = new StringBuffer(requestURI).append("?").append(queryString).toString();
		}
		request.setAttribute("ZAS_referer", requestURI);
		return requestURI;
	}
}
