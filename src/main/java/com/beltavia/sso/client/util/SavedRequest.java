/*
 * Captures a request's URI and query string when it is built, so the same address can be rebuilt
 * later as a relative URL.
 */
package com.beltavia.sso.client.util;

import javax.servlet.http.HttpServletRequest;

/**
 * session中保存的请求信息
 */
public class SavedRequest {

	private String requestURI;
	private String queryString;

	public SavedRequest(HttpServletRequest request) {
		this.requestURI = request.getRequestURI();
		this.queryString = request.getQueryString();
	}

	/**
	 * Adds "?query" only for a non-empty query, so URI "/app/index.html" with query "x=1" gives
	 * "/app/index.html?x=1", and with no query just the URI.
	 */
	public String getRequestUrl() {
		StringBuilder sb = new StringBuilder(requestURI);
		if (queryString != null && !"".equals(queryString)) {
			sb.append("?").append(queryString);
		}
		return sb.toString();
	}
}
