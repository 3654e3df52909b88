/*
 * Drives the filter's sign-in paths from outside: start-up with a config and a client class,
 * redirects of anonymous pages, and trust-mode and general-mode sign-in. arrive makes the call to
 * LoginURL that ZAS would make, using harness.pack so the data is encrypted only in trust mode.
 * browserData builds that payload with a chosen result and expiry time.
 */
package com.fenvoza.zas.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvoza.zas.client.core.security.Encrypt;
import com.fenvoza.zas.client.utility.DataParseUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.Test;

/**
 * Filter start, guard pages, trust-mode and general-mode sign-in: the filter in Jetty
 * with the stand-in ZAS server, met the way a browser meets them.
 */
public class SignInTest {
	private ZasHarness harness;
	private final ZasHarness.Browser browser = new ZasHarness.Browser();

	@After
	public void stop() throws Exception {
		harness.stop();
	}

	/** GETs LoginURL with sign-in data packed as ZAS packs it */
	private void arrive(ZasHarness.Browser browser, Map data) throws Exception {
		// Encoded twice, so after the container decodes the query once, the parameter still holds
		// URL-encoded text.
		browser.get(harness.appURL + "/sso/login?ZasData=" + DataParseUtil.urlEncode(DataParseUtil.urlEncode(harness.pack(data)))
				+ "&ZAS_referer=/app");
	}

	private Map browserData(String result, long expireTime) throws Exception {
		Map data = new HashMap();
		data.put("V_Result", result);
		data.put("from", "broswer");
		data.put("UserName", "mallory");
		data.put("LoginTime", new Long(1));
		// The time offset is encrypted with the app key within its own field. data_expiretime is
		// an absolute time in milliseconds.
		data.put("sync_timeoffset", Encrypt.getInstance("AES", harness.appKey).encrypt("0"));
		data.put("data_expiretime", new Long(expireTime));
		return data;
	}

	@Test
	public void configRelativeToWebRootIsLoadedAndInitParamsTakeEffect() throws Exception {
		harness = new ZasHarness();
		// With loginFailAutoReLogin off, a refused sign-in is answered in place instead of being
		// redirected to ZAS.
		harness.params.put("loginFailAutoReLogin", "false");
		harness.start();
		browser.get(harness.appURL + "/index.html");
		assertTrue(browser.location, browser.location.startsWith(harness.zasURL + "/ssoLogin?AppID=101&"));
		// signed in at ZAS itself, with no page to go back to: the defaultReferer page
		assertEquals("<html>index</html>", browser.signIn(harness.zasURL, harness.zasURL + "/ssoLogin?AppID=101", "alice"));
		// a refused sign-in is not sent back to ZAS
		ZasHarness.Browser refused = new ZasHarness.Browser();
		// "normal" is not "verified", so this sign-in is refused.
		arrive(refused, browserData("normal", System.currentTimeMillis() + 60000));
		assertEquals(200, refused.status);
	}

	/** a client that lets the chain go on after a sign-in, whatever its outcome */
	public static class GoOnAfterLoginClient extends SimpleZASClient {
		{
			setFilterSwitch(ACTION_LOGIN, true, false, false);
		}
	}

	@Test
	public void withoutStopTheChainGoesOnAfterARefusedSignIn() throws Exception {
		harness = new ZasHarness();
		harness.params.put("clientClass", GoOnAfterLoginClient.class.getName());
		harness.params.put("loginFailAutoReLogin", "false");
		harness.start();
		// A static page at the LoginURL path lets the DefaultServlet answer if the chain goes on.
		// It is removed before asserting because stop only deletes files directly under the web
		// root and cannot remove a non-empty directory.
		new File(harness.webRoot, "sso").mkdir();
		Files.write(new File(harness.webRoot, "sso/login").toPath(), "login page".getBytes("UTF-8"));
		arrive(browser, browserData("normal", System.currentTimeMillis() + 60000));
		new File(harness.webRoot, "sso/login").delete();
		new File(harness.webRoot, "sso").delete();
		assertEquals("login page", browser.body);
	}

