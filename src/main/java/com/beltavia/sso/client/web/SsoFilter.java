/*
 * Servlet filter that sends every request not matched by the exclusion regex through single
 * sign-on. A session counts as logged in once it holds the user info attribute. Until then, a
 * ticket from a cookie or from the request parameter is resolved to a user, and the menu list and
 * organ id are cached in the session next to it. The filter answers the logout path itself without
 * calling the chain, and subclasses hook in through doInit, doLogin and doLogout.
 */
package com.beltavia.sso.client.web;

import com.beltavia.sso.client.util.RequestHelper;
import com.beltavia.sso.client.util.SsoHelper;
import com.beltavia.sso.client.util.WebConst;
import com.beltavia.sso.client.util.WebUtils;
import com.beltavia.sso.common.CookieHelper;
import com.beltavia.sso.common.MenuTree;
import com.beltavia.sso.common.UserInfo;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SsoFilter implements Filter {
	private String appId;
	/**
	 * Compared for exact equality with the servlet path; an empty init parameter keeps this
	 * default.
	 */
	private String logoutUri = WebConst.DEFAULT_CLIENT_LOGOUT_URL;
	private Pattern excludePattern = null;

	public final void init(FilterConfig filterConfig) throws ServletException {
		// A missing or empty appId throws IllegalArgumentException, so the filter fails to start.
		this.appId = getAndAssertInitParameter(filterConfig, "appId");
		
		String logoutUri = filterConfig.getInitParameter("logoutUri");
		if (!isEmpty(logoutUri)) {
			this.logoutUri = logoutUri;
		}
		
		String excludeRegex = filterConfig.getInitParameter("excludeRegex");
		// A blank regex counts as absent, and an invalid one makes Pattern.compile throw so that
		// init fails.
		if (!isTrimEmpty(excludeRegex)) {
			excludePattern = Pattern.compile(excludeRegex.trim());
		}
		
		// Runs last, so subclasses see appId, logoutUri and excludePattern already set.
		doInit(filterConfig);
	}

	public final void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		String curUrl = RequestHelper.getServletPath(request);
		// Checked before the logout test, so a pattern that matches the logout path turns logout
		// off.
		if (isExcludeUrl(curUrl)) {
			chain.doFilter(req, resp);
			return;
		}

		if (logoutUri.equals(curUrl)) {
			SsoHelper.logoutClient(request, response);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write("已从应用" + appId + "退出登录");
			doLogout(request, response);
			return;
		}
		// Creates a session when none exists.
		HttpSession session = request.getSession();
		if (session.getAttribute(WebConst.SESSION_NAME_USER_INFO) == null) {
			// The cookie ticket is used first, and the parameter is read only when the cookie
			// ticket is absent or empty.
			String ticket = getCookieTicket(request);
			if (isEmpty(ticket)) {
				ticket = request.getParameter(WebConst.PARAM_NAME_TICKET);
				if (isEmpty(ticket)) {
					WebUtils.saveRequest(request);
					SsoHelper.loginAndRedirectCurrent(request, response, appId);
					return;
				}
				// Storing the parameter ticket as a cookie lets a later new session log in without
				// the parameter.
				CookieHelper.addCookie(request, response, WebConst.COOKIE_NAME_CLIENT_TICKET, ticket);
			}
			UserInfo userInfo = SsoHelper.getUserInfo(ticket, appId);
			// A ticket that resolves to no user is removed from the cookie and from the return
			// URL, so login does not loop on it.
			if (userInfo == null) {
				CookieHelper.clearCookieByName(request, response, WebConst.COOKIE_NAME_CLIENT_TICKET);
				String url = RequestHelper.getCurrentUrlWithParam(request);
				if (url != null && request.getParameter(WebConst.PARAM_NAME_TICKET) != null) {
					url = RequestHelper.removeUrlParam(url, WebConst.PARAM_NAME_TICKET);
				}
				SsoHelper.loginAndRedirectGiveUrl(response, appId, url);
				return;
			}
			List<MenuTree> mtList = (List<MenuTree>)session.getAttribute(WebConst.USER_APP_MENU_TREE);
			if(mtList == null){
				mtList = SsoHelper.getUserAppMenuTree(ticket, appId);
				session.setAttribute(WebConst.USER_APP_MENU_TREE, mtList);
			}
			
			String id = (String)session.getAttribute(WebConst.FRAME_TREE_ORGAN);
			if(isEmpty(id)){
				id = SsoHelper.getFrameTreeOrgan(ticket, appId);
				session.setAttribute(WebConst.FRAME_TREE_ORGAN, id);
			}
			
			// 登录后更换session id, 防止会话固定
			request.changeSessionId();
			// Set last, because while this attribute exists every later request skips the whole
			// block.
			session.setAttribute(WebConst.SESSION_NAME_USER_INFO, userInfo);
			doLogin(request, response);
			// A GET that arrived with the ticket parameter is redirected once so the ticket leaves
			// the address; url is the path plus the query string with that parameter removed.
			if ("GET".equals(request.getMethod()) && request.getParameter(WebConst.PARAM_NAME_TICKET) != null) {
				String qs = request.getQueryString();
				String url = curUrl;
				if (!isEmpty(qs))
					url = RequestHelper.removeUrlParam(curUrl + "?" + qs, WebConst.PARAM_NAME_TICKET);
				WebUtils.redirectToSavedRequest(request, response, url);
				return;
			}
		}
		// The private overload returns true, so the chain always continues here.
		if (doFilter(req, resp))
			chain.doFilter(req, resp);
	}

	protected void doLogout(HttpServletRequest request, HttpServletResponse response) {
	}

	protected void doLogin(HttpServletRequest request, HttpServletResponse response) {
	}

	protected void doInit(FilterConfig filterConfig) {
	}

	private boolean doFilter(ServletRequest req, ServletResponse resp) {
		return true;
	}

	public void destroy() {
	}

	private String getCookieTicket(HttpServletRequest request) {
		Cookie cookie = CookieHelper.getCookieByName(request, WebConst.COOKIE_NAME_CLIENT_TICKET);
		if (cookie != null)
			return cookie.getValue();
		return null;
	}

	private boolean isEmpty(String value) {
		if (value == null || "".equals(value))
			return true;
		return false;
	}

	private boolean isTrimEmpty(String value) {
		if (value == null || "".equals(value.trim()))
			return true;
		return false;
	}

	private String getAndAssertInitParameter(FilterConfig filterConfig, String name) {
		String value = filterConfig.getInitParameter(name);
		if (isEmpty(value)) {
			throw new IllegalArgumentException("初始化参数" + name + "必须指定");
		}
		return value;
	}

	private boolean isExcludeUrl(String url) {
		if(excludePattern==null)return false;
		// find matches anywhere in the path, so the regex \.css$ excludes /a/b.css and admin
		// excludes /x/admin/y.
		return excludePattern.matcher(url).find();
	}
	
}
