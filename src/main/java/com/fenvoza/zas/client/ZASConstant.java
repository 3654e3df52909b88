/*
 * Collects the constants the client shares: parameter keys for the maps exchanged with the ZAS
 * server, markers for the "from" parameter, page names, ticket and user type codes, and the config
 * file name. ZASReport reads KEY_V_RESULT, KEY_V_MESSAGE and KEY_TICKET_TYPE from a received map,
 * then uses the ticket type to pick which KEY_ ticket entry to read. Each TICKETTYPE_ value it
 * handles equals the matching KEY_ value; for example, TICKETTYPE_SYNC and KEY_SyncTicket are both
 * "SY". TIMES_FOR_RECORD_LOGIN_STATE evaluates to 60*60*24*7 = 604800, and MAX_URL_LENGTH is 2080
 * characters. APP_CONFIG_FILENAME has the same name that ZASFilter looks for through its own
 * string literals, so changing the constant alone does not move that lookup. Interface fields are
 * implicitly public static final compile-time constants, so the classes that use them keep copies
 * of the values and must be recompiled after any change.
 */
package com.fenvoza.zas.client;

/**
 * <b>应用接入到ZAS的配置参数</b>
 */
public interface ZASConstant {
	/**
	 *  数据传送的编码格式
	 */
	String ZASDATACHARSET = "UTF-8";
	
	/**
	 * 登录失败的次数
	 */
	int MAX_TIMES_FOR_ERRORLOGINS = 5;
	
	/**
	 * 用户登录失败次数记录的时间
	 */
	int TIMES_FOR_RECORD_LOGIN_STATE = 60*60*24*7;
	
	/**
	 * A key name, grouped with the login-failure limit and the record period declared just above
	 * it.
	 */
	String KEY_RECORD_LOGIN_STATE = "loginState_rec";
	
	/**
	 * URL最大长度，大于这个使用form表单提交
	 */
	int MAX_URL_LENGTH = 2080;
	
	/**
	 * keyword extend 前缀
	 */
	String USER_EXTEND = "MetaValue_";
	
	/**
	 * 获取token 和 重定向时候用来传输平台类型
	 */
	String KEY_LOGINPLAT = "plat";

	/**
	 * 应用票据
	 */
	String KEY_AppTicket = "AT";
	/**
	 * 同步票据
	 */
	String KEY_SyncTicket = "SY";
	/**
	 * 代理服务票据
	 */
	String KEY_PGTicket = "PGT";
	/**
	 * 代理票据
	 */
	String KEY_ProxyTicket = "PT";
	/**
	 * 全局Cookie主键
	 */
	String KEY_TGC = "ZAS_TGC";
	/**
	 * 在登陆后根据客户端返回信息生成的TGC
	 */
	String KEY_TGC_APP = "ZAS_TGC_APP";
	/**
	 * 应用标识
	 */
	String KEY_APPID = "AppID";
	/**
	 * 是否第一次登录
	 */
	String KEY_IS_FIRST = "IsFirst";
	/**
	 * 用户登录用户名
	 */
	String KEY_USERNAME = "UserName";
	/**
	 * 用户登录密码
	 */
    String KEY_PASSWORD = "Password";
    /**
     * 邮箱地址（预留）
     */
    String KEY_EMAIL = "Email";
    /**
     * 性别（预留）
     */
    String KEY_GENDER = "Gender";
    /**
     * 字典 {用户名：xx}
     */
    String KEY_ZASDATA = "ZasData";
    /**
     * 显示登录名
     */
    String KEY_BRANCHUSERMARK="Z_branch_user_mark";
    /**
     * 验证结果
     */
    String KEY_V_RESULT = "V_Result";
    /**
     * 验证信息
     */
    String KEY_V_MESSAGE = "V_Message";
    /**
     * 是否是需要重新登录
     */
	String KEY_NeedNewLogin = "NeedNewLogin";
	/**
	 * 反馈地址 (预留)
	 */
	String KEY_GATEWAY = "Gateway";
	
