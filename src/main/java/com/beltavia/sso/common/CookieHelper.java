/*
 * Reads and writes cookies scoped to the web application's context path. Both public writers go
 * through the private addCookie, which fixes the path and the lifetime, so clearing a cookie
 * targets the same path that set it.
 */
package com.beltavia.sso.common;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class CookieHelper {

	public static void addCookie(HttpServletRequest request, HttpServletResponse response, String name, String value) {
		// Max age -1 makes a session cookie, which the browser drops when it closes.
		addCookie(request, response, name, value, -1);
	}

	public static void clearCookieByName(HttpServletRequest request, HttpServletResponse response, String name) {
		// An empty value with max age 0 tells the browser to delete the cookie. This works only
		// because the path is derived the same way as when the cookie was set.
		addCookie(request, response, name, "", 0);
	}

	public static Cookie getCookieByName(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		// getCookies gives null when the request carries no cookies at all.
		if (cookies == null)
			return null;
		for (Cookie cookie : cookies) {
			if (name.equals(cookie.getName()))
				return cookie;
		}
		return null;
	}

	private static void addCookie(HttpServletRequest request, HttpServletResponse response, String name, String value,
			int maxAge) {
		Cookie cookie = new Cookie(name, value);
		String cp = request.getContextPath();
		// A null or empty context path, as for an application deployed at the root, maps to "/" so
		// the cookie covers the whole site.
		cookie.setPath(cp == null || "".equals(cp) ? "/" : cp);
		cookie.setMaxAge(maxAge);
		response.addCookie(cookie);
	}
}
