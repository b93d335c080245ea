/*
 * Builds redirects to the SSO server's login and logout pages and fetches Java-serialized user
 * info, menu trees and organization data from it over HTTP. Server URLs and the connect timeout
 * come from properties loaded once in the static block. A bundled file is read first, an optional
 * classpath file overrides its keys, and an optional client file may change the parameter
 * encoding. Fetch methods add the app id and ticket to the configured URL and pass it to
 * readObject, which returns null on any failure, so callers must check for null.
 */
package com.beltavia.sso.client.util;

import com.beltavia.sso.common.CookieHelper;
import com.beltavia.sso.common.MenuTree;
import com.beltavia.sso.common.UserInfo;
import com.beltavia.sso.common.ZipUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SSO 助手类 提供对webservice的提交调用串构建
 */
public abstract class SsoHelper {

	private static Log log = LogFactory.getLog(SsoHelper.class);
	// 编码
	public static final String DEFAULT_PARAM_ENCODING = "UTF-8";

	// 配置文件
	private static final String DEFAULT_SERVICE_CFG = "/com/beltavia/sso/server.properties";

	// 扩展配置 路径可根据实际修改
	private static final String EXT_SERVICE_CFG = "/sso-server.properties";
	private static final String EXT_CLIENT_CFG = "/sso-client.properties";

	private static String paramEncode = DEFAULT_PARAM_ENCODING;

	private static Properties props = new Properties();
	static {
		InputStream fi = null;
		try {
			fi = SsoHelper.class.getResourceAsStream(DEFAULT_SERVICE_CFG);
			props.load(fi);
		} catch (IOException e) {
			log.error(e);
		} finally {
			if (fi != null)
				try {
					fi.close();
				} catch (IOException e) {
					// ignore
				}
		}
		// Loads into the same props after the default file, so any key defined here replaces the
		// default's value; a missing file is skipped.
		try {
			fi = SsoHelper.class.getResourceAsStream(EXT_SERVICE_CFG);
			if (fi != null)
				props.load(fi);
		} catch (IOException e) {
			log.error(e);
		} finally {
			if (fi != null)
				try {
					fi.close();
				} catch (IOException e) {
					// ignore
				}
		}
		try {
			fi = SsoHelper.class.getResourceAsStream(EXT_CLIENT_CFG);
			if (fi != null) {
				Properties clientProps = new Properties();
				clientProps.load(fi);
				try {
					// A missing param.encode gives null, and an unknown name gives an illegal or
					// unsupported charset; each throws an IllegalArgumentException or a subclass
					// of it, which leaves UTF-8. The canonical name is stored, so gbk becomes GBK.
					Charset charset = Charset.forName(clientProps
							.getProperty("param.encode"));
					paramEncode = charset.name();
				} catch (IllegalArgumentException e) {
					// ignore
				}
			}
		} catch (IOException e) {
			log.error(e);
		} finally {
			if (fi != null)
				try {
					fi.close();
				} catch (IOException e) {
					// ignore
				}
		}
	}

	/**
	 * login and redirector to url after login. 登录成功后跳转上一个请求。
	 * 
	 * @param request
	 * @param response
	 * @param appId
	 */
	public static boolean loginAndRedirectCurrent(HttpServletRequest request,
			HttpServletResponse response, String appId) {
		String url = RequestHelper.getCurrentUrlWithParam(request);
		return loginAndRedirectGiveUrl(response, appId, url);
	}

	/**
	 * login and redirector to url after login 登录成功后跳转指定url。
	 * 
	 * @param response
	 * @param appId
	 * @param url
	 */
	public static boolean loginAndRedirectGiveUrl(HttpServletResponse response,
			String appId, String url) {
		String u = RequestHelper.addUrlParam(SsoHelper.getLoginUrl(), WebConst.PARAM_NAME_APP_ID,
				appId);
		if (url != null && !"".equals(url)) {
			// 目标url压缩后加上"U://"前缀传递
			url = "U://" + ZipUtils.gzip(url);
			u = RequestHelper.addUrlParam(u, WebConst.PARAM_NAME_REDIRECT_URL, url);
		}
		// Returns false only when sendRedirect throws IOException, which is logged.
		try {
			response.sendRedirect(u);
			return true;
		} catch (IOException e) {
			log.error(e);
		}
		return false;
	}

	/**
	 * node client logout
	 * 
	 * @param request
	 * @param response
	 * @param appId
	 * @param url
	 */
	public static boolean logoutAndRedirectGiverUrl(HttpServletRequest request,
			HttpServletResponse response, String appId, String url) {
		// 客户端登出
		SsoHelper.logoutClient(request, response);
		// 服务器端登出
		String u = RequestHelper.addUrlParam(SsoHelper.getLogoutUrl(), WebConst.PARAM_NAME_APP_ID,
				appId);
		if (url != null && !"".equals(url)) {
			// 目标url压缩后加上"U://"前缀传递
			url = "U://" + ZipUtils.gzip(url);
			u = RequestHelper.addUrlParam(u, WebConst.PARAM_NAME_REDIRECT_URL, url);
		}
		try {
			response.sendRedirect(u);
			return true;
		} catch (IOException e) {
			log.error(e);
		}
		return false;

	}

