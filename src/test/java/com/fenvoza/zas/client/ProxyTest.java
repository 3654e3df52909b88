/*
 * Checks the filter's proxy features: the proxy data endpoint, the PGT call-back, and sending a
 * proxy ticket in trust and general connect mode. Each test starts its own harness. The app's
 * /app?do=proxy page prints the report as "status,user,note", which the assertions compare.
 */
package com.fenvoza.zas.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvoza.zas.client.core.security.Encrypt;
import com.fenvoza.zas.client.utility.DataParseUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Proxy call-back, proxy data endpoint and sending a proxy ticket.
 */
public class ProxyTest {
	private ZasHarness harness;
	private final ZasHarness.Browser browser = new ZasHarness.Browser();

	@After
	public void stop() throws Exception {
		harness.stop();
	}

	@Test
	public void proxyDataAnswersTheVerifiedUser() throws Exception {
		harness = new ZasHarness().start();
		Map form = new HashMap();
		// The ticket is encrypted with the key of application 102, as that app would send it.
		form.put("PT", Encrypt.getInstance("AES", harness.otherKey).encrypt(
				"JSON|{\"UserName\":\"alice\",\"Proxy_targetID\":\"101\"}"));
		form.put("AppID", "102");
		form.put("zas_appendData", "{\"user\":\"mallory\",\"note\":\"hi\"}");
		String answer = browser.post(harness.appURL + "/sso/proxydata", form);
		assertEquals("JSON", answer.substring(0, answer.indexOf('|')));
		Map data = DataParseUtil.parseToMap(answer);
		assertEquals("verified", data.get("V_Result"));
		assertEquals("alice", data.get("user"));
		// The appended user is replaced by the verified user alice, while the appended note passes
		// through.
		assertEquals("hi", data.get("note"));
	}

	private String proxy(String query) throws Exception {
		return browser.get(harness.appURL + "/app?do=proxy" + query);
	}

	private String proxyDataURL() {
		return "&url=" + DataParseUtil.urlEncode(harness.appURL + "/sso/proxydata");
	}

	@Test
	public void pgtPostedToTheCallBackIsAnsweredAndGoesToThatUserAtSignIn() throws Exception {
		harness = new ZasHarness();
		harness.proxyVisit = "2";// the stand-in then posts no PGT of its own
		harness.start();
		Map callBack = new HashMap();
		callBack.put("V_Result", "verified");
		callBack.put("PGT", "pgt-1");
		callBack.put("UserName", "carol");
		Map form = new HashMap();
		form.put("ZasData", harness.pack(callBack));
		// The call-back answer is encrypted with the app key and carries status true.
		String answer = Encrypt.getInstance("AES", harness.appKey).decrypt(browser.post(harness.appURL + "/sso/proxy", form));
		assertEquals("true", DataParseUtil.parseToMap(answer).get("status"));
		String page = browser.signIn(harness.zasURL, harness.appURL + "/app", "carol");
		// The PGT posted earlier for carol is attached to her session when she signs in.
		assertTrue(page, page.startsWith("carol,pgt-1,"));
		// ProxyVisit other than 1: no proxy ticket is sent
		assertEquals("no_allowed,null", proxy(proxyDataURL()));
	}

	@Test
	public void trustModeSendsItsOwnTicketToTheRegisteredApp() throws Exception {
		harness = new ZasHarness();
		// Trust mode sends to the app registered here as "id,url", so no url parameter is needed.
		harness.params.put("registProxyApp", "101," + harness.appURL + "/sso/proxydata");
		harness.start();
		browser.signIn(harness.zasURL, harness.appURL + "/app", "alice");
		assertEquals("verified,alice,hi", proxy(""));
		// Invalidating the session first leaves no user to send a ticket for.
		assertEquals("needLogin,null", proxy("&out=1"));
	}

	@Test
	public void generalModeGetsTheTicketFromZasWithThePgt() throws Exception {
		harness = new ZasHarness();
		harness.connectMode = "2";
		harness.start();
		browser.signIn(harness.zasURL, harness.appURL + "/app", "bob");
		assertEquals("verified,bob,hi", proxy(proxyDataURL()));
	}
}
