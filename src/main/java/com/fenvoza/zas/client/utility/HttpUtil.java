/*
 * Wraps one Commons HttpClient client built over a pooled multithreaded connection manager, with
 * caller-set timeouts, pool limits, retry count and default charset. Each request method builds a
 * GET or a POST (query string, URL-encoded form or multipart body) and applies headers and cookies
 * through writeHeaders. It then hands the request to executeMethod, which runs it, streams a 200
 * response body into the caller's stream and returns status, charset and any exception text in an
 * HttpResult. The default helpers buffer that body in memory and decode it to a String.
 */
package com.fenvoza.zas.client.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * http访问工具类
 */
public class HttpUtil
{
	/**
	 * Values that doURLencodedMethod accepts to choose between doGet and doURLencodedPost.
	 */
	public static final int	METHOD_GET	= 1, METHOD_POST = 2;

	private MultiThreadedHttpConnectionManager connectionManager = null;
	private HttpClient client = null;
	private HttpConnectionManagerParams connectionParams = null;
	private HttpClientParams clientParams = null;

	/**
	 * 构造函数 用来设置连接参数
	 */
	public HttpUtil(int connectionTimeout, int so_Timeout, int maxTotalConnections,
			int maxConnectionsPerHost, int retryTimes, String defaultCharset)
	{
		// Timeouts are in milliseconds; the per-host and total limits cap the pool that every
		// request of this instance shares.
		connectionParams = new HttpConnectionManagerParams();
		// set socket time out
		connectionParams.setSoTimeout(so_Timeout);
		// set connection time out
		connectionParams.setConnectionTimeout(connectionTimeout);
		// set default max connections per host
		connectionParams.setDefaultMaxConnectionsPerHost(maxConnectionsPerHost);
		// set total max connections
		connectionParams.setMaxTotalConnections(maxTotalConnections);

		connectionManager = new MultiThreadedHttpConnectionManager();
		connectionManager.setParams(connectionParams);

		// The retry handler retries a failed request up to retryTimes times, but the false flag
		// stops it from retrying a request that was already fully sent.
		clientParams = new HttpClientParams();

		// set retry handler
		clientParams.setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler(retryTimes, false));

		// A null charset keeps HttpClient's own default, which getResponseCharset and
		// executeMethod later use as a fallback.
		if (defaultCharset != null)
			clientParams.setContentCharset(defaultCharset);