	@Test
	public void startFailsWithoutConfigOrClientClass() throws Exception {
		harness = new ZasHarness();
		harness.params.put("configFile", "missing.config");
		// The init-param names a file that is never written, because the config goes to another
		// name.
		harness.configFile = new File(harness.webRoot, "elsewhere.config");
		assertStartFails();
		// Stopped here because @After stops only the last harness.
		harness.stop();
		harness = new ZasHarness();
		harness.params.put("clientClass", "com.fenvoza.zas.client.NoSuchClient");
		assertStartFails();
	}

	/**
	 * Passes only when start throws ServletException; any other exception fails the test.
	 */
	private void assertStartFails() throws Exception {
		try {
			harness.start();
		} catch (ServletException e) {
			return;
		}
		fail("the filter started");
	}

	@Test
	public void configOnTheClassPathIsLoaded() throws Exception {
		harness = new ZasHarness();
		// Without the configFile init-param the config is looked up on the class path, so it is
		// written to the root of the test classes.
		harness.params.remove("configFile");
		harness.configFile = new File(new File(SignInTest.class.getResource("/").toURI()), "zas_client.config");
		harness.start();
		browser.get(harness.appURL + "/index.html");
		assertTrue(browser.location, browser.location.startsWith(harness.zasURL + "/ssoLogin?AppID=101&"));
	}

	@Test
	public void anonymousPageRedirectsToSignInWithRefererAndClientTime() throws Exception {
		harness = new ZasHarness().start();
		long before = System.currentTimeMillis();
		browser.get(harness.appURL + "/index.html?NeedNewLogin=1&plat=pc");
		assertEquals(302, browser.status);
		Map query = DataParseUtil.parseToMap(browser.location.substring(browser.location.indexOf('?') + 1), "URLPARAMETER");
		assertEquals("101", query.get("AppID"));
		assertEquals("1", query.get("NeedNewLogin"));
		assertEquals("pc", query.get("plat"));
		// The referer is the page path with its query, without scheme and host.
		assertEquals("/index.html?NeedNewLogin=1&plat=pc", query.get("ZAS_referer"));
		Map zasData = DataParseUtil.parseToMap(Encrypt.getInstance("AES", harness.appKey).decrypt((String) query.get("ZasData")));
		// The client time is taken during the redirect, so it is not earlier than before.
		assertTrue(DataParseUtil.parseLong(zasData.get("Client_sync_time")) >= before);
	}

	@Test
	public void trustSignInStoresUserAndExpiredDataSignsNobodyIn() throws Exception {
		harness = new ZasHarness().start();
		String page = browser.signIn(harness.zasURL, harness.appURL + "/app", "alice");
		assertTrue(page, page.startsWith("alice,"));

		ZasHarness.Browser late = new ZasHarness.Browser();
		// data_expiretime is one second in the past, so the data is refused even though V_Result
		// is verified.
		arrive(late, browserData("verified", System.currentTimeMillis() - 1000));
		assertTrue(late.location, late.location.startsWith(harness.zasURL + "/ssoLogin"));
		late.get(harness.appURL + "/app");
		// No session was made, so the app page also goes to sign-in.
		assertTrue(late.location.startsWith(harness.zasURL + "/ssoLogin"));
	}

	@Test
	public void generalSignInChecksTheTicketAtZas() throws Exception {
		harness = new ZasHarness();
		harness.connectMode = "2";
		harness.start();
		String page = browser.signIn(harness.zasURL, harness.appURL + "/app", "bob");
		assertTrue(page, page.startsWith("bob,"));

		ZasHarness.Browser forger = new ZasHarness.Browser();
		Map data = new HashMap();
		data.put("V_Result", "normal");
		data.put("from", "broswer");
		// In general mode the AT is checked at ZAS, which rejects the forged one; pack sends the
		// data unencrypted here.
		data.put("AT", "forged");
		arrive(forger, data);
		assertTrue(forger.location, forger.location.startsWith(harness.zasURL + "/ssoLogin"));
	}
}