	/**
	 * 是否使用同名的appLogin
	 */
	String KEY_USEAPPLOGIN = "UseAppLogin";
	/**
	 * 票据类型
	 */
	String KEY_TICKET_TYPE ="TicketType";
	/**
	 * 登录时间戳
	 */
	String KEY_LOGINTIME = "LoginTime";
	/**
	 * 验证返回结果的数据
	 */
	String KEY_ZAS_RECEIVEDATA = "ZAS.receiveData";
	/**
	 * 验证proxy ticket的target
	 */
	String KEY_PROXY_TARGET = "Proxy_targetID";
	/**
	 * 获取proxy ticket时target的原始值存储的参数
	 */
	String KEY_PROXY_FROMAPP = "Proxy_FromAPP";
	/**
	 * 响应header
	 */
	String KEY_REFERER = "ZAS_referer";
	/**
	 * 二次验证标记
	 */
	String KEY_CLIENTTIME = "Client_sync_time";
	/**
	 * 二次验证与服务器的时间差距
	 */
	String KEY_CLIENTTIMEOFFSET = "sync_timeoffset";
	/**
	 * 需要刷新cookie的标记
	 */
	String KEY_DATAEXPIRETIME = "data_expiretime";
	/**
	 * from
	 */
	String KEY_REQUEST_FROM = "from";
	/**
	 * 需要向服务端传递的一些默认参数
	 */
	String KEY_APPENDDATA = "zas_appendData";
	/**
	 * 客户端时间与服务器时间的差值
	 */
	String KEY_TIMEOFFSET="zas_timeOffset";
	/**
	 * 同步成功状态
	 */
	String KEY_SYNC_STATUS="zas_sync_status";
	/**
	 * 同步成功需要带到服务器端的参数
	 */
	String KEY_SYNC_DATA="zas_syncData";
	/**
	 * 显示信息
	 */
	String KEY_MESSAGE="message";
	/**
	 * 重定向URL
	 */
	String KEY_REDIRECTURL="redirectURL";
	/**
	 * 源URL
	 */
	String KEY_SOURCEURL="source_url";
	/**
	 * 客户端登录时的参数
	 */
	String KEY_CLIENT_LOGIN_PARAM="ZASLoginParam";
	/**
	 * 是否是分支管理者
	 */
	String KEY_IS_BRANCHMANAGER="is_BranchManager";
	/**
	 * 分支的IP是否验证通过
	 */
	String KEY_IS_BRANCH_IP="is_branchIP";
	/**
	 * 登录IP
	 */
	String KEY_LOGIN_IP="loginIP";
	/**
	 * 分支账号登录名
	 */
	String KEY_BRANCH_USERNAME="branch_UserName";
	/**
	 * 分支账号分支号
	 */
	String KEY_BRANCH_CODE="branch_Code";
	/**
	 * 分支账号是否超过在线上限
	 */
	String KEY_BRANCH_OVERMAXONLINE="over_branch_max";
	/**
	 * 拥有分支信息
	 */
	String KEY_HAS_BRANCHINFO="has_branchInfo";
	/**
	 * 操作者类型
	 */
	String KEY_OPERATOR_TYPE="zas_operator_type";
	/**
	 * 操作者
	 */
	String KEY_OPERATOR="zas_operator";
	/**
	 * 接收新数据编号
	 */
	String KEY_M_BEARID="z_m_BearID";
	/**
	 * 接收新数据类型
	 */
	String KEY_M_BEARTYPE="z_m_BearType";
	/**
	 * 操作名
	 */
	String KEY_M_ACTION="z_m_Action";
	/**
	 * 校验码
	 */
	String KEY_M_CHECKCODE="z_m_CheckCode";
	/**
	 * 数据
	 */
	String KEY_M_DATA="z_m_Data";
	
	
	/**
	 * 请求连接 ZAS
	 */
	String REQUEST_FROM_ZAS= "ZAS";
	/**
	 * 请求连接 客户端
	 */
	String REQUEST_FROM_CLIENT= "client";
	/**
	 * 请求连接 浏览器
	 */
	String REQUEST_FROM_BROSWER = "broswer";
	
	
	
	/**
	 * 登录地址
	 */
	String PAGE_LOGIN = "ssoLogin";
	/**
	 * 退出地址
	 */
	String PAGE_LOGOUT = "ssoLogout";
	
