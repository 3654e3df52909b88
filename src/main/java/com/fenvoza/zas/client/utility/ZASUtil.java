/*
 * Small helpers the client shares: emptiness checks, reading a stream to text, normalizing request
 * paths, comparing path prefixes, and deciding whether a redirect target stays on the request's
 * host.
 */
package com.fenvoza.zas.client.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * ZAS客户端的通用工具方法
 */
public class ZASUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isEmpty(Map map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(Map map) {
		return !isEmpty(map);
	}

	/**
	 * 读取流的全部文本，不关闭流
	 */
	public static String strRead(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtil.copy(in, out, false);
		return out.toString(charset);
	}

	/**
	 * 解析URI中的“.”与“..”，并合并重复的“/”，如 /a/../sso/login 为 /sso/login
	 */
	public static String filterRelativelyPath(String uri) {
		if (isEmpty(uri))
			return uri;
		// Example: "/a/./b/../c//d/" keeps a, c, d and gives "/a/c/d/". A ".." above the root is
		// dropped, so "/../x" gives "/x".
		String[] segments = uri.split("/");
		LinkedList path = new LinkedList();
		for (int i = 0; i < segments.length; i++) {
			String segment = segments[i];
			if (segment.length() == 0 || ".".equals(segment))
				continue;
			if ("..".equals(segment)) {
				if (!path.isEmpty())
					path.removeLast();
			} else {
				path.add(segment);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < path.size(); i++) {
			sb.append('/').append(path.get(i));
		}
		// An empty result becomes "/", and a trailing slash on the input is kept.
		if (sb.length() == 0 || uri.endsWith("/"))
			sb.append('/');
		return sb.toString();
	}

	/**
	 * URI是否以path开头，按路径段比较：/sso/proxydata 不以 /sso/proxy 开头
	 */
	public static boolean uriStartWith(String uri, String path) {
		// Example with path "/sso/proxy": "/sso/proxy/x" matches because the next character is
		// '/', but "/sso/proxydata" does not.
		return isNotEmpty(uri) && isNotEmpty(path) && uri.startsWith(path)
				&& (uri.length() == path.length() || path.endsWith("/") || uri.charAt(path.length()) == '/');
	}

	/**
	 * 复制一条同步数据，去掉ZAS的校验项V_Result与V_Message
	 */
	public static Map filterMap(Map data) {
		Map map = new HashMap(data);
		map.remove("V_Result");
		map.remove("V_Message");
		return map;
	}

	/**
	 * 请求的协议、主机与端口，如 http://localhost:8080
	 */
	public static String getHostURL(HttpServletRequest request) {
		StringBuffer url = request.getRequestURL();
		return url.substring(0, url.length() - request.getRequestURI().length());
	}

	/**
	 * URL是否留在本应用的主机上：以 / 开头的本站路径（// 与 /\ 开头的除外），或以本主机地址开头
	 */
	public static boolean isLocalURL(HttpServletRequest request, String url) {
		String hostURL = getHostURL(request);
		return url.equals(hostURL) || url.startsWith(hostURL + "/")
				|| (url.startsWith("/") && !url.startsWith("//") && !url.startsWith("/\\"));
	}
}
