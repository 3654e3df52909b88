package com.fenvoza.zas.client;

import static org.junit.Assert.assertEquals;

import com.fenvoza.zas.client.core.security.Encrypt;
import com.fenvoza.zas.client.utility.DataParseUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * J7 proxy call-back, J9 proxy data endpoint and J10 sending a proxy ticket.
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
		form.put("PT", Encrypt.getInstance("AES", harness.otherKey).encrypt(
				"JSON|{\"UserName\":\"alice\",\"Proxy_targetID\":\"101\"}"));
		form.put("AppID", "102");
		form.put("zas_appendData", "{\"user\":\"mallory\",\"note\":\"hi\"}");
		String answer = browser.post(harness.appURL + "/sso/proxydata", form);
		assertEquals("JSON", answer.substring(0, answer.indexOf('|')));
		Map data = DataParseUtil.parseToMap(answer);
		assertEquals("verified", data.get("V_Result"));
		assertEquals("alice", data.get("user"));
		assertEquals("hi", data.get("note"));
	}
}