	/**
	 * node client logout
	 * 
	 * @param request
	 * @param response
	 */
	public static void logoutClient(HttpServletRequest request,
			HttpServletResponse response) {
		// 删除SESSION
		request.getSession().removeAttribute(WebConst.SESSION_NAME_USER_INFO);

		// 删除COOKIE
		CookieHelper.clearCookieByName(request, response,
				WebConst.COOKIE_NAME_CLIENT_TICKET);

	}

	/**
	 * 获得登录url
	 * 
	 * @return
	 */
	static String getLoginUrl() {
		// Joins root and path with no separator, so one of them must carry the slash; a missing
		// key puts the text null into the URL.
		return props.getProperty("server.root") + props.getProperty("server.login");
	}

	/**
	 * 获得登出url
	 * 
	 * @return
	 */
	static String getLogoutUrl() {
		return props.getProperty("server.root") + props.getProperty("server.logout");
	}

	/**
	 * 获取用户信息URL
	 * 
	 * @return
	 */
	static String getLoadUserInfoUrl() {
		return props.getProperty("server.root") + props.getProperty("server.loadUserInfo");
	}

	/**
	 * 获取此用户树结构URL 
	 * @return
	 */
	static String getUserAppMT() {
		return props.getProperty("server.root") + props.getProperty("server.userAppMenuTree");
	}
	
	/**
	 * 获取组织树url
	 * @return
	 */
    static String getUserOrgan() {
        return props.getProperty("server.root") + props.getProperty("server.userFrameTreeOrgan");
    }
	

	/**
	 * 获取链接超时
	 * 
	 * @return
	 */
	static int getConnectTimeout() {
		// Throws NumberFormatException when the key is missing or not numeric; because this is
		// called inside readObject's try, the fetch then returns null.
		return Integer
				.parseInt(props.getProperty("server.connectTimeout"));
	}

	/**
	 * 获取用户信息 服务端序列化数据
	 * 
	 * @param ticket
	 * @param appId
	 * @return
	 */
	public static UserInfo getUserInfo(String ticket, String appId) {
		String url = RequestHelper.addUrlParam(getLoadUserInfoUrl(), WebConst.PARAM_NAME_APP_ID,
				appId);
		url = RequestHelper.addUrlParam(url, WebConst.PARAM_NAME_TICKET, ticket);
		return (UserInfo) readObject(url);
	}
	
    @SuppressWarnings("unchecked")
    public static List<MenuTree> getUserAppMenuTree(String ticket,String appId){
    	String url = RequestHelper.addUrlParam(getUserAppMT(), WebConst.PARAM_NAME_APP_ID,appId);
    	url = RequestHelper.addUrlParam(url, WebConst.PARAM_NAME_TICKET, ticket);
        // The cast is unchecked: element types are not verified, only that the stream's classes
        // pass readObject's filter.
        return (List<MenuTree>) readObject(url);
    }
    

    public static String getFrameTreeOrgan(String ticket,String appId){
    	String url = RequestHelper.addUrlParam(getUserOrgan(), WebConst.PARAM_NAME_APP_ID,appId);
        url = RequestHelper.addUrlParam(url, WebConst.PARAM_NAME_TICKET, ticket);
        // Strings are written as their own stream record and never pass through resolveClass, so
        // they need no entry in the allowed list.
        return (String) readObject(url);
    }

	/**
	 * 读取远程服务.
	 * 
	 * @param url
	 * @return
	 */
	private static Object readObject(String url) {
		// 从服务器获取对象
		HttpURLConnection connection = null;
		ObjectInputStream in = null;
		try {
			URL getUrl = new URL(url);
			connection = (HttpURLConnection) getUrl.openConnection();
			connection.setConnectTimeout(getConnectTimeout());
			connection.connect();
			// 获取字节流
			try {
				// 反序列化
				in = new ObjectInputStream(connection.getInputStream()) {
					// 只接受服务端应答的类型: 用户、菜单树列表、组织(字符串), 拒绝其他类
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// super.resolveClass loads the class first, and the match is then exact
						// except for UserInfo, whose implementations such as User are accepted.
						// Number is listed because a Long or Integer stream also describes its
						// superclass Number, which reaches this method too; a HashMap, by
						// contrast, is refused.
						Class<?> c = super.resolveClass(desc);
						if (UserInfo.class.isAssignableFrom(c) || Arrays.<Class<?>>asList(MenuTree.class, ArrayList.class,
								Date.class, Number.class, Long.class, Integer.class).contains(c))
							return c;
						throw new InvalidClassException(desc.getName(), "不允许反序列化");
					}
				};
				// Any exception here, including InvalidClassException from the filter, is logged
				// and null is returned; the outer catch covers URL, connect and timeout errors.
				return in.readObject();
			} catch (Exception e) {
				log.error("返序列化UserInfo错误", e);
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			log.error("获取远程数据失败" + url, e);
			e.printStackTrace();
			return null;
		} finally {
			// Closes the stream before disconnecting; both steps run on every path, including the
			// returns above.
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 根据配置文件制定传参方式编码进行编码解码
	 * 
	 * @return
	 */
	public static String getClientParamEncode() {
		// UTF-8 unless sso-client.properties named a valid charset; the value is fixed once the
		// class is initialized.
		return paramEncode;
	}
}
