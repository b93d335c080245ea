package com.beltavia.sso.client.util;

/**
 * Adds the cookie name for the client ticket, which logoutClient clears.
 */
public interface WebConst extends com.beltavia.sso.common.WebConst{
	
	/** client token id */
	public static final String COOKIE_NAME_CLIENT_TICKET = "BELTAVIA_SSO_C_TICKET";
}
