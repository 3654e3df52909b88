/*
 * Tests sign-out and session handling with ZASClient subclasses that set protected switches in
 * instance initializers and are named through the clientClass init-param. signIn gives each user a
 * separate Browser, so its cookies form an independent session. signedIn treats a 200 from /app as
 * signed in and any redirect as not.
 */
package com.fenvoza.zas.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvoza.zas.client.utility.DataParseUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Sign-out, one session per user and the signed-in user for the app, with ZASClient
 * subclasses named by clientClass, as an application would.
 */
public class SessionTest {
	private ZasHarness harness;

	public static class MultiLoginClient extends SimpleZASClient {
		{
			closeMultiLogin = true;
		}
	}

	public static class LogoutAfterZasClient extends SimpleZASClient {
		{
			logoutAfterZAS = true;
		}
	}

	private ZasHarness start(Class clientClass) throws Exception {
		harness = new ZasHarness();
		harness.params.put("clientClass", clientClass.getName());
		return harness.start();
	}

	@After
	public void stop() throws Exception {
		harness.stop();
	}

	private ZasHarness.Browser signIn(String name) throws Exception {
		ZasHarness.Browser browser = new ZasHarness.Browser();
		browser.signIn(harness.zasURL, harness.appURL + "/app", name);
		return browser;
	}

	private boolean signedIn(ZasHarness.Browser browser) throws Exception {
		browser.get(harness.appURL + "/app");
		return browser.status == 200;
	}

	@Test
	public void displacedOrZasSignedOutSessionsEndAndBranchAccountsStay() throws Exception {
		start(MultiLoginClient.class);
		ZABranch branch = new ZABranch();
		branch.setInnerCode("B1");
		branch.setUserName("branch1");
		assertTrue(ZASFilter.getConfigedClient().addBranch(branch).isOperateSuccess());

		ZasHarness.Browser first = signIn("alice");
		assertTrue(signedIn(first));
		ZasHarness.Browser branchAccount = signIn("branch1");
		// The branch account's page starts with a comma, meaning its user name part is empty.
		assertTrue(branchAccount.body, branchAccount.body.startsWith(","));
		// Checked twice to show the branch session survives repeated requests.
		assertTrue(signedIn(branchAccount) && signedIn(branchAccount));

		ZasHarness.Browser second = signIn("alice");
		assertTrue(signedIn(second));
		// With closeMultiLogin, alice's second sign-in ends the first session, which is then sent
		// to ZAS sign-in.
		assertTrue(!signedIn(first) && first.location.startsWith(harness.zasURL + "/ssoLogin"));

		// Signing out at ZAS ends the branch session too.
		branchAccount.get(harness.zasURL + "/ssoLogout?AppID=101&ZAS_referer=/");
		assertTrue(!signedIn(branchAccount));
	}

	@Test
	public void signOutEndsTheSessionThroughZasAndThePageAsksForSignInAgain() throws Exception {
		start(SimpleZASClient.class);
		ZasHarness.Browser browser = signIn("alice");
		browser.get(harness.appURL + "/sso/logout");
		String zasLogout = browser.location;
		assertTrue(zasLogout, zasLogout.startsWith(harness.zasURL + "/ssoLogout?"));
		Map query = DataParseUtil.parseToMap(zasLogout.substring(zasLogout.indexOf('?') + 1), "URLPARAMETER");
		assertEquals("client", query.get("from"));
		// Without a ZAS_referer, the way back is the defaultReferer page made absolute.
		assertEquals(harness.appURL + "/index.html", query.get("ZAS_referer"));
		// a page on another host is not a way back: the default page is
		browser.get(harness.appURL + "/sso/logout?ZAS_referer=" + DataParseUtil.urlEncode("http://elsewhere.example/"));
		// The referer sits URL-encoded at the end of the ZAS address.
		assertTrue(browser.location, browser.location.endsWith(DataParseUtil.urlEncode(harness.appURL + "/index.html")));
		// Following the ZAS sign-out ends at the ZAS sign-in form.
		assertTrue(browser.follow(zasLogout).contains("name=\"UserName\""));
	}

	@Test
	public void withLogoutAfterZasTheLocalSignOutFollowsTheCallBackOfZas() throws Exception {
		start(LogoutAfterZasClient.class);
		ZasHarness.Browser browser = signIn("alice");
		browser.get(harness.appURL + "/sso/logout");
		String zasLogout = browser.location;
		// With logoutAfterZAS no referer is sent, and the local session stays until ZAS calls
		// back.
		assertEquals(harness.zasURL + "/ssoLogout?AppID=101&from=client", zasLogout);
		assertTrue(signedIn(browser));
		browser.get(zasLogout);
		// ZAS redirects to LogoutURL with from=ZAS, and that request ends the local session.
		assertEquals(harness.appURL + "/sso/logout?from=ZAS", browser.location);
		browser.get(browser.location);
		assertTrue(!signedIn(browser));
	}

	@Test
	public void appCodeGetsTheSignedInUserAndTheConfiguredClient() throws Exception {
		start(SimpleZASClient.class);
		String page = signIn("alice").body;
		// The trailing true shows that getConfigedClient and getInstanced return the same object.
		assertTrue(page, page.startsWith("alice,") && page.endsWith(",true"));
	}
}