		client = new HttpClient(clientParams, connectionManager);
	}

	/**
	 * 进行一次Get访问 注意: 发送参数与url后的参数 必须统一传参 提交参数
	 * 
	 * @param url服务器地址
	 * @param queryStrings参数
	 * @param requestHeaders请求头
	 * @param outputStream响应输出流
	 * @param closeOutStream是否关闭输出流
	 * @return 结果
	 */
	public HttpResult doGet(String url, Map queryStrings, Map requestHeaders,
			OutputStream outputStream, boolean closeOutStream)
	{
		// Parameters are appended to any query already in the URL: '/p?a=1' gets '&' plus the
		// encoded pairs, while '/p' gets '?'; a '?' at index 0 does not count.
		if (ZASUtil.isNotEmpty(queryStrings))
		{
			String queryString = DataParseUtil.toQueryString(queryStrings);
			url = new StringBuffer(url).append(url.indexOf('?') > 0 ? '&' : '?')
					.append(queryString).toString();
		}
		HttpMethod httpMethod = new GetMethod(url);

		writeHeaders(httpMethod, requestHeaders);

		return executeMethod(httpMethod, outputStream, closeOutStream);
	}

	/**
	 * 快速的Get访问
	 * 
	 * @param url服务器地址
	 * @param queryStrings参数
	 * @return 结果内容，访问失败或状态不是200时为null
	 */
	public String defaultGet(String url, Map queryStrings)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		HttpResult result = doGet(url, queryStrings, null, baos, true);
		// Any status other than 200, or a failure recorded by executeMethod, gives null.
		if (!result.isStatusOK() || result.getException() != null)
			return null;
		try
		{
			// Decodes with the charset from the response's Content-Type, or else the client
			// default; an unknown charset name falls back to the platform charset.
			return new String(baos.toByteArray(), result.responseCharset);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return new String(baos.toByteArray());
		}
	}

	/**
	 * 快速的URL编码的Post访问
	 * 
	 * @param url服务器地址
	 * @param parameters参数
	 * @return 结果内容，访问失败或状态不是200时为null
	 */
	public String defaultPost(String url, Map parameters)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		HttpResult result = doURLencodedPost(url, parameters, null, baos, true);
		if (!result.isStatusOK() || result.getException() != null)
			return null;
		try
		{
			return new String(baos.toByteArray(), result.responseCharset);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return new String(baos.toByteArray());
		}
	}

	/**
	 * http 以URL编码的 Post方式访问.
	 * 
	 * @param url服务器地址
	 * @param requestHeaders请求头
	 * @param outputStream响应
	 * @return 结果
	 */
	public HttpResult doURLencodedPost(String url, Map parameters, Map requestHeaders,
			OutputStream outputStream, boolean closeOutStream)
	{
		PostMethod httpMethod = new PostMethod(url);
		writeHeaders(httpMethod, requestHeaders);

		// Without parameters, no form body is set.
		if (ZASUtil.isNotEmpty(parameters))
		{
			httpMethod.setRequestBody(buildNameValueArray(parameters));
		}

		return executeMethod(httpMethod, outputStream, closeOutStream);

	}

	/**
	 * 以 multipart/form-data 编码 以Post方式访问
	 * 
	 * @param url服务器地址
	 * @param parameters发送参数
	 * @param requestHeaders请求头
	 * @param outputStream响应输出流
	 * @return 结果
	 */
	public HttpResult doMultipartPost(String url, Map parameters, Map requestHeaders,
			OutputStream outputStream, boolean closeOutStream) throws FileNotFoundException
	{

		PostMethod postMethod = new PostMethod(url);

		writeHeaders(postMethod, requestHeaders);

		if (ZASUtil.isNotEmpty(parameters))
		{
			// new Part
			Part[] parts = new Part[parameters.size()];
			// The array is sized for every entry, but null values are skipped, so i counts the
			// filled slots; with three entries and one null value, i ends at 2 and only two parts
			// are sent.
			int i = 0;
			for (Iterator iterator = parameters.entrySet().iterator(); iterator
					.hasNext();)
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				// Keys must be Strings, or the cast fails.
				String key = (String)entry.getKey();
				Object value = entry.getValue();
				Part part = null;
				if (value == null)
					continue;
				// Files and byte arrays become file parts, and a byte array uses the key as its
				// file name; every other value is sent as its String.valueOf text.
				if (value instanceof File)
				{
					// A missing file throws FileNotFoundException out of this method before any
					// request is made.
					part = new FilePart(key, (File)value);
				}
				else if (value instanceof byte[])
				{
					part = new FilePart(key, new ByteArrayPartSource(key, (byte[])value));
				}
				else
				{
					part = new StringPart(key, String.valueOf(value));
				}

				parts[i++] = part;

			}

			Part[] fillParts = new Part[i];
			System.arraycopy(parts, 0, fillParts, 0, i);

			MultipartRequestEntity requestEntity = new MultipartRequestEntity(fillParts,
					postMethod.getParams());
			postMethod.setRequestEntity(requestEntity);
		}

		return executeMethod(postMethod, outputStream, closeOutStream);
	}

	/**
	 * 以指定方式访问 以URL编码的
	 * 
	 * @param url服务器地址
	 * @param methodType方式参数，这里用常量指定，当前为GET/POST
	 * @param sendData发送参数
	 * @param requestHeaders请求头
	 * @param outputStream响应输出流
	 * @param closeOutStream是否关闭输出流
	 * @return 结果
	 */
	public HttpResult doURLencodedMethod(String url, int methodType, Map sendData,
			Map requestHeaders, OutputStream outputStream, boolean closeOutStream)
	{
		// Any other methodType falls through and returns null instead of an HttpResult, so callers
		// must check for null.
		switch (methodType)
		{
			case METHOD_GET :
				return doGet(url, sendData, requestHeaders, outputStream, closeOutStream);
			case METHOD_POST :
				return doURLencodedPost(url, sendData, requestHeaders, outputStream,
						closeOutStream);
		}

		return null;
	}

	/**
	 * 当前实例的关闭，这并不是关闭所有，并且不针对静态连接的关闭当前使用的连接
	 */
	public void shutdown()
	{
		// Releases the pooled connections of this instance only; other HttpUtil instances keep
		// theirs.
		connectionManager.shutdown();
	}

	/**
	 * 关闭全部，警惕，在任何时候使用它肯定有问题
	 * 
	 * @see MultiThreadedHttpConnectionManager#shutdownAll
	 */
	public static void shutdownAll()
	{
		// Shuts down every MultiThreadedHttpConnectionManager in the JVM, including those of other
		// HttpUtil instances.
		MultiThreadedHttpConnectionManager.shutdownAll();
	}

	/**
	 * 写入头信息
	 * 
	 * @param httpMethod
	 * @param requestHeaders
	 */
	private static void writeHeaders(HttpMethod httpMethod, Map requestHeaders)
	{
		if (ZASUtil.isNotEmpty(requestHeaders))
		{
			for (Iterator iterator = requestHeaders.entrySet().iterator(); iterator
					.hasNext();)
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				String key = String.valueOf(entry.getKey());
				Object rawValue = entry.getValue();
				// A 'Cookies' entry, in any letter case, must hold a Cookie[] and becomes one
				// Cookie header; it is handled before the null check, and writeCookies ignores a
				// null array.
				if ("Cookies".equalsIgnoreCase(key))
				{
					writeCookies(httpMethod, (Cookie[])rawValue);
					continue;
				}
				// Other null values are skipped, and any other value is sent as its toString text.
				if (rawValue == null)
					continue;
				httpMethod.setRequestHeader(key, rawValue.toString());
			}
		}
	}

	private static void writeCookies(HttpMethod httpMethod, Cookie[] cookies)
	{
		if (cookies == null || cookies.length == 0)
			return;
		StringBuffer cookieText = new StringBuffer();
		for (int i = 0; i < cookies.length; i++)
		{
			if (i > 0)
				cookieText.append("; ");
			// Pairs are joined as name=value with '; ', so cookies a=1 and b=2 give 'a=1; b=2';
			// values are written as they are, without quoting.
			cookieText.append(cookies[i].getName()).append('=').append(cookies[i].getValue());
		}
		httpMethod.setRequestHeader("Cookie", cookieText.toString());
	}

	/**
	 * 创键NameValue
	 */
	private static NameValuePair[] buildNameValueArray(Map data)
	{
		// A null map gives null; keys must be Strings, and null values are sent as empty strings,
		// so no key is dropped.
		if (data == null)
			return null;
		NameValuePair[] nvArray = new NameValuePair[data.size()];
		int i = 0;
		for (Iterator iterator = data.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iterator.next();
			String key = (String)entry.getKey();
			String value = null;
			Object rawValue = entry.getValue();
			if (rawValue == null)
			{
				value = "";
			}
			else
			{
				value = rawValue.toString();
			}
			nvArray[i++] = new NameValuePair(key, value);
		}
		return nvArray;
	}

	/**
	 * 执行方法
	 * 
	 * @param httpMethod
	 *          must can excute
	 * @param outputStream
	 * @return
	 */
	private HttpResult executeMethod(HttpMethod httpMethod, OutputStream outputStream,
			boolean closeOutStream)
	{
		HttpResult result = new HttpResult();

		try
		{
			int status = client.executeMethod(httpMethod);
			result.httpStatus = status;
			result.statusText = HttpStatus.getStatusText(status);

			// Read for every status, so the result carries a charset even when no body is copied.
			result.responseCharset = getResponseCharset(httpMethod);
			// Only a 200 body is copied; for any other status the output stream receives nothing.
			if (HttpStatus.SC_OK == status)
			{
				InputStream inputStream = httpMethod.getResponseBodyAsStream();

				StreamUtil.copy(inputStream, outputStream, closeOutStream);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The failure is kept as text: the exception line followed by one '\tat' line per
			// stack frame. httpStatus keeps whatever was set before the failure, 0 if the request
			// never completed.
			result.exception = getExceptionPrintText(e);
		}
		finally
		{
			// Releasing returns the connection to the pool; this runs on every path, as does
			// closing the caller's stream when closeOutStream is set, and close errors are
			// ignored.
			httpMethod.releaseConnection();
			if (closeOutStream)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		// Covers a failure before getResponseCharset ran, which leaves the charset unset.
		if (result.responseCharset == null)
			result.responseCharset = clientParams.getContentCharset();

		return result;
	}

	/**
	 * 获取返回的编码
	 */
	private String getResponseCharset(HttpMethod httpMethod)
	{
		String charset = null;
		Header contentheader = httpMethod.getResponseHeader("Content-Type");
		if (contentheader != null)
		{
			HeaderElement values[] = contentheader.getElements();
			// Only a single Content-Type element is inspected: 'text/html; charset=UTF-8' yields
			// UTF-8, while a missing charset parameter or several elements fall back to the client
			// default.
			if (values.length == 1)
			{
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null)
				{
					charset = param.getValue();
				}
			}
		}
		if (charset == null)
			return this.clientParams.getContentCharset();
		return charset;
	}

	private String getExceptionPrintText(Exception e)
	{
		StringBuffer sb = new StringBuffer();
		// Builds the same layout as printStackTrace for the top exception only; causes are not
		// included.
		sb.append(e).append('\n');
		StackTraceElement[] trace = e.getStackTrace();
		for (int i = 0; i < trace.length; i++)
		{
			sb.append("\tat ").append(trace[i]).append('\n');
		}
		return sb.toString();
	}

	/**
	 * 返回结果，包含编码
	 */
	public class HttpResult
	{
		/**
		 * executeMethod uses this constructor and then writes the fields directly.
		 */
		private HttpResult()
		{

		}

		private HttpResult(int status, String responseCharset, String text,
				String exception)
		{
			this.httpStatus = status;
			this.statusText = text;
			this.exception = exception;
			this.responseCharset = responseCharset;
		}

		/**
		 * True only for status 200; the initial 0 means no response status was recorded.
		 */
		public boolean isStatusOK()
		{
			if (httpStatus == HttpStatus.SC_OK)
			{
				return true;
			}

			return false;
		}

		public int getHttpStatus()
		{
			return httpStatus;
		}

		public String getStatusText()
		{
			return statusText;
		}

		public String getException()
		{
			return exception;
		}

		public String getResponseCharset()
		{
			return responseCharset;
		}

		private int httpStatus = 0;
		private String statusText = null;
		private String exception = null;
		private String responseCharset = null;
	}

}
