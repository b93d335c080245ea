package com.beltavia.sso.client.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beltavia.portal.sso.domain.User;
import com.beltavia.sso.client.util.RequestHelper;
import com.beltavia.sso.client.util.SsoHelper;
import com.beltavia.sso.client.util.WebUtils;
import com.beltavia.sso.common.MenuTree;
import com.beltavia.sso.common.WebConst;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.StreamUtils;

public class SsoFilterTest {
	/** 与测试资源sso-server.properties一致 */
	static final String ROOT = "http://localhost:38090/sso";
	/**
	 * Name of the ticket cookie that the filter sets and clears; assertCleared checks cookies
	 * against it.
	 */
	static final String COOKIE = "BELTAVIA_SSO_C_TICKET";

	/**
	 * Static because it is created and stopped in the static class-level hooks and shared by all
	 * tests.
	 */
	private static HttpServer server;

	private SsoFilter filter;
	/**
	 * JUnit makes a new instance for each test, so response and chain start empty.
	 * chain.getRequest() stays null unless the filter passed the request on.
	 */
	private MockHttpServletResponse response = new MockHttpServletResponse();
	private MockFilterChain chain = new MockFilterChain();

	/** 测试用SSO服务: 只认识票据T1, 票据T2回答一个Map, 其余票据回答null */
	@BeforeClass
	public static void startServer() throws IOException {
		// The port must match ROOT; backlog 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 38090), 0);
		server.createContext("/sso/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Object answer = null;
			// endsWith means the ticket must be the last query parameter for the server to
			// recognise it. Any other request gets a null answer.
			if (exchange.getRequestURI().getQuery().endsWith("BELTAVIA_SSO_TICKET=T1")) {
				MenuTree menu = new MenuTree();
				menu.setName("menu");
				List<MenuTree> menus = new ArrayList<MenuTree>();
				menus.add(menu);
				// Ticket T1 answers three endpoints: loadUserInfo gives user u1, userAppMenuTree
				// gives a one-item menu list, and any other path gives the string "organ".
				answer = path.endsWith("/loadUserInfo") ? new User("u1", "U1", null, null)
						: path.endsWith("/userAppMenuTree") ? menus : "organ";
			} else if (exchange.getRequestURI().getQuery().endsWith("BELTAVIA_SSO_TICKET=T2")) {
				// An empty HashMap stands for an answer type the filter refuses to deserialize, as
				// the rejected-ticket test expects.
				answer = new HashMap<String, String>();
			}
			// Length 0 selects chunked encoding, so the object can be streamed without knowing its
			// size. Closing the ObjectOutputStream ends the body.
			exchange.sendResponseHeaders(200, 0);
			try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
				out.writeObject(answer);
			}
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void init() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("appId", "demo");
		// The pattern is matched against the path inside the application, since the full request
		// URI starts with /app.
		config.addInitParameter("excludeRegex", "^/public/");
		filter = new SsoFilter();
		filter.init(config);
	}

	/** 请求/app下的path, query的参数同时作为请求参数 */
	static MockHttpServletRequest request(String method, String path, String query) {
		// The request URI includes the context path and the servlet path excludes it, as a
		// container would set them.
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/app" + path);
		request.setContextPath("/app");
		request.setServletPath(path);
		request.setQueryString(query);
		if (query != null) {
			for (String pair : query.split("&")) {
				// Limit 2 keeps any '=' inside the value. Every pair must contain '=', because
				// kv[1] is read unconditionally.
				String[] kv = pair.split("=", 2);
				request.addParameter(kv[0], kv[1]);
			}
		}
		return request;
	}

