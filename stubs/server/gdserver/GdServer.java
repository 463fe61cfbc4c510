/*
 * Runs an HTTP server and a TCP line server side by side, sharing per-login state between them.
 * Each POST's query and body fields are merged into one form, answered by its path, and recorded
 * in requests; a GET gets a small HTML page, and an unknown POST path gets 404. /token compares
 * the hex DES-decrypted password with the nick=password arguments and stores a random token for
 * the seller/buyer pair, which /updateprice then checks. /notify adds a JSON message to that
 * login's queue, which /push polls one message at a time (reading the login from base64 JSON in
 * the content field). /notify also writes an MSG line to the login's socket, which is listed in
 * online from its LOGIN line until the connection ends.
 */
package gdserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the app's backend (JDK only). HTTP: GET any page; POST /push (polling), /token,
 * /updateprice, /report, /order, /session, and /notify?loginname=&title=&content=&url=[&pushurl=]
 * that queues a polling message and sends it to that login's push connection. Push: a TCP line
 * protocol (LOGIN name, PING; the server sends MSG content TAB url).
 * Run: java stubs/server/gdserver/GdServer.java [httpPort] [pushPort] [nick=password...]
 */
public class GdServer {
	public final int httpPort, pushPort;
	/** Every POST's fields and every push line, each with its "path" (LOGIN and PING for push lines). */
	public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	private final Map<String, String> passwords = new HashMap<>(), tokens = new ConcurrentHashMap<>();
	private final Map<String, Queue<String>> queued = new ConcurrentHashMap<>();
	private final Map<String, PrintWriter> online = new ConcurrentHashMap<>();

	public GdServer(int httpPort, int pushPort, String... users) throws IOException {
		for (String user : users)
			passwords.put(user.substring(0, user.indexOf('=')), user.substring(user.indexOf('=') + 1));
		HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		ServerSocket push = new ServerSocket(pushPort);
		this.httpPort = http.getAddress().getPort();
		this.pushPort = push.getLocalPort();
		new Thread(() -> {
			while (true)
				try {
					Socket socket = push.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
		}).start();
	}

	public static void main(String[] args) throws IOException {
		GdServer server = new GdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081,
				Arrays.copyOfRange(args, Math.min(2, args.length), args.length));
		System.out.println("GdServer: http " + server.httpPort + ", push " + server.pushPort);
	}

	/** Queues a polling message for the login and sends it to its push connection, if online. */
	public void notify(String login, String title, String content, String url, String pushUrl) {
		queued.computeIfAbsent(login, k -> new ConcurrentLinkedQueue<>()).add(json("count", 1, "title", title, "content", content, "requestUrl", url, "pushUrl", pushUrl));
		PrintWriter out = online.get(login);
		if (out != null)
			out.println("MSG " + content + "\t" + url);
	}

	public boolean online(String login) {
		return online.containsKey(login);
	}

	private void serve(Socket socket) {
		String login = null;
		try (socket) {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("LOGIN "))
					online.put(login = line.substring(6), out);
				requests.add(Map.of("path", line.split(" ")[0], "loginname", String.valueOf(login)));
			}
		} catch (IOException e) {
			// connection lost
		} finally {
			if (login != null)
				online.remove(login);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath(), answer;
		if (exchange.getRequestMethod().equals("GET")) {
			answer = "<html><body><h1>mobilegd</h1><p>" + path + "</p></body></html>";
		} else {
			Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
			form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			form.put("path", path);
			answer = answer(path, form);
			requests.add(form);
			System.out.println(form + " -> " + answer);
		}
		byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> form) {
		String pair = form.get("sellernick") + "/" + form.get("buyernick");
		if (path.startsWith("/push")) {
			String login = field(new String(Base64.getDecoder().decode(field(form.get("content"), "content")), StandardCharsets.UTF_8), "loginname");
			form.put("loginname", login);
			String message = queued.getOrDefault(login, new ConcurrentLinkedQueue<>()).poll();
			return json("resultFlag", "1", "bussinessData", message != null ? message : json("count", 0));
		}
		if (path.equals("/token")) {
			if (!String.valueOf(passwords.get(form.get("sellernick"))).equals(decrypt(form.get("password"))))
				return json("status", 0, "message", "密码错误");
			String token = UUID.randomUUID().toString();
			tokens.put(pair, token);
			return json("status", 1, "data", new Object[] { "token", token });
		}
		if (path.startsWith("/updateprice"))
			return form.get("token") != null && form.get("token").equals(tokens.get(pair)) ? json("result", "success") : json("result", "fail", "message", "token 无效");
		if (path.equals("/notify")) {
			notify(form.get("loginname"), form.get("title"), form.get("content"), form.get("url"), form.get("pushurl"));
			return json("message", "queued");
		}
		return path.matches("/(report|order|session)") ? json("message", "received " + path.substring(1)) : null;
	}

	private static String decrypt(String hex) {
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("CHANGEME".getBytes(StandardCharsets.UTF_8))));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&"))
			if (pair.contains("="))
				form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return form;
	}

	/** A JSON object of the key-value pairs: strings quoted, numbers as they are, Object[] a nested object; nulls left out. */
	private static String json(Object... pairs) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			if (value == null)
				continue;
			json.append(json.length() > 1 ? "," : "").append(quote(pairs[i].toString())).append(':');
			json.append(value instanceof Object[] ? json((Object[]) value) : value instanceof String ? quote((String) value) : value);
		}
		return json.append('}').toString();
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray())
			quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return quoted.append('"').toString();
	}

	/** The string value of a key in a flat JSON object, unescaped. */
	private static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find())
			return "";
		Matcher escape = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
		StringBuilder text = new StringBuilder();
		while (escape.find()) {
			String e = escape.group(1);
			escape.appendReplacement(text, Matcher.quoteReplacement(e.length() == 5 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16)) : e));
		}
		return escape.appendTail(text).toString();
	}
}