	/**
	 * 显示验证信息页面
	 */
	String PAGE_MESSAGE = "message";
	/**
	 * 显示注册页面
	 */
	String PAGE_REGISTER = "register";
	/**
	 * 找回密码页面地址
	 */
	String PAGE_FINDPWD = "findpwd";
	/**
	 *  使用邮箱找回密页面地址
	 */
	String PAGE_RESETPWD = "resetpwd";
	/**
	 * 获取用户信息页面地址
	 */
	String PAGE_USERINFO = "userinfo";
	/**
	 * 修改用户信息页面地址
	 */
	String PAGE_EDITINFO = "editinfo";
	/**
	 * 修改密码页面地址
	 */
	String PAGE_EDITPWD = "editpwd";
	/**
	 * 验证代理应用的ticket的地址
	 */
	String PAGE_PROXYVALIDATE = "proxyValidate";
	/**
	 * 代理服务ticket颁发地址
	 */
	String PAGE_PROXYTICKETAPPLY = "proxyTicketApply";
	/**
	 * 应用验证ticket的接口地址
	 */
	String PAGE_APPTICKETAPPLY = "appTicketApply";
	/**
	 * 验证用户信息 并且 修改密码的接口的地址
	 */
	String PAGE_PASSWORDAPPLY = "passwordApply";
	/**
	 * 应用校验ticket接口地址
	 */
	String PAGE_APPVALIDATE = "AppValidate";
	/**
	 * 数据同步校验地址
	 */
	String PAGE_DATASYNC = "dataSync";
	/**
	 * 在线检测地址
	 */
	String PAGE_ONLINECHECK = "onlineCheck";
	/**
	 * 同步校验后的返回信息接收地址
	 */
	String PAGE_SYNCFEEDBACK = "syncfeedback";
	/**
	 * 获取分支账号信息接口地址
	 */
	String PAGE_BRANCHINFO = "branchinfo";
	/**
	 * 获取在线分支用户地址
	 */
	String PAGE_BRANCHONLINE = "online";
	/**
	 * 分支用户管理地址
	 */
	String PAGE_BRANCHMANAGE = "branchManage";
	/**
	 * 用户管理地址
	 */
	String PAGE_USERMANAGE = "userManage";
	/**
	 * 同步用户数据接收地址
	 */
	String PAGE_SYNCUSERDATA = "syncUserData";
	/**
	 * 检查密码强度接口地址
	 */
	String PAGE_CHECKPASSWORD = "ckeckPassword";
	
	/**
	 * Like the other PAGE_ values, this is a bare page name with no slash and no extension.
	 */
	String PAGE_USERDATACHECK = "userDataCheck";
	
	
	/**
	 * 票据类型,应用票据
	 */
	String TICKETTYPE_AT = "AT";
	/**
	 * 票据类型,代理票据
	 */
	String TICKETTYPE_PGT = "PGT";
	/**
	 * 票据类型,应用代理票据
	 */
	String TICKETTYPE_PT = "PT";
	
	/**
	 * ZASReport's constructor recognises the AT, PGT, PT and SY ticket types but not TGT, LT or
	 * BT. A received map whose TicketType is one of those yields a report with a null ticket.
	 */
	String TICKETTYPE_TGT = "TGT";
	/**
	 * 票据类型,同步票据
	 */
	String TICKETTYPE_SYNC = "SY";
	/**
	 * 票据类型,加密登录参数
	 */
	String TICKETTYPE_LT = "LT";
	/**
	 * 票据类型,分支账号票据
	 */
	String TICKETTYPE_BT = "BT";
	/**
	 * 用户类型
	 */
	String USER_TYPE_USER = "ZAUser";
	/**
	 * 分支用户类型
	 */
	String USER_TYPE_BRANCH = "ZABranch";
	
	
	
	/**
	 * 数据编码识别符
	 */
	String CODE_USER_APPEND = "ZUP";
	
	/**
	 * 客户端配置文件名
	 */
	String APP_CONFIG_FILENAME = "zas_client.config";
}