	/** 重定向地址中url参数: 去掉U://, Base64解码, gunzip */
	static String decodeUrl(String location) throws Exception {
		String url = URLDecoder.decode(location.substring(location.indexOf("&url=") + 5), "UTF-8");
		assertTrue(url, url.startsWith("U://"));
		return StreamUtils.copyToString(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(url.substring(4)))),
				StandardCharsets.UTF_8);
	}

	/** 最后一个同名cookie是浏览器最终保留的 */
	static void assertCleared(MockHttpServletResponse response) {
		Cookie[] cookies = response.getCookies();
		// An empty cookie array throws here, which fails the calling test.
		Cookie cookie = cookies[cookies.length - 1];
		assertEquals(COOKIE, cookie.getName());
		assertEquals("", cookie.getValue());
		assertEquals(0, cookie.getMaxAge());
		// Path /app is the context path CookieHelper derives, so the deletion targets the cookie
		// set earlier.
		assertEquals("/app", cookie.getPath());
	}

	@Test
	public void redirectsToLoginAndSavesRequest() throws Exception {
		MockHttpServletRequest request = request("GET", "/index.html", "x=1&y=2");
		filter.doFilter(request, response, chain);
		assertEquals(302, response.getStatus());
		assertTrue(response.getRedirectedUrl().startsWith(ROOT + "/login?appId=demo&url=U%3A%2F%2F"));
		// The login target is absolute, with the mock request's default host localhost. The saved
		// request below keeps only URI and query.
		assertEquals("http://localhost/app/index.html?x=1&y=2", decodeUrl(response.getRedirectedUrl()));
		assertEquals("/app/index.html?x=1&y=2", WebUtils.getSavedRequest(request).getRequestUrl());
		// A null chain request shows the filter stopped the request rather than passing it on.
		assertNull(chain.getRequest());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ticketSignsInAndReturnsToSavedRequest() throws Exception {
		MockHttpServletRequest first = request("GET", "/index.html", "x=1");
		// This first request saves /index.html?x=1 in the session. The next request reuses that
		// session and brings ticket T1.
		filter.doFilter(first, new MockHttpServletResponse(), chain);
		String sessionId = first.getSession().getId();
		MockHttpServletRequest request = request("GET", "/index.html", "x=1&BELTAVIA_SSO_TICKET=T1");
		request.setSession(first.getSession());
		filter.doFilter(request, response, chain);
		assertEquals("T1", response.getCookie(COOKIE).getValue());
		HttpSession session = request.getSession();
		assertEquals("u1", session.getAttribute(WebConst.SESSION_NAME_USER_INFO).toString());
		assertNotEquals("登录后session id须更换", sessionId, session.getId());
		assertEquals("menu", ((List<MenuTree>) session.getAttribute(WebConst.USER_APP_MENU_TREE)).get(0).getName());
		assertEquals("organ", session.getAttribute(WebConst.FRAME_TREE_ORGAN));
		// The user is sent to the saved URL, not the current one, and the saved request is then
		// removed.
		assertEquals("/app/index.html?x=1", response.getRedirectedUrl());
		assertNull(WebUtils.getSavedRequest(request));

		// 没有保存的请求: 跳转当前url去掉票据
		request = request("GET", "/index.html", "BELTAVIA_SSO_TICKET=T1&x=2");
		response = new MockHttpServletResponse();
		filter.doFilter(request, response, chain);
		assertEquals("/app/index.html?x=2", response.getRedirectedUrl());
		// Even after a successful sign-in, a ticket request ends with a redirect and never reaches
		// the chain.
		assertNull(chain.getRequest());
	}

	@Test
	public void ticketCookieSignsInNewSession() throws Exception {
		MockHttpServletRequest request = request("GET", "/index.html", null);
		// With no ticket parameter, the cookie alone signs the user into a new session. The
		// request then passes through without a redirect.
		request.setCookies(new Cookie(COOKIE, "T1"));
		filter.doFilter(request, response, chain);
		assertEquals("u1", request.getSession().getAttribute(WebConst.SESSION_NAME_USER_INFO).toString());
		assertNotNull(chain.getRequest());
	}

	@Test
	public void rejectedTicketClearsCookieAndLogsInAgain() throws Exception {
		// The test server does not know "stale" and answers null, so the filter treats the user as
		// unknown.
		filter.doFilter(request("GET", "/index.html", "x=1&BELTAVIA_SSO_TICKET=stale"), response, chain);
		assertCleared(response);
		assertTrue(response.getRedirectedUrl().startsWith(ROOT + "/login?appId=demo&url="));
		// The return URL keeps x=1 but no longer carries the rejected ticket.
		assertEquals("http://localhost/app/index.html?x=1", decodeUrl(response.getRedirectedUrl()));
		assertNull(chain.getRequest());

		// 服务端应答了不允许反序列化的类型: 同样当作无此用户
		response = new MockHttpServletResponse();
		filter.doFilter(request("GET", "/index.html", "BELTAVIA_SSO_TICKET=T2"), response, chain);
		assertCleared(response);
		assertTrue(response.getRedirectedUrl().startsWith(ROOT + "/login?appId=demo&url="));
		assertNull(chain.getRequest());
	}

	@Test
	public void logoutRemovesUserAndCookie() throws Exception {
		// The filter handles this path itself, answering with a text message instead of a
		// redirect.
		MockHttpServletRequest request = request("GET", "/sso-client-logout", null);
		request.getSession().setAttribute(WebConst.SESSION_NAME_USER_INFO, new User("u1", "U1", null, null));
		request.setCookies(new Cookie(COOKIE, "t1"));
		filter.doFilter(request, response, chain);
		assertNull(request.getSession().getAttribute(WebConst.SESSION_NAME_USER_INFO));
		assertCleared(response);
		// The message names the configured appId.
		assertEquals("已从应用demo退出登录", response.getContentAsString());
		assertNull(chain.getRequest());
	}

	@Test
	public void singleSignOut() throws Exception {
		MockHttpServletRequest request = request("GET", "/index.html", null);
		request.getSession().setAttribute(WebConst.SESSION_NAME_USER_INFO, new User("u1", "U1", null, null));
		// Calls SsoHelper directly, without the filter. It ends the local sign-in and sends the
		// browser to the server's logout, with the return URL wrapped like the login one.
		SsoHelper.logoutAndRedirectGiverUrl(request, response, "demo", "http://localhost/app/");
		assertNull(request.getSession().getAttribute(WebConst.SESSION_NAME_USER_INFO));
		assertCleared(response);
		assertTrue(response.getRedirectedUrl().startsWith(ROOT + "/logout?appId=demo&url=U%3A%2F%2F"));
		assertEquals("http://localhost/app/", decodeUrl(response.getRedirectedUrl()));
	}

	/** 测试资源sso-client.properties: param.encode=GBK */
	@Test
	public void postParamsGoToLoginInParamEncode() throws Exception {
		MockHttpServletRequest request = request("POST", "/form", null);
		request.addParameter("name", "中文");
		filter.doFilter(request, response, chain);
		// %D6%D0%CE%C4 is the GBK percent-encoding of 中文. POST parameters are appended as a query
		// in that encoding before the whole URL is gzipped.
		assertEquals("http://localhost/app/form?name=%D6%D0%CE%C4", decodeUrl(response.getRedirectedUrl()));
	}

	@Test
	public void excludedUrlPasses() throws Exception {
		filter.doFilter(request("GET", "/public/a.html", null), response, chain);
		assertNotNull(chain.getRequest());
		// Excluded paths go straight to the chain, with no redirect and no ticket check.
		assertNull(response.getRedirectedUrl());
	}

	@Test
	public void appIdRequired() throws Exception {
		try {
			// A config without appId must fail in init, before any request is served.
			new SsoFilter().init(new MockFilterConfig());
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("初始化参数appId必须指定", e.getMessage());
		}
	}

	@Test
	public void urlParamRules() {
		// Only the exact name is removed, so BELTAVIA_SSO_TICKETX survives and matching is not by
		// prefix.
		assertEquals("/a?BELTAVIA_SSO_TICKETX=1&y=2",
				RequestHelper.removeUrlParam("/a?BELTAVIA_SSO_TICKETX=1&BELTAVIA_SSO_TICKET=t&y=2", WebConst.PARAM_NAME_TICKET));
		// An existing url parameter is dropped and the new one is appended last, URL-encoded.
		assertEquals("/a?y=2&url=U%3A%2F%2F", RequestHelper.addUrlParam("/a?url=old&y=2", "url", "U://"));
	}
}
