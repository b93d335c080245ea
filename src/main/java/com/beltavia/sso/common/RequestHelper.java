/*
 * Static helpers that edit a URL's query string by parameter name; adding a parameter first
 * removes every existing pair of that name.
 */
package com.beltavia.sso.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class RequestHelper {

	public static String addUrlParam(String url, String name, String value) {
		url = removeUrlParam(url, name);
		StringBuffer sb = new StringBuffer(url);
		if (url.contains("?")) {
			sb.append("&");
		} else {
			sb.append("?");
		}
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		sb.append(name).append("=").append(value);
		return sb.toString();
	}

	public static String removeUrlParam(String url, String name) {
		int i = url.indexOf('?');
		if (0 > i)
			return url;
		StringBuilder nu = new StringBuilder();
		for (String key : url.substring(++i).split("&")) {
			// A pair matches only when the name is followed directly by '=', so removing t drops
			// t=1 but keeps tab=2 and a bare t.
			if (key.startsWith(name) && name.length() < key.length() && key.charAt(name.length()) == '=')
				continue;
			nu.append('&').append(key);
		}
		// Here i is past the '?', so removing t from /p?t=1 yields /p? with the mark kept.
		if (nu.length() == 0)
			return url.substring(0, i);
		return url.substring(0, i) + nu.substring(1);
	}
}
