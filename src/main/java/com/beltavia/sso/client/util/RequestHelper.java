/*
 * Rebuilds the current request's URL with its parameters and extracts a servlet path, for use as
 * SSO redirect targets. getCurrentUrlWithParam takes the raw query string for GET. For other
 * methods it rebuilds one from the parameter map through getPostQueryString, which encodes names
 * and values with SsoHelper's configured charset.
 */
package com.beltavia.sso.client.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public abstract class RequestHelper extends
		com.beltavia.sso.common.RequestHelper {

	/**
	 * 有参getCurrentUrl 针对GET/POST请求获取当前带参数url
	 * 
	 * @param request
	 * @return currentUrl
	 */
	public static String getCurrentUrlWithParam(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder(request.getRequestURL());
		if ("GET".equals(request.getMethod())) {
			String qs = request.getQueryString();
			if (qs != null && !"".equals(qs)) {
				sb.append("?").append(qs);
			}
		} else {
			// Non-GET parameters are turned into a query string; for example, a=[1,2] and b=[x y]
			// give a=1&a=2&b=x+y.
			String qs = getPostQueryString(request);
			if (qs != null && !"".equals(qs)) {
				sb.append("?").append(qs);
			}
		}
		return sb.toString();
	}

	/**
	 * 获取ServletPath 用过滤器方式获取到的path不准确
	 * 
	 * @param request
	 * @return servletPath
	 */
	public static String getServletPath(HttpServletRequest request) {
		String path = request.getServletPath();
		String uri = request.getRequestURI();
		if (uri != null && path != null) {
			// When the URI carries extra text after the path, such as a ;jsessionid suffix, the
			// path is widened to run from its first match to the end of the URI.
			if (!uri.endsWith(path)) {
				int pos = uri.indexOf(path);
				if (pos > -1) {
					path = uri.substring(pos);
				}
			}
		}
		if (path == null || "".equals(path)) {
			String cp = request.getContextPath();
			path = uri.substring(cp.equals("/") ? 0 : cp.length());
		}
		return path;
	}
	
	/**
	 * POST 方式提交的二取请求参数拼接
	 * 对name value进行编码
	 * @param request
	 * @return param
	 */
	public static String getPostQueryString(HttpServletRequest request) {
		Enumeration<String> names = request.getParameterNames();
		if (names == null || !names.hasMoreElements()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			String[] values = request.getParameterValues(name);
			if (values != null && values.length > 0) {
				for (String value : values) {
					sb.append('&').append(urlEncode(name)).append('=')
							.append(urlEncode(value));
				}
			}
		}
		if (sb.length() > 0) {
			// Drops the leading '&' added before the first pair.
			return sb.substring(1);
		}
		return null;
	}

	private static String urlEncode(String input) {
		try {
			return URLEncoder.encode(input, SsoHelper.getClientParamEncode());
		} catch (UnsupportedEncodingException e) {
			return input;
		}
	}

}
