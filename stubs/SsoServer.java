/*
 * A stand-in for the Beltavia SSO server, which is not part of this project: just enough of it for the client
 * filter to sign a user in and out. It keeps its tickets in memory, checks no password and has no sign-on
 * session of its own. Run it after `mvn -B compile`:
 *
 *     java -cp target/classes stubs/SsoServer.java
 *
 * It listens on the loopback address, port 8090, under /sso: the addresses in server.properties.
 */

import com.beltavia.portal.sso.domain.User;
import com.beltavia.sso.common.MenuTree;
import com.beltavia.sso.common.RequestHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class SsoServer {

	/** ticket -> userId */
	private static final Map<String, String> TICKETS = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8090), 0);
		server.createContext("/sso/", SsoServer::handle);
		server.start();
		System.out.println("SSO server stand-in on http://localhost:8090/sso");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath().substring("/sso".length());
		String userId = TICKETS.get(String.valueOf(params.get("BELTAVIA_SSO_TICKET")));
		if ("/login".equals(path)) {
			if (params.get("userId") == null) {
				send(exchange, 200, "text/html;charset=UTF-8", ("<html><body><form method=\"get\" action=\"/sso/login\">"
						+ "User id: <input name=\"userId\"><input type=\"hidden\" name=\"appId\" value=\""
						+ params.get("appId") + "\"><input type=\"hidden\" name=\"url\" value=\"" + params.get("url")
						+ "\"><input type=\"submit\" value=\"Sign in\"></form></body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			String ticket = UUID.randomUUID().toString();
			TICKETS.put(ticket, params.get("userId"));
			redirect(exchange, RequestHelper.addUrlParam(unzip(params.get("url")), "BELTAVIA_SSO_TICKET", ticket));
		} else if ("/logout".equals(path)) {
			redirect(exchange, unzip(params.get("url")));
		} else if ("/loadUserInfo".equals(path)) {
			sendObject(exchange, userId == null ? null : new User(userId, userId, userId + "@example.com", null));
		} else if ("/userAppMenuTree".equals(path)) {
			MenuTree menu = new MenuTree();
			menu.setName(params.get("appId") + " home");
			menu.setUrl("/index.html");
			ArrayList<MenuTree> menus = new ArrayList<MenuTree>();
			menus.add(menu);
			sendObject(exchange, userId == null ? null : menus);
		} else if ("/userFrameTreeOrgan".equals(path)) {
			sendObject(exchange, userId == null ? null : "organ of " + userId);
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return params;
	}

	/** "U://" + Base64(gzip(UTF-8 url)), as the client sends it */
	private static String unzip(String url) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(url.substring(4))))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void redirect(HttpExchange exchange, String url) throws IOException {
		exchange.getResponseHeaders().set("Location", url);
		send(exchange, 302, "text/plain", new byte[0]);
	}

	private static void sendObject(HttpExchange exchange, Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		send(exchange, 200, "application/x-java-serialized-object", bytes.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
