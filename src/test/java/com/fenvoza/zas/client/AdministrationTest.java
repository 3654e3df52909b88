/*
 * Exercises user, branch and data-sync administration through the configured ZASClient against the
 * ZasServer. Each test starts a fresh ZasHarness, and @After stops it. SyncClient is named through
 * the clientClass init-param and records what the server pushes to the sync URL. Tests poll its
 * lists with waitFor because those pushes arrive after the call returns. A refused record is
 * expected to stay pending and be delivered with the user's next sign-in.
 */
package com.fenvoza.zas.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvoza.zas.client.core.security.Encrypt;
import com.fenvoza.zas.client.utility.DataParseUtil;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Data sync, user and branch administration, ZAS pages: app code calling the client
 * that the filter set up, against the stand-in ZAS server.
 */
public class AdministrationTest {
	private ZasHarness harness;

	/** keeps the records handed to syncDataSuccess, refusing them while refuse is set */
	public static class SyncClient extends SimpleZASClient {
		/**
		 * These are static because the filter creates this client from its class name. They are
		 * Vectors because pushes are added on server threads while the test thread reads them.
		 */
		static final List records = new Vector(), feedbacks = new Vector();
		static boolean refuse;

		protected boolean syncDataSuccess(Map record) {
			records.add(record);
			// Returning false refuses the record, and the test expects the record to come again at
			// the next sign-in.
			return !refuse;
		}

		public void sendProxySuccess(List syncTickets, String requestFrom) {
			super.sendProxySuccess(syncTickets, requestFrom);
			// Recorded after the super call, so a feedback entry means that feedback has finished.
			feedbacks.add(syncTickets);
		}
	}

	@After
	public void stop() throws Exception {
		harness.stop();
	}

	private ZASClient start() throws Exception {
		harness = new ZasHarness().start();
		return ZASFilter.getConfigedClient();
	}

	private static ZAUser user(String name, String password) {
		ZAUser user = new ZAUser();
		user.setUserName(name);
		user.setPassword(password);
		return user;
	}

	/** waits for the pushes that ZAS makes after answering */
	private static void waitFor(List list, int size) throws InterruptedException {
		// Polls every 50 ms for up to 200 rounds, about ten seconds, before asserting the exact
		// size.
		for (int i = 0; i < 200 && list.size() < size; i++)
			Thread.sleep(50);
		assertEquals(size, list.size());
	}

	@Test
	public void userChangesAreSyncedAndAPendingSyncGoesWithTheNextSignIn() throws Exception {
		// The lists are static and keep entries from earlier tests, so they are emptied first.
		SyncClient.records.clear();
		SyncClient.feedbacks.clear();
		harness = new ZasHarness();
		harness.params.put("clientClass", SyncClient.class.getName());
		harness.start();
		ZASClient client = ZASFilter.getConfigedClient();
		ZAUser alice = user("alice", "pw");
		assertTrue(client.addUser(alice).isOperateSuccess());
		waitFor(SyncClient.feedbacks, 1);
		assertEquals(alice.toMap(), SyncClient.records.get(0));

		SyncClient.refuse = true;
		alice.setEmail("a@example.com");
		assertTrue(client.updateUser(alice).isOperateSuccess());
		waitFor(SyncClient.feedbacks, 2);
		SyncClient.refuse = false;
		// only the refused record is still pending, and it goes with the sign-in
		new ZasHarness.Browser().signIn(harness.zasURL, harness.appURL + "/app", "alice");
		// The three records are the add, the refused update, and that update again at sign-in.
		assertEquals(3, SyncClient.records.size());
		assertEquals(alice.toMap(), SyncClient.records.get(2));
		new ZasHarness.Browser().signIn(harness.zasURL, harness.appURL + "/app", "alice");
		// A second sign-in brings nothing, because the record was accepted the third time.
		assertEquals(3, SyncClient.records.size());
	}

	@Test
	public void usersAreAddedCheckedUpdatedAndDeletedAtZas() throws Exception {
		ZASClient client = start();
		ZAUser bob = user("bob", "pw");
		assertTrue(client.addUser(bob).isOperateSuccess());
		// The check fails while bob exists and gives op_success once he is deleted.
		assertEquals("op_fail", client.userDataCheck(bob).get("V_Result"));
		assertTrue(client.ckeckPassword(bob).isVerified());
		assertEquals("op_fail", client.ckeckPassword(user("bob", "wrong")).getStatus());
		bob.setEmail("b@example.com");
		assertTrue(client.updateUser(bob).isOperateSuccess());
		assertEquals("b@example.com", client.requestUserData("bob").get("Email"));
		assertTrue(client.delUser("bob").isOperateSuccess());
		assertEquals("op_success", client.userDataCheck(bob).get("V_Result"));
		// Deleting a user who is already gone fails.
		assertEquals("op_fail", client.delUser("bob").getStatus());
	}

	@Test
	public void branchesAreAddedUpdatedAndDeletedAtZas() throws Exception {
		ZASClient client = start();
		ZABranch branch = new ZABranch();
		branch.setInnerCode("B1");
		branch.setName("One");
		assertTrue(client.addBranch(branch).isOperateSuccess());
		branch.setName("Two");
		assertTrue(client.updateBranch(branch).isOperateSuccess());
		assertTrue(client.deleteBranch("B1").isOperateSuccess());
		assertEquals("op_fail", client.deleteBranch("B1").getStatus());
	}

	@Test
	public void zasPagesAreOpenedWithTheAppIDAndSignedData() throws Exception {
		start();
		ZasHarness.Browser browser = new ZasHarness.Browser();
		browser.signIn(harness.zasURL, harness.appURL + "/app", "alice");
		browser.get(harness.appURL + "/app?do=register");
		assertTrue(browser.location, browser.location.startsWith(harness.zasURL + "/register?AppID=101&ZasData="));
		browser.get(harness.appURL + "/app?do=userinfo");
		assertTrue(browser.location, browser.location.startsWith(harness.zasURL + "/userinfo?AppID=101&ZasData="));
		Map query = DataParseUtil.parseToMap(browser.location.substring(browser.location.indexOf('?') + 1), "URLPARAMETER");
		Map zasData = DataParseUtil.parseToMap(Encrypt.getInstance("AES", harness.appKey).decrypt((String) query.get("ZasData")));
		// ZasData decrypts with the app key to "FORMAT|body" text carrying a positive client time.
		assertTrue(DataParseUtil.parseLong(zasData.get("Client_sync_time")) > 0);
	}
}
