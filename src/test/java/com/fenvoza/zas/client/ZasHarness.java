/*
 * Runs the ZasServer and a Jetty web application with ZASFilter, on loopback ports picked at
 * construction. The constructor makes a temporary web root with index.html and default
 * init-params. start writes the configs of applications 101 and 102 from the current fields, so
 * connectMode, proxyVisit, configFile and params must be set before calling it. Browser keeps
 * cookies so consecutive requests share a session, and AppServlet reports what the client gives
 * it. stop shuts down both servers and removes the files.
 */
package com.fenvoza.zas.client;

import com.fenvoza.zas.client.core.security.Encrypt;
import com.fenvoza.zas.client.core.security.SymmetryEncryptKey;
import com.fenvoza.zas.client.utility.DataParseUtil;
import com.fenvoza.zas.client.utility.ZASUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

import zas.ZasServer;

/**
 * The stand-in ZAS server and a web application with ZASFilter in Jetty, on free loopback ports;
 * application 101 is the one under test, 102 another trust application known to the stand-in.
 */
class ZasHarness {
	/**
	 * Each port is found by binding port 0 and reading the port the system chose.
	 */
	final int zasPort = freePort(), appPort = freePort();
	final String zasURL = "http://localhost:" + zasPort, appURL = "http://localhost:" + appPort;
	/**
	 * Fresh AES keys for each harness, taken from a newly generated Encrypt instance.
	 */
	final String appKey = newKey(), otherKey = newKey();
	final File webRoot;
	/** where the config of application 101 is written; the web root by default */
	File configFile;
	/**
	 * start writes these into the config of application 101; "1" is trust mode, in which pack
	 * encrypts.
	 */
	String connectMode = "1", proxyVisit = "1";
	/** the filter's init-params */
	final Map params = new LinkedHashMap();
	private ZasServer zas;
	private Server jetty;

	ZasHarness() throws Exception {
		webRoot = Files.createTempDirectory("zas-web").toFile();
		configFile = new File(webRoot, "zas_client.config");
		Files.write(new File(webRoot, "index.html").toPath(), "<html>index</html>".getBytes("UTF-8"));
		// This config path is relative to the web root, where start writes the file.
		params.put("configFile", "zas_client.config");
		params.put("path_ProxyData", "/sso/proxydata");
		params.put("defaultReferer", "index.html");
	}

