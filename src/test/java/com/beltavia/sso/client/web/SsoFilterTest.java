package com.beltavia.sso.client.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beltavia.portal.sso.domain.User;
import com.beltavia.sso.client.util.RequestHelper;
import com.beltavia.sso.client.util.WebUtils;
import com.beltavia.sso.common.WebConst;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.StreamUtils;

public class SsoFilterTest {
	static final String ROOT = "http://localhost:8090/sso";
	static final String COOKIE = "BELTAVIA_SSO_C_TICKET";

	private SsoFilter filter;
	private MockHttpServletResponse response = new MockHttpServletResponse();
	private MockFilterChain chain = new MockFilterChain();

	@Before
	public void init() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("appId", "demo");
		config.addInitParameter("excludeRegex", "^/public/");
		filter = new SsoFilter();
		filter.init(config);
	}

	/** 请求/app下的path, query的参数同时作为请求参数 */
	static MockHttpServletRequest request(String method, String path, String query) {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/app" + path);
		request.setContextPath("/app");
		request.setServletPath(path);
		request.setQueryString(query);
		if (query != null) {
			for (String pair : query.split("&")) {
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

	static void assertCleared(MockHttpServletResponse response) {
		Cookie cookie = response.getCookie(COOKIE);
		assertEquals("", cookie.getValue());
		assertEquals(0, cookie.getMaxAge());
		assertEquals("/app", cookie.getPath());
	}

	@Test
	public void j1RedirectsToLoginAndSavesRequest() throws Exception {
		MockHttpServletRequest request = request("GET", "/index.html", "x=1&y=2");
		filter.doFilter(request, response, chain);
		assertEquals(302, response.getStatus());
		assertTrue(response.getRedirectedUrl().startsWith(ROOT + "/login?appId=demo&url=U%3A%2F%2F"));
		assertEquals("http://localhost/app/index.html?x=1&y=2", decodeUrl(response.getRedirectedUrl()));
		assertEquals("/app/index.html?x=1&y=2", WebUtils.getSavedRequest(request).getRequestUrl());
		assertNull(chain.getRequest());
	}

	@Test
	public void j6LogoutRemovesUserAndCookie() throws Exception {
		MockHttpServletRequest request = request("GET", "/sso-client-logout", null);
		request.getSession().setAttribute(WebConst.SESSION_NAME_USER_INFO, new User("u1", "U1", null, null));
		request.setCookies(new Cookie(COOKIE, "t1"));
		filter.doFilter(request, response, chain);
		assertNull(request.getSession().getAttribute(WebConst.SESSION_NAME_USER_INFO));
		assertCleared(response);
		assertEquals("已从应用demo退出登录", response.getContentAsString());
		assertNull(chain.getRequest());
	}

	@Test
	public void j7ExcludedUrlPasses() throws Exception {
		filter.doFilter(request("GET", "/public/a.html", null), response, chain);
		assertNotNull(chain.getRequest());
		assertNull(response.getRedirectedUrl());
	}

	@Test
	public void j8AppIdRequired() throws Exception {
		try {
			new SsoFilter().init(new MockFilterConfig());
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("初始化参数appId必须指定", e.getMessage());
		}
	}

	@Test
	public void urlParamRules() {
		assertEquals("/a?BELTAVIA_SSO_TICKETX=1&y=2",
				RequestHelper.removeUrlParam("/a?BELTAVIA_SSO_TICKETX=1&BELTAVIA_SSO_TICKET=t&y=2", WebConst.PARAM_NAME_TICKET));
		assertEquals("/a?y=2&url=U%3A%2F%2F", RequestHelper.addUrlParam("/a?url=old&y=2", "url", "U://"));
	}
}
