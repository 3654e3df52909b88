/*
 * String status codes returned when a ticket or request is validated. They cover reasons a login
 * is needed or a ticket is rejected: unknown application, missing ticket, expired ticket, ticket
 * issued for another application, or wrong ticket type. They also cover connection-mode and
 * relationship errors, data-exchange problems such as expired, missing or unsent data, and plain
 * outcomes such as normal, verified, success and failure.
 */
package com.fenvoza.zas.client.core.code;

public class ValidateStatus {
	/**
	 * The values mix camel case, such as "errorTicket4App", with underscore style, such as
	 * "error_connection_mode", so a code's value cannot be derived from its constant name.
	 */
	public static final String CODETYPE = "ValidateStatus";

	/**
	 * 需要登陆"needLogin"
	 */
	public static final String NEEDLOGIN = "needLogin";
	/**
	 * 原应用不存在"errorApp"
	 */
	public static final String ERRORAPP = "errorApp";
	/**
	 * TICKET不存在"errorTicket"
	 */
	public static final String ERRORTICKET = "errorTicket";
	/**
	 * TICKET过期"isExpire"
	 */
	public static final String ISEXPIRE = "isExpire";

	/**
	 * TICKET与原应用不对应"errorTicket4App"
	 */
	public static final String ERRORTICKET4APP = "errorTicket4App";

	/**
	 * 验证成功，但不含数据"verified"
	 */
	public static final String VERIFIED = "verified";

	/**
	 * 未收到任何请求"nothing_received"
	 */
	public static final String NOTHING_RECEIVED = "nothing_received";
	/**
	 * TICKET类型不合法"errorTicketType"
	 */
	public static final String ERRORTICKETTYPE = "errorTicketType";

	/**
	 * 需要一般模式
	 */
	public static final String ERROR_CONNECTION_MODE = "error_connection_mode";

	/**
	 * 无法建立关系
	 */
	public static final String NOALLOWED = "no_allowed";
	/**
	 * 正常
	 */
	public static final String NORMAL = "normal";

	/**
	 * 数据过期，无法接收
	 */
	public static final String DATAEXPIRE = "data_is_expire";

	/**
	 * 请求发送错误
	 */
	public static final String ERROR_REQUET = "error_request";

	/**
	 * 发送类型未指定
	 */
	public static final String NO_SOURCE_TYPE = "no_source_type";

	/**
	 * 丢失数据
	 */
	public static final String MISS_DATA = "miss_data";

	/**
	 * 操作成功
	 */
	public static final String OP_SUCCESS = "op_success";

	/**
	 * 操作失败
	 */
	public static final String OP_FAIL = "op_fail";
}
