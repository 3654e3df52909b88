/*
 * Stand-in for the ZAS sign-in server. The real ZAS server can't be had here and is not rebuilt:
 * this plain server answers the pages that the client calls, from what the client sends, so that
 * the client runs end to end on this machine. State lives in memory; a sign-in asks for a name only
 * (no password). Not a ZAS server: no storage, no administration pages, no security of its own.
 */
package zas;

import com.fenvoza.zas.client.core.security.AsymmetryEncryptKey;
import com.fenvoza.zas.client.core.security.Encrypt;
import com.fenvoza.zas.client.core.security.impl.RSAEncrypt;
import com.fenvoza.zas.client.utility.DataParseUtil;
import com.fenvoza.zas.client.utility.HttpUtil;
import com.fenvoza.zas.client.utility.XMLUtils;
import com.fenvoza.zas.client.utility.ZASUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZasServer {
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final HttpUtil http = new HttpUtil(10000, 20000, 20, 10, 0, "UTF-8");
	/** AppID → config of the registered application */
	private final Map apps = new HashMap();
	private final Map encrypts = new HashMap();
	private final Map users = new ConcurrentHashMap();
	private final Map branches = new ConcurrentHashMap();
	/** ZAS_TGC cookie → the name signed in with it */
	private final Map sessions = new ConcurrentHashMap();
	/** user name, or branch user mark → LoginTime */
	private final Map loginTimes = new ConcurrentHashMap();
	private final Map appTickets = new ConcurrentHashMap();
	/** SY ticket → {app, user, record} */
	private final Map pendingSyncs = new ConcurrentHashMap();
	/** PGT and PT → {app, user[, target]} */
	private final Map proxyTickets = new ConcurrentHashMap();

	public static void main(String[] args) throws Exception {
		String[] configs = new String[args.length - 1];
		System.arraycopy(args, 1, configs, 0, configs.length);
		new ZasServer(Integer.parseInt(args[0]), configs);
		System.out.println("ZAS stand-in on http://localhost:" + args[0]);
	}

	public ZasServer(int port, String[] configFiles) throws Exception {
		for (int i = 0; i < configFiles.length; i++) {
			Map config = XMLUtils.xml2Map(new String(Files.readAllBytes(Paths.get(configFiles[i])), StandardCharsets.UTF_8));
			String serverKey = (String) config.get("ServerKey");
			encrypts.put(config.get("ID"), ZASUtil.isNotEmpty(serverKey) ? new RSAEncrypt(new AsymmetryEncryptKey(null,
					serverKey)) : Encrypt.getInstance((String) config.get("EncryptMode"), (String) config.get("AppKey")));
			apps.put(config.get("ID"), config);
		}
		server = HttpServer.create(new InetSocketAddress(port), 50);
		server.setExecutor(pool);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				respond(exchange, 500, "text/plain", String.valueOf(e));
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws Exception {
		String page = exchange.getRequestURI().getPath().substring(1);
		Map params = DataParseUtil.parseToMap(exchange.getRequestURI().getRawQuery(), "URLPARAMETER");
		boolean post = "POST".equals(exchange.getRequestMethod());
		if (post)
			params.putAll(DataParseUtil.parseToMap(ZASUtil.strRead(exchange.getRequestBody(), "UTF-8"), "URLPARAMETER"));
		String tgc = cookie(exchange, "ZAS_TGC");
		String tgcUser = tgc == null ? null : (String) sessions.get(tgc);
		String appID = (String) params.get("AppID");
		Map app = (Map) apps.get(appID);
		if ("ssoLogout".equals(page)) {
			if (tgcUser != null) {
				sessions.remove(tgc);
				loginTimes.remove(account(tgcUser));
			}
			exchange.getResponseHeaders().add("Set-Cookie", "ZAS_TGC=; Path=/; Max-Age=0");
			String referer = (String) params.get("ZAS_referer");
			redirect(exchange, ZASUtil.isNotEmpty(referer) ? referer : join(app == null ? "/" : (String) app.get(
					"LogoutURL"), "from=ZAS"));
			return;
		}
		Map answer = new HashMap();
		if ("ssoLogin".equals(page) || "AppValidate".equals(page) || page.endsWith("Manage") || page.equals("syncfeedback")
				|| page.equals("syncUserData") || page.equals("ckeckPassword") || page.equals("userDataCheck")) {
			if (app == null) {
				answer.put("V_Result", "errorApp");
				respond(exchange, 200, "text/plain", "JSON|" + DataParseUtil.formatToString(answer, "JSON"));
				return;
			}
		}
		Map data = app == null ? new HashMap() : unpack(app, (String) params.get("ZasData"));
		if ("ssoLogin".equals(page)) {
			String name = post ? (String) params.get("UserName") : tgcUser;
			if (ZASUtil.isEmpty(name) || !post && "1".equals(params.get("NeedNewLogin")))
				loginForm(exchange, params, post ? "Please type a user name." : "");
			else
				signIn(exchange, app, name, post ? null : tgc, data, (String) params.get("ZAS_referer"));
			return;
		}
		if ("onlineCheck".equals(page)) {
			String name = (String) params.get("UserName");
			Object time = loginTimes.get(ZASUtil.isEmpty(name) ? params.get("BranchUserMark") : name);
			respond(exchange, 200, "text/plain", String.valueOf(time != null && time.toString().equals(params.get("TimeID"))));
			return;
		}
		List pushes = new ArrayList();
		if ("AppValidate".equals(page))
			validate(appID, data, answer);
		else if ("userManage".equals(page))
			manage(users, "UserName", data, answer, pushes);
		else if ("branchManage".equals(page))
			manage(branches, "InnerCode", data, answer, null);
		else if ("syncfeedback".equals(page)) {
			String[] tickets = String.valueOf(data.get("SY")).split(",");
			for (int i = 0; i < tickets.length; i++)
				pendingSyncs.remove(tickets[i]);
			answer.put("V_Result", "op_success");
		} else if ("syncUserData".equals(page)) {
			Map user = (Map) users.get(String.valueOf(data.get("UserName")));
			if (user != null)
				answer.putAll(user);
			answer.put("V_Result", user != null ? "verified" : "miss_data");
		} else if ("ckeckPassword".equals(page)) {
			Map sent = (Map) data.get("z_m_Data");
			Map user = (Map) users.get(String.valueOf(sent.get("UserName")));
			answer.put("V_Result", user != null && String.valueOf(user.get("Password")).equals(sent.get("Password"))
					? "verified" : "op_fail");
		} else if ("userDataCheck".equals(page)) {
			Map sent = (Map) data.get("z_m_Data");
			if (users.containsKey(String.valueOf(sent.get("UserName")))
					|| branches.containsKey(String.valueOf(sent.get("BranchCode")))) {
				answer.put("V_Result", "op_fail");
				answer.put("V_Message", "UserName or BranchCode is on record");
			} else
				answer.put("V_Result", "op_success");
		} else {
			respond(exchange, 200, "text/html; charset=UTF-8", "<html><body>ZAS page " + page + ", user: "
					+ (tgcUser == null ? "none" : tgcUser) + "</body></html>");
			return;
		}
		respond(exchange, 200, "text/plain", pack(app, answer));
		for (Iterator it = pushes.iterator(); it.hasNext();)
			pushSync((String) it.next());
	}

	private void signIn(HttpExchange exchange, Map app, String name, String tgc, Map clientData, String referer)
			throws Exception {
		long now = System.currentTimeMillis();
		String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
		Map data = new HashMap();
		data.put("V_Result", "verified");
		data.put("LoginTime", new Long(now));
		data.put("loginIP", ip);
		if (tgc == null) {
			tgc = UUID.randomUUID().toString();
			exchange.getResponseHeaders().add("Set-Cookie", "ZAS_TGC=" + tgc + "; Path=/");
		}
		sessions.put(tgc, name);
		Map branch = branchOf(name);
		if (branch == null) {
			data.put("UserName", name);
		} else {
			String ipRange = (String) branch.get("IPRange");
			long maxOnline = DataParseUtil.parseLong(branch.get("MaxOnline"));
			int live = 0;
			for (Iterator it = sessions.values().iterator(); it.hasNext();)
				live += name.equals(it.next()) ? 1 : 0;
			data.put("UserName", "");
			data.put("has_branchInfo", new Integer(1));
			data.put("branch_Code", branch.get("InnerCode"));
			data.put("branch_UserName", name);
			data.put("Z_branch_user_mark", account(name));
			data.put("is_BranchManager", new Integer(name.equals(branch.get("ManagerID")) ? 1 : 0));
			data.put("is_branchIP", new Integer(ZASUtil.isEmpty(ipRange) || ip.startsWith(ipRange) ? 1 : 0));
			data.put("over_branch_max", new Integer(maxOnline > 0 && live > maxOnline ? 1 : 0));
		}
		loginTimes.put(account(name), new Long(now));
		List syncs = new ArrayList();
		for (Iterator it = pendingSyncs.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Map sync = (Map) entry.getValue();
			if (sync.get("app").equals(app.get("ID")) && name.equals(sync.get("user")))
				syncs.add(entry.getKey());
		}
		if (!syncs.isEmpty())
			data.put("SY", DataParseUtil.listJoin(syncs));
		if ("1".equals(app.get("ProxyVisit"))) {
			String pgt = UUID.randomUUID().toString();
			Map callBack = new HashMap();
			callBack.put("V_Result", "verified");
			callBack.put("PGT", pgt);
			callBack.put("UserName", data.get("UserName"));
			Map form = new HashMap();
			form.put("ZasData", pack(app, callBack));
			if ("true".equals(unpack(app, http.defaultPost((String) app.get("ProxyCallBackURL"), form)).get("status")))
				proxyTickets.put(pgt, ticket(app.get("ID"), data.get("UserName"), null));
		}
		String zasData;
		if ("1".equals(app.get("ConnectMode"))) {
			long clientTime = DataParseUtil.parseLong(clientData.get("Client_sync_time"));
			data.put("from", "broswer");
			data.put("sync_timeoffset", encrypt(app, String.valueOf(clientTime == 0 ? 0 : now - clientTime)));
			data.put("data_expiretime", new Long(now + 60000));
			zasData = pack(app, data);
		} else {
			String at = UUID.randomUUID().toString();
			data.put("TicketType", "AT");
			data.put("AT", at);
			appTickets.put(at, data);
			Map ticketData = new HashMap();
			ticketData.put("V_Result", "normal");
			ticketData.put("from", "broswer");
			ticketData.put("AT", at);
			zasData = pack(app, ticketData);
		}
		String url = join((String) app.get("LoginURL"), "ZasData=" + DataParseUtil.urlEncode(DataParseUtil.urlEncode(zasData)));
		redirect(exchange, ZASUtil.isEmpty(referer) ? url : url + "&ZAS_referer=" + DataParseUtil.urlEncode(referer));
	}

	private void validate(String appID, Map data, Map answer) {
		String type = (String) data.get("TicketType");
		String ticket = (String) data.get(type == null ? "" : type);
		if ("AT".equals(type)) {
			Map signIn = (Map) appTickets.remove(String.valueOf(ticket));
			if (signIn != null)
				answer.putAll(signIn);
			else
				answer.put("V_Result", "errorTicket");
		} else if ("SY".equals(type)) {
			Map records = new HashMap();
			String[] tickets = String.valueOf(ticket).split(",");
			for (int i = 0; i < tickets.length; i++) {
				Map sync = (Map) pendingSyncs.get(tickets[i]);
				if (sync != null && appID.equals(sync.get("app"))) {
					Map record = new HashMap((Map) sync.get("record"));
					record.put("V_Result", "verified");
					records.put(tickets[i], record);
				}
			}
			answer.put("V_Result", records.isEmpty() ? "errorTicket" : "verified");
			answer.put("zas_syncData", records);
		} else if ("PGT".equals(type)) {
			Map pgt = (Map) proxyTickets.get(String.valueOf(ticket));
			if (pgt == null || !appID.equals(pgt.get("app"))) {
				answer.put("V_Result", "errorTicket");
				return;
			}
			String pt = UUID.randomUUID().toString();
			proxyTickets.put(pt, ticket(appID, pgt.get("user"), data.get("Proxy_targetID")));
			answer.put("V_Result", "verified");
			answer.put("TicketType", "PT");
			answer.put("PT", pt);
		} else if ("PT".equals(type)) {
			Map fromApp = (Map) apps.get(data.get("Proxy_FromAPP"));
			Map pt = (Map) proxyTickets.get(String.valueOf(ticket));
			if (fromApp != null && "1".equals(fromApp.get("ConnectMode"))) {
				pt = unpack(fromApp, ticket);
				pt.put("app", fromApp.get("ID"));
				pt.put("user", pt.get("UserName"));
				pt.put("target", pt.get("Proxy_targetID"));
			}
			if (fromApp == null)
				answer.put("V_Result", "errorApp");
			else if (pt == null || pt.get("user") == null)
				answer.put("V_Result", "errorTicket");
			else if (!appID.equals(pt.get("target")) || !fromApp.get("ID").equals(pt.get("app")))
				answer.put("V_Result", "errorTicket4App");
			else {
				answer.put("V_Result", "verified");
				answer.put("UserName", pt.get("user"));
			}
		} else
			answer.put("V_Result", "errorTicketType");
	}

	private void manage(Map records, String key, Map data, Map answer, List pushes) {
		int action = (int) DataParseUtil.parseLong(data.get("z_m_Action"));
		Object sent = data.get("z_m_Data");
		String id = action == 2 ? String.valueOf(sent) : String.valueOf(((Map) sent).get(key));
		boolean exists = records.containsKey(id);
		if (action == 1 && !exists)
			records.put(id, new HashMap((Map) sent));
		else if (action == 3 && exists)
			((Map) records.get(id)).putAll((Map) sent);
		else if (action == 2 && exists)
			records.remove(id);
		else {
			answer.put("V_Result", "op_fail");
			answer.put("V_Message", action == 1 ? id + " exists" : id + " is missing");
			return;
		}
		answer.put("V_Result", "op_success");
		if (pushes == null || action == 2)
			return;
		for (Iterator it = apps.values().iterator(); it.hasNext();) {
			Map app = (Map) it.next();
			if (ZASUtil.isNotEmpty((String) app.get("DataSyncURL"))) {
				String sy = UUID.randomUUID().toString();
				Map sync = ticket(app.get("ID"), id, null);
				sync.put("record", new HashMap((Map) records.get(id)));
				pendingSyncs.put(sy, sync);
				pushes.add(sy);
			}
		}
	}

	/** POSTs the SY ticket to the application's DataSyncURL; it stays pending until acknowledged */
	private void pushSync(final String sy) {
		pool.submit(() -> {
			Map app = (Map) apps.get(((Map) pendingSyncs.get(sy)).get("app"));
			Map push = new HashMap();
			push.put("V_Result", "normal");
			push.put("from", "ZAS");
			push.put("SY", sy);
			Map form = new HashMap();
			form.put("ZasData", pack(app, push));
			http.defaultPost((String) app.get("DataSyncURL"), form);
		});
	}

	private Map branchOf(String name) {
		for (Iterator it = branches.values().iterator(); it.hasNext();) {
			Map branch = (Map) it.next();
			if (name.equals(branch.get("UserName")))
				return branch;
		}
		return null;
	}

	/** the user name, or InnerCode:name for a branch account */
	private String account(String name) {
		Map branch = branchOf(name);
		return branch == null ? name : branch.get("InnerCode") + ":" + name;
	}

	private static Map ticket(Object app, Object user, Object target) {
		Map ticket = new HashMap();
		ticket.put("app", app);
		ticket.put("user", user);
		ticket.put("target", target);
		return ticket;
	}

	private void loginForm(HttpExchange exchange, Map params, String message) throws IOException {
		StringBuffer html = new StringBuffer("<html><body><p>").append(message).append(
				"</p><form method=\"post\" action=\"/ssoLogin\">UserName: <input type=\"text\" name=\"UserName\">");
		String[] carried = { "AppID", "ZAS_referer", "ZasData" };
		for (int i = 0; i < carried.length; i++) {
			if (params.get(carried[i]) != null)
				html.append("<input type=\"hidden\" name=\"").append(carried[i]).append("\" value=\"").append(
						String.valueOf(params.get(carried[i])).replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
		}
		html.append("<input type=\"submit\" value=\"Sign in\"></form></body></html>");
		respond(exchange, 200, "text/html; charset=UTF-8", html.toString());
	}

	/** FORMAT|text, encrypted with the application's key in trust mode (ConnectMode 1) */
	private String pack(Map app, Map data) {
		String text = "JSON|" + DataParseUtil.formatToString(data, "JSON");
		return "1".equals(app.get("ConnectMode")) ? encrypt(app, text) : text;
	}

	private Map unpack(Map app, String text) {
		if (text != null && "1".equals(app.get("ConnectMode"))) {
			text = ((Encrypt) encrypts.get(app.get("ID"))).decrypt(text);
		}
		return DataParseUtil.parseToMap(text);
	}

	private String encrypt(Map app, String text) {
		return ((Encrypt) encrypts.get(app.get("ID"))).encrypt(text);
	}

	private static String join(String url, String query) {
		return url + (url.indexOf('?') < 0 ? '?' : '&') + query;
	}

	private static String cookie(HttpExchange exchange, String name) {
		List headers = exchange.getRequestHeaders().get("Cookie");
		for (int i = 0; headers != null && i < headers.size(); i++) {
			String[] cookies = ((String) headers.get(i)).split(";");
			for (int j = 0; j < cookies.length; j++) {
				String cookie = cookies[j].trim();
				if (cookie.startsWith(name + "=") && cookie.length() > name.length() + 1)
					return cookie.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().add("Location", location);
		exchange.sendResponseHeaders(302, -1);
	}

	private static void respond(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
