// Stand-in for the app's PHP backend (getUser.php, addUser.php, recovery.php under /android/),
// which can't be had. Users are kept in memory; passwords and security answers are stored as the
// SHA-256 hex the app sends. It answers for any host, so the app reaches it as its HTTP proxy.
// Run: java stubs/BackendStub.java [port]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class BackendStub {

	private static class User {
		int id;
		String passw, mail, question;
	}

	private final Map<String, User> users = new HashMap<>();

	public static HttpServer start(int port) throws IOException {
		BackendStub backend = new BackendStub();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/android/getUser.php", ex -> backend.answer(ex, backend::getUser));
		server.createContext("/android/addUser.php", ex -> backend.answer(ex, backend::addUser));
		server.createContext("/android/recovery.php", ex -> backend.answer(ex, backend::recovery));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in on port " + server.getAddress().getPort());
	}

	private synchronized void answer(HttpExchange ex, Function<Map<String, String>, String> script) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && !kv[1].isEmpty()) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		byte[] out = script.apply(form).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String success(int code) {
		return "{\"success\":" + code + "}";
	}

	private static boolean complete(Map<String, String> form, String... fields) {
		for (String field : fields) {
			if (!form.containsKey(field)) {
				return false;
			}
		}
		return true;
	}

	private String getUser(Map<String, String> form) {
		if (!complete(form, "user", "passw")) {
			return success(0);
		}
		User user = users.get(form.get("user"));
		if (user == null) {
			return success(2);
		}
		if (!user.passw.equals(form.get("passw"))) {
			return success(3);
		}
		return "{\"success\":1,\"id\":" + user.id + "}";
	}

	private String addUser(Map<String, String> form) {
		if (!complete(form, "user", "passw", "mail", "city", "question")) {
			return success(0);
		}
		if (users.containsKey(form.get("user"))) {
			return success(2);
		}
		for (User other : users.values()) {
			if (other.mail.equals(form.get("mail"))) {
				return success(3);
			}
		}
		User user = new User();
		user.id = users.size() + 1;
		user.passw = form.get("passw");
		user.mail = form.get("mail");
		user.question = form.get("question");
		users.put(form.get("user"), user);
		return success(1);
	}

	private String recovery(Map<String, String> form) {
		User user = users.get(form.get("user"));
		if (!complete(form, "user", "passw", "mail", "question") || user == null || !user.mail.equals(form.get("mail"))
				|| !user.question.equals(form.get("question"))) {
			return success(2);
		}
		user.passw = form.get("passw");
		return success(1);
	}
}
