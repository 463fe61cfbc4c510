package app.push;

import app.push.client.core.protocol.packet.NotificationMessage;
import com.pelvotro.ResultCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the push client SDK: a TCP line protocol to the backend stand-in (stubs/server).
 * The client sends "LOGIN name" and "PING"; the server sends "MSG content<TAB>url", handed to the
 * callback as onResult(102, NotificationMessage). Host and port: system properties push.host and
 * push.port (localhost:8081). All socket work runs on one background thread.
 */
public final class PushClient {
	public static Boolean reconnecting = false;
	private static ResultCallback callback;
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private static Socket socket;
	private static PrintWriter out;

	public static void setCallback(ResultCallback resultCallback) {
		callback = resultCallback;
	}

	public static void login(final String name) {
		reconnecting = true;
		worker.execute(() -> {
			try {
				Socket s = new Socket(System.getProperty("push.host", "localhost"), Integer.getInteger("push.port", 8081));
				socket = s;
				out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
				out.println("LOGIN " + name);
				reconnecting = false;
				new Thread(() -> read(s)).start();
			} catch (Exception e) {
				System.err.println("push login failed: " + e);
			}
		});
	}

	private static void read(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				String[] parts = line.startsWith("MSG ") ? line.substring(4).split("\t", 2) : null;
				if (parts != null && callback != null)
					callback.onResult(102, new NotificationMessage(parts[0], parts.length > 1 ? parts[1] : ""));
			}
		} catch (Exception e) {
			// connection closed
		}
	}

	/** Sends one line on the open connection, if any. */
	public static void send(final String line) {
		worker.execute(() -> {
			if (out != null)
				out.println(line);
		});
	}

	public static void stopPush() {
		worker.execute(() -> {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
				// already closed
			}
			socket = null;
			out = null;
		});
	}
}
