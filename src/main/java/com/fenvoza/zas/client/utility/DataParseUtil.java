/*
 * Converts maps to and from the text formats the client exchanges. JSON goes through org.json, XML
 * through XMLUtils, and URL query strings use UTF-8 percent-encoding. Framed text "FORMAT|body" is
 * split at its first bar and handed to the matching parser. Base64 and number helpers complete the
 * conversions.
 */
package com.fenvoza.zas.client.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据格式（JSON、URLPARAMETER、XML）的解析与组装
 */
public class DataParseUtil {
	private static final String CHARSET = "UTF-8";

	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, so the checked exception is rethrown unchecked
			// rather than declared.
			throw new IllegalStateException(e);
		}
	}

	public static String urlDecode(String text) {
		try {
			return URLDecoder.decode(text, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return 数字的值或文本解析出的值，为空或不是数字时为0
	 */
	public static long parseLong(Object value) {
		if (value instanceof Number)
			return ((Number) value).longValue();
		try {
			// Null becomes the text "null" and fails to parse, giving 0; " 42 " gives 42, while
			// "1.5" gives 0.
			return Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 按格式（DataFormatType）解析文本，文本为空时返回空的Map
	 */
	public static Map parseToMap(String text, String format) {
		if (ZASUtil.isEmpty(text))
			return new HashMap();
		if ("JSON".equals(format))
			return new JSONObject(text).toMap();
		if ("XML".equals(format))
			return XMLUtils.xml2Map(text);
		// Any other format is read as a query string. "a=1&b&=2" gives {a=1}, because pairs
		// without '=' or with an empty name are dropped, and a repeated name keeps its last value.
		Map map = new HashMap();
		String[] pairs = text.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int index = pairs[i].indexOf('=');
			if (index > 0)
				map.put(urlDecode(pairs[i].substring(0, index)), urlDecode(pairs[i].substring(index + 1)));
		}
		return map;
	}

	/**
	 * 解析“格式|文本”的数据，没有“|”时返回空的Map
	 */
	public static Map parseToMap(String text) {
		// Only the first bar splits, so bars inside the body are kept.
		int index = text == null ? -1 : text.indexOf('|');
		if (index < 0)
			return new HashMap();
		return parseToMap(text.substring(index + 1), text.substring(0, index));
	}

	/**
	 * 按格式（JSON或URLPARAMETER）组装文本
	 */
	public static String formatToString(Map data, String format) {
		if ("URLPARAMETER".equals(format))
			return toQueryString(data);
		return data == null ? "{}" : new JSONObject(data).toString();
	}

	public static String toQueryString(Map data) {
		StringBuffer sb = new StringBuffer();
		for (Iterator iterator = data.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (sb.length() > 0)
				sb.append('&');
			// A null value is written as "key=" with nothing after the '='.
			sb.append(urlEncode(String.valueOf(entry.getKey()))).append('=').append(
					entry.getValue() == null ? "" : urlEncode(String.valueOf(entry.getValue())));
		}
		return sb.toString();
	}

	public static String listJoin(List list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	public static String base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] base64Decode(String text) {
		return Base64.getDecoder().decode(text);
	}
}
