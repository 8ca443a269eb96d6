package com.obnotix.system.web;

/**
 * Servlet容器共享数据属性常量数据
 * 
 */
public class WebConstants {

	/** Servlet上下文变量名: 应用系统配置 */
	public static final String APPLICATION_CONFIG = "APP";

	/** Servlet上下文变量名: 搜索引擎优化属性读取 */
	public static final String APPLICATION_SEOCONFIG = "APPLICATION_SEOCONFIG";

	/** Servlet上下文变量名: URL白名单权限集合 */
	public static final String APPLICATION_PERMISSIONS_WHITELIST = "APPLICATION_PERMISSIONS_WHITELIST";

	/** Servlet上下文变量名: URL黑名单权限集合 */
	public static final String APPLICATION_PERMISSIONS_BLACKLIST = "APPLICATION_PERMISSIONS_BLACKLIST";

	/** Servlet上下文变量名: URL登录后才可以访问的权限集合 */
	public static final String APPLICATION_PERMISSIONS_SESSIONLIST = "APPLICATION_PERMISSIONS_SESSIONLIST";

	/** 用户登录类型，用于区分前台用户和后台管理用户 */
	public static final String SESSION_LOGGED_USER_TYPE = "SESSION_LOGGED_USER_TYPE";

    /** 用户登录存储对象 */
    public static final String SESSION_LOGGED_ON_USER = "SESSION_LOGGED_ON_USER";

	/** 系统RFID配置 */
	public static final String SESSION_RFID_CONFIG = "SESSION_RFID_CONFIG";

	/** HTTP请求后返回的路径，不要编码，直接重定向 */
	public static final String PARAMETER_RETURN_PATH = "redirect_url";

	/** 自动登录认证Cookie */
	public static final String COOKIE_NAME_AUTO_LOGIN = "COOKIE_AUTO_LOGIN_ITCASTBBS";

	/** HTTP请求属性: 登陆后请求原始地址(未经编码) */
	public static final String REQUEST_UNENCODED_RETURN_PATH = "REQUEST_UNENCODED_RETURN_PATH";

	/** HTTP请求属性: 登陆后重定向到本页面的地址(编码) */
	public static final String REQUEST_ENCODED_CURRENT_PATH = "REQUEST_ENCODED_CURRENT_PATH";

	/** HTTP请求属性: 登陆后请求原始地址(编码) */
	public static final String REQUEST_ENCODED_RETURN_PATH = "REQUEST_ENCODED_RETURN_PATH";

	/** HTTP请求属性：是否已经启用ExceptionAction进行异常跳转 */
	public static final String REQUEST_HAS_EXCEPTIONACTION = "REQUEST_HAS_EXCEPTIONACTION";

	/** 代码静态映射ID:数据字典实体表ID对应实体Map */
	public static final String APPLICATION_DATA_ITEM_INSTANCE = "APPLICATION_DATA_ITEM_INSTANCE_MAP";
}