	ZasHarness start() throws Exception {
		String sso = appURL + "/sso/";
		// All URLs of application 101 point at /sso/ paths of this app.
		write(configFile, "<ID>101</ID><AppKey>" + appKey + "</AppKey><EncryptMode>AES</EncryptMode><ConnectMode>"
				+ connectMode + "</ConnectMode><ZASServerURL>" + zasURL + "</ZASServerURL><ProxyVisit>" + proxyVisit
				+ "</ProxyVisit><LoginURL>" + sso + "login</LoginURL><LogoutURL>" + sso + "logout</LogoutURL><ProxyCallBackURL>"
				+ sso + "proxy</ProxyCallBackURL><DataSyncURL>" + sso + "sync</DataSyncURL>");
		File other = new File(webRoot, "other.config");
		// Application 102 gets only an id, key, cipher and trust mode, enough for the ZasServer to
		// know it.
		write(other, "<ID>102</ID><AppKey>" + otherKey + "</AppKey><EncryptMode>AES</EncryptMode><ConnectMode>1</ConnectMode>");
		zas = new ZasServer(zasPort, new String[] { configFile.getPath(), other.getPath() });
		jetty = new Server(appPort);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setResourceBase(webRoot.getPath());
		// Only REQUEST dispatches pass through the filter, on every path.
		context.addFilter(ZASFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST)).setInitParameters(params);
		context.addServlet(AppServlet.class, "/app");
		// The DefaultServlet serves the web root's files for any other path.
		context.addServlet(DefaultServlet.class, "/");
		jetty.setHandler(context);
		jetty.start();
		return this;
	}

	void stop() throws Exception {
		jetty.stop();
		zas.stop();
		// Deleted separately because it may lie outside the web root, as in the class-path test.
		configFile.delete();
		File[] files = webRoot.listFiles();
		// Only top-level files are removed, so any subdirectory must already be empty for the web
		// root to go.
		for (int i = 0; i < files.length; i++)
			files[i].delete();
		webRoot.delete();
	}

	/** ZasData as the stand-in sends it, packed with the key of application 101 */
	String pack(Map data) throws Exception {
		String text = "JSON|" + DataParseUtil.formatToString(data, "JSON");
		// In trust mode the JSON text is encrypted with the app key; otherwise it is sent as it
		// is.
		return "1".equals(connectMode) ? Encrypt.getInstance("AES", appKey).encrypt(text) : text;
	}

	private static void write(File file, String elements) throws Exception {
		Files.write(file.toPath(), ("<ZASClientConfig>" + elements + "</ZASClientConfig>").getBytes("UTF-8"));
	}

	private static String newKey() {
		try {
			return ((SymmetryEncryptKey) Encrypt.getInstance("AES").getKey()).getKey();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** App code: calls the client the way an application's page would */
	public static class AppServlet extends HttpServlet {
		protected void service(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
			ZASClient client = ZASFilter.getConfigedClient();
			// String.valueOf turns a missing parameter into "null", which falls through to the
			// default branch.
			String action = String.valueOf(request.getParameter("do"));
			if ("register".equals(action)) {
				client.redirectRegister(request, response);
			} else if ("userinfo".equals(action)) {
				client.redirectUserInfo(request, response);
			} else if ("proxy".equals(action)) {
				// out=1 drops the session before sending, for the no-user case.
				if (request.getParameter("out") != null)
					request.getSession().invalidate();
				Map append = new HashMap();
				append.put("note", "hi");
				ZASReport report = client.sendProxyTicket2TargetApp(request, request.getParameter("url"), 101, append);
				Map data = report.getReceiveData();
				// Written as "status,user,note", or as "status,null" when nothing was received.
				response.getWriter().write(report.getStatus() + "," + (data == null ? null : data.get("user") + "," + data.get("note")));
			} else {
				ZASUser user = ZASClient.getLoginUser(request);
				// Written as "user,pgt,same", where same tells whether the configured client is
				// the shared instance.
				response.getWriter().write(user.getUserName() + "," + user.getPgt() + "," + (client == ZASClient.getInstanced()));
			}
		}
	}

	/** A browser that keeps cookies and does not follow redirects by itself */
	static class Browser {
		final Map cookies = new HashMap();
		int status;
		String location, body;

		String get(String url) throws Exception {
			return open(url, null);
		}

		String post(String url, Map form) throws Exception {
			return open(url, DataParseUtil.toQueryString(form));
		}

		/** GETs url and follows the redirects to the page that answers; gives up after 20, as browsers do */
		String follow(String url) throws Exception {
			get(url);
			// Location may be relative, so it is resolved against the current URL, for at most 20
			// hops.
			for (int hops = 0; status == 302 && hops < 20; hops++)
				get(url = new URL(new URL(url), location).toString());
			return body;
		}

		/** opens a page, signs in at the stand-in's form and follows the way back */
		String signIn(String zasURL, String page, String name) throws Exception {
			follow(page);
			Map form = new HashMap();
			// Copies every name/value pair of the sign-in form, undoing the &quot; and &amp;
			// escapes, and then sets the user name.
			Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(body);
			while (input.find())
				form.put(input.group(1), input.group(2).replace("&quot;", "\"").replace("&amp;", "&"));
			form.put("UserName", name);
			post(zasURL + "/ssoLogin", form);
			return follow(location);
		}

		private String open(String url, String form) throws Exception {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(false);
			StringBuffer cookie = new StringBuffer();
			for (Iterator it = cookies.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				cookie.append(cookie.length() > 0 ? "; " : "").append(entry.getKey()).append('=').append(entry.getValue());
			}
			connection.setRequestProperty("Cookie", cookie.toString());
			if (form != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			status = connection.getResponseCode();
			location = connection.getHeaderField("Location");
			// Index 0 is the status line, which has no key, so headers start at 1.
			for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
				if (!"Set-Cookie".equalsIgnoreCase(connection.getHeaderFieldKey(i)))
					continue;
				// Keeps only name=value before the first ';'. Splitting at the first '=' lets
				// values contain '=', and an empty value deletes the cookie.
				String[] pair = connection.getHeaderField(i).split(";")[0].split("=", 2);
				if (pair[1].length() == 0)
					cookies.remove(pair[0]);
				else
					cookies.put(pair[0], pair[1]);
			}
			// For 4xx and 5xx responses getInputStream throws, so the error stream is read
			// instead, which can be null.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			body = in == null ? "" : ZASUtil.strRead(in, "UTF-8");
			return body;
		}
	}
}
