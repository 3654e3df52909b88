/*
 * Short string codes that record the outcome of sending a synchronization message. They cover
 * success, failure, timeout and in-progress states, network errors, an empty reply, and reasons an
 * application was skipped or could not be reached. "SU" only confirms that the request arrived, so
 * it is a weaker outcome than "S".
 */
package com.fenvoza.zas.client.core.code;

public class SyncStatus {
	public static final String CODETYPE = "SyncStatus";

	/**
	 * web请求超时"W"
	 */
	public static final String SEND_WAIT = "W";

	/**
	 * 发送成功"S" ；
	 */
	public static final String SUCCESS = "S";

	/**
	 * 发送错误"F" ；
	 */
	public static final String FAIL = "F";

	/**
	 * 发送处理中"P"
	 */
	public static final String PROCESS = "P";

	/**
	 * 应用不存在或已下线 "AF"
	 */
	public static final String SEND_APPOFF = "AF";

	/**
	 * 应用同步URL为空"NU"
	 */
	public static final String SEND_NOSYNCURL = "NU";
	/**
	 * 应用连接模式不支持"MN"
	 */
	public static final String SEND_MODE_NOSUPPORT = "MN";
	/**
	 * 应用同步返回无数据"NR"
	 */
	public static final String SEND_NO_DATARESULT = "NR";
	/**
	 * 网络错误"NE"
	 */
	public static final String SEND_NET_ERROR = "NE";

	/**
	 * 对方已收到请求，但不代表发送成功"SU"
	 */
	public static final String SEND_TICKET_SUCCESS = "SU";

	/**
	 * 该应用不需要发送"CD"
	 */
	public static final String CLIENT_DONOT = "CD";
}
