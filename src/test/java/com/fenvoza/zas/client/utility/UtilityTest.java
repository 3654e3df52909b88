/*
 * Checks the data helpers by the values they return. It covers JSON and URL-parameter round trips,
 * text in FORMAT|text form read without a format argument, and a flat XML config read into a map.
 * It also covers path normalization and prefix matching on whole path segments.
 */
package com.fenvoza.zas.client.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The data formats, the client config and the paths that the client rests on.
 */
public class UtilityTest {

	@Test
	public void jsonRoundTripKeepsNestingAndNumberTypes() {
		Map user = new HashMap();
		user.put("UserName", "张三");
		Map data = new HashMap();
		data.put("z_m_Data", user);
		data.put("LoginTime", new Long(1700000000000L));
		data.put("has_branchInfo", new Integer(1));
		data.put("list", Arrays.asList(new Object[] { "a", "b" }));
		// Formatting and then parsing must give an equal map, nested map and list included.
		Map back = DataParseUtil.parseToMap(DataParseUtil.formatToString(data, "JSON"), "JSON");
		assertEquals(data, back);
		// Map equality alone would not show the number types, so these checks require that a Long
		// stays Long and an Integer stays Integer.
		assertEquals(Long.class, back.get("LoginTime").getClass());
		assertEquals(Integer.class, back.get("has_branchInfo").getClass());
		assertEquals("{}", DataParseUtil.formatToString(null, "JSON"));
	}

	@Test
	public void urlParametersAndFormatPrefixedTextAreParsed() {
		Map data = new HashMap();
		// The value holds ?, & and = plus a non-ASCII character, so it survives only if it is
		// encoded.
		data.put("ZAS_referer", "/index.html?a=1&b=张");
		data.put("Client_sync_time", "123");
		String text = DataParseUtil.formatToString(data, "URLPARAMETER");
		assertEquals(data, DataParseUtil.parseToMap(text, "URLPARAMETER"));
		// The one-argument parseToMap takes the format from the text before the | sign. Text
		// without one gives an empty map, and so do null or empty input.
		assertEquals(data, DataParseUtil.parseToMap("URLPARAMETER|" + text));
		assertEquals(data, DataParseUtil.parseToMap("JSON|" + DataParseUtil.formatToString(data, "JSON")));
		assertTrue(DataParseUtil.parseToMap("no format").isEmpty());
		assertTrue(DataParseUtil.parseToMap(null, "JSON").isEmpty());
		assertTrue(DataParseUtil.parseToMap("", "URLPARAMETER").isEmpty());
	}

	@Test
	public void clientConfigIsReadAndNonXmlGivesNull() {
		Map config = XMLUtils.xml2Map("<?xml version=\"1.0\"?>\n<ZASClientConfig>\n\t<ID> 101 </ID>\n"
				+ "\t<ConnectMode>1</ConnectMode>\n\t<LoginURL>http://localhost:8080/sso/login</LoginURL>\n</ZASClientConfig>");
		// The XML declaration adds no entry, so three elements give three keys, and the spaces
		// around 101 are trimmed.
		assertEquals(3, config.size());
		assertEquals("101", config.get("ID"));
		assertEquals("http://localhost:8080/sso/login", config.get("LoginURL"));
		// Text that is not XML, or empty text, gives null rather than an empty map.
		assertNull(XMLUtils.xml2Map("ID=101"));
		assertNull(XMLUtils.xml2Map(""));
	}

	@Test
	public void relativePathsAreResolvedBeforeMatching() {
		assertEquals("/sso/login", ZASUtil.filterRelativelyPath("/a/../sso/login"));
		assertEquals("/sso/login", ZASUtil.filterRelativelyPath("//sso/./login"));
		// . and .. segments and doubled slashes are resolved, and a trailing slash is kept.
		assertEquals("/sso/", ZASUtil.filterRelativelyPath("/sso/x/../"));
		assertTrue(ZASUtil.uriStartWith("/sso/proxy/x", "/sso/proxy"));
		// Matching is by whole segment, so /sso/proxydata does not start with /sso/proxy, and a
		// null prefix matches nothing.
		assertFalse(ZASUtil.uriStartWith("/sso/proxydata", "/sso/proxy"));
		assertFalse(ZASUtil.uriStartWith("/sso/proxydata", null));
	}
}
