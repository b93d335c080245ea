package com.beltavia.sso.client.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Web工具类
 */
public class WebUtils {

	/**
	 * session中保存请求信息的键
	 */
	public static final String SAVED_REQUEST_KEY = "BELTAVIA_SSO_SavedRequest";

	/**
	 * 将当前请求的信息保存到session中。 使用场合：用户在页面停留太久（或其它原因），在session中的凭据已经失效
	 * 
	 * @param request
	 */
	public static void saveRequest(HttpServletRequest request) {
		// getSession() creates a session when none exists, so the save always has somewhere to go.
		HttpSession session = request.getSession();
		// create a new saved request:
		SavedRequest savedRequest = new SavedRequest(request);
		// set it as a session attribute
		session.setAttribute(SAVED_REQUEST_KEY, savedRequest);
	}

	/**
	 * 获取请求信息
	 * 
	 * @param request
	 * @return
	 */
	public static SavedRequest getSavedRequest(HttpServletRequest request) {
		SavedRequest savedRequest = null;
		// retrieve the session attribute
		HttpSession session = request.getSession(false);
		if (session != null) {
			savedRequest = (SavedRequest) session.getAttribute(SAVED_REQUEST_KEY);
		}
		return savedRequest;
	}

	/**
	 * 获取保存的请求信息，并清除它
	 * 
	 * @param request
	 * @return
	 */
	public static SavedRequest getAndClearSavedRequest(HttpServletRequest request) {
		SavedRequest savedRequest = getSavedRequest(request);
		if (savedRequest != null) {
			// A saved request was found, so a session already exists here.
			HttpSession session = request.getSession();
			session.removeAttribute(SAVED_REQUEST_KEY);
		}
		return savedRequest;
	}

	/**
	 * Redirects to the URL retrieved from {@link #getAndClearSavedRequest(HttpServletRequest)} if defined,
	 * otherwise redirects to the specified {@code fallbackUrl}. This is often used after a user
	 * logs in successfully to redirect the user back to the URL they were initially trying to access
	 * (which was saved via {@link #saveRequest(HttpServletRequest)}.  The {@code fallbackUrl} is used in
	 * case there is no previous saved URL.
	 * <p/>
	 * <p>If you do not redirect to
	 * the previous request during a successful authentication attempt, this functionality can
	 * be safely ignored.
	 *
	 * @param request     the current HTTP request
	 * @param response    the current HTTP response
	 * @param fallbackUrl the url to redirect to if the SavedRequest is null.
	 * @throws IOException if there is an error redirecting
	 */
	public static void redirectToSavedRequest(HttpServletRequest request,
			HttpServletResponse response, String fallbackUrl)
			throws IOException {
		String successUrl = null;
		// Only the fallback URL is treated as context-relative; a saved URL is used as stored.
		boolean contextRelative = true;
		// Cleared before redirecting, so a saved request is used only once.
		SavedRequest savedRequest = getAndClearSavedRequest(request);
		if (savedRequest != null) {
			successUrl = savedRequest.getRequestUrl();
			contextRelative = false;
		}

		if (successUrl == null) {
			successUrl = fallbackUrl;
		}

		if (successUrl == null) {
			throw new IllegalStateException("Success URL not available via saved request or via the "
							+ "successUrlFallback method parameter. One of these must be non-null for "
							+ "issueSuccessRedirect() to work.");
		}
		
		// A root-relative fallback gets the context path, e.g. context /shop and fallback /home
		// give /shop/home.
		if (contextRelative && successUrl.startsWith("/")) {
			String cp = request.getContextPath();
			if (!"/".equals(cp))
				successUrl = request.getContextPath() + successUrl;
		}

		// encodeRedirectURL may add the session id when cookies are not in use.
		response.sendRedirect(response.encodeRedirectURL(successUrl));
	}
}
