/*
 * Constant names for request parameters, session attribute keys and the default client logout
 * path, so that code writing and reading them agrees on one spelling.
 */
package com.beltavia.sso.common;

public interface WebConst {

	/** 应用唯一标识 */
	public static final String PARAM_NAME_APP_ID = "appId";
	
	/** 要跳转到的页面URL */
	public static final String PARAM_NAME_REDIRECT_URL = "url";

	/** TICKET参数名称 */
	public static final String PARAM_NAME_TICKET = "BELTAVIA_SSO_TICKET";
	
	public static final String DEFAULT_CLIENT_LOGOUT_URL = "/sso-client-logout";
	
	public static final String SESSION_NAME_USER_INFO = "BELTAVIA_SSO_USER_INFO";
	
	public static final String USER_APP_MENU_TREE = "USER_APP_MENU_TREE";
	public static final String FRAME_TREE_ORGAN = "FRAME_TREE_ORGAN";
	
}
