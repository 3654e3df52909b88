/*
 * Starts a loopback HttpServer on a free port before each test and stops it after each one. Its
 * root context echoes the method, raw query, Cookie and X-Test headers and body back as UTF-8
 * text. Each test sends through one shared HttpUtil and compares the echo with what was sent. It
 * covers extra parameters added to a GET query, form encoding in a POST body, a Cookies entry
 * becoming a Cookie header, and multipart parts from strings, files and byte arrays. It also
 * checks that the quick calls give null on a 404.
 */
package com.fenvoza.zas.client.utility;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What HttpUtil sends arrives at a small loopback server as sent.
 */
public class HttpUtilTest {
	private HttpServer server;
	private String url;
	private final HttpUtil http = new HttpUtil(5000, 5000, 10, 5, 0, "UTF-8");
	/**
	 * Plain string entries are expected to go out as headers of the same name, while the Cookies
	 * entry holds Cookie objects that the tests expect to be joined into one Cookie header.
	 */
	private final Map headers = new HashMap();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URL is built.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The root context serves every path without a longer matching context, so /echo lands
		// here.
		server.createContext("/", exchange -> {
			// getRawQuery gives null when the URL has no query, which is why POST echoes begin
			// with POST null.
			String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "\nCookie: "
					+ exchange.getRequestHeaders().getFirst("Cookie") + "\nX-Test: " + exchange.getRequestHeaders().getFirst("X-Test")
					+ "\n" + ZASUtil.strRead(exchange.getRequestBody(), "UTF-8");
			byte[] body = echo.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			// The length comes from the encoded bytes, not the characters, because 张 takes three
			// bytes in UTF-8.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/missing", exchange -> {
			// A length of -1 sends no body, and the quick calls must turn this 404 into null.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/echo";
		headers.put("X-Test", "v");
		headers.put("Cookies", new Cookie[] { new Cookie("a", "1"), new Cookie("JSESSIONID", "s2") });
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String text(ByteArrayOutputStream out) throws Exception {
		return out.toString("UTF-8");
	}

	@Test
	public void queryStringsHeadersAndCookiesArriveWithGet() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// b is appended to the query already in the URL with &, and the space is form-encoded as
		// +.
		http.doGet(url + "?a=1", params("b", "x y"), headers, out, true);
		assertTrue(text(out), text(out).startsWith("GET a=1&b=x+y\nCookie: a=1; JSESSIONID=s2\nX-Test: v\n"));
		// defaultGet returns the reply body as text, and 张 arrives percent-encoded as its three
		// UTF-8 bytes.
		assertTrue(http.defaultGet(url, params("q", "张")).startsWith("GET q=%E5%BC%A0\n"));
	}

	@Test
	public void formFieldsArriveWithPost() throws Exception {
		// The & inside the value must become %26 so that it cannot split the field in two.
		assertTrue(http.defaultPost(url, params("f", "v 1&2")).endsWith("\nf=v+1%262"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		http.doURLencodedMethod(url, HttpUtil.METHOD_POST, params("f", "v"), headers, out, true);
		assertTrue(text(out), text(out).startsWith("POST null\nCookie: a=1; JSESSIONID=s2\nX-Test: v\nf=v"));
		out = new ByteArrayOutputStream();
		// With METHOD_GET the same call moves the fields into the query, and null headers are
		// accepted.
		http.doURLencodedMethod(url, HttpUtil.METHOD_GET, params("f", "v"), null, out, true);
		assertTrue(text(out).startsWith("GET f=v\n"));
	}

	@Test
	public void filesBytesAndFieldsArriveWithMultipartPost() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		Files.write(file.toPath(), "file text".getBytes("UTF-8"));
		Map parts = params("field", "value");
		parts.put("upload", file);
		parts.put("data", "bytes text".getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		http.doMultipartPost(url, parts, headers, out, true);
		String body = text(out);
		// The file is deleted only after the reply is read, and its name is still used in the
		// checks below.
		file.delete();
		assertTrue(body, body.startsWith("POST null\nCookie: a=1; JSESSIONID=s2\nX-Test: v\n"));
		assertTrue(body, body.contains("name=\"field\"") && body.contains("\r\nvalue\r\n"));
		assertTrue(body, body.contains("filename=\"" + file.getName() + "\"") && body.contains("\r\nfile text\r\n"));
		// A byte-array part is expected to take its map key as its filename too.
		assertTrue(body, body.contains("name=\"data\"; filename=\"data\"") && body.contains("\r\nbytes text\r\n"));
	}

	@Test
	public void quickRequestsGiveNullWhenTheAnswerIsNotOk() throws Exception {
		String missing = url.replace("/echo", "/missing");
		assertNull(http.defaultGet(missing, params("q", "1")));
		assertNull(http.defaultPost(missing, params("f", "v")));
	}

	/**
	 * The map is raw so that tests can put File and byte[] values beside the strings.
	 */
	private static Map params(String key, String value) {
		Map map = new HashMap();
		map.put(key, value);
		return map;
	}
}
