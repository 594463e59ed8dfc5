// Backend stand-in: a small HTTP and HTTPS server on 127.0.0.1:8088 and :8090 (each port takes both; the
// TLS key is target/tls/backend.p12, made by src/build/tls.sh) that answers the app's *.action calls (under
// /bmyweb/, /web/, /shopweb/ alike) from in-memory state seeded from stubs/server/data, and serves the
// files under stubs/server/static (placeholder images, the update download).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	/** Answers one action: returns the reply's data, or throws Failure for flag false. */
	public interface Action {
		Object handle(Call call) throws Failure;
	}

	public static class Failure extends Exception {
		public Failure(String msg) {
			super(msg);
		}
	}

	static final File ROOT = new File(System.getProperty("backend.root", "stubs/server"));
	static final Gson GSON = new GsonBuilder().serializeNulls().create();
	private static final Map<String, Action> ACTIONS = new HashMap<>();
	/** Whether the last call of each action (or file path) came over TLS. */
	private static final Map<String, Boolean> SECURE = new ConcurrentHashMap<>();
	private static final ExecutorService THREADS = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		return t;
	});
	private static boolean started;

	static {
		CustomerActions.register(ACTIONS);
		GoodsActions.register(ACTIONS);
		FavorActions.register(ACTIONS);
		OrderActions.register(ACTIONS);
		ExperienceActions.register(ACTIONS);
	}

	/**
	 * Points the server addresses the app names at this machine (Hosts) and starts the server, once
	 * per JVM; if another process already serves the ports, that one answers.
	 */
	public static synchronized void start() throws IOException {
		if (started || System.getProperty("backend.started") != null) {
			return;
		}
		Hosts.install();
		SSLContext tls;
		try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/tls/backend.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "changeit".toCharArray());
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, "changeit".toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(managers.getKeyManagers(), null, null);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		for (int port : new int[] {8088, 8090}) {
			try {
				ServerSocketChannel front = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", port));
				HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				secure.setHttpsConfigurator(new HttpsConfigurator(tls));
				for (HttpServer server : new HttpServer[] {plain, secure}) {
					server.createContext("/", Backend::serve);
					server.setExecutor(THREADS);
					server.start();
				}
				THREADS.execute(() -> front(front, plain.getAddress().getPort(), secure.getAddress().getPort()));
			} catch (BindException e) {
				System.out.println("backend: port " + port + " is served already");
			}
		}
		started = true;
		System.setProperty("backend.started", "true");
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend: serving 127.0.0.1:8088 and 127.0.0.1:8090");
		Thread.currentThread().join();
	}

	/** Whether the last call of the action (or file path) came over TLS. */
	public static boolean secure(String name) {
		return SECURE.getOrDefault(name, false);
	}

	/** Hands each connection on to the HTTPS server if it opens with a TLS handshake record, else to the HTTP one. */
	private static void front(ServerSocketChannel front, int plain, int secure) {
		while (true) {
			try {
				SocketChannel client = front.accept();
				THREADS.execute(() -> relay(client, plain, secure));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	private static void relay(SocketChannel client, int plain, int secure) {
		ByteBuffer first = ByteBuffer.allocate(8192);
		try (SocketChannel in = client; SocketChannel out = SocketChannel.open()) {
			if (in.read(first) < 1) {
				return;
			}
			out.connect(new InetSocketAddress("127.0.0.1", first.get(0) == 0x16 ? secure : plain));
			first.flip();
			while (first.hasRemaining()) {
				out.write(first);
			}
			Future<?> back = THREADS.submit(() -> copy(out, in));
			copy(in, out);
			back.get();
		} catch (IOException | InterruptedException | ExecutionException e) {
			// one side went away; closing both ends the other
		}
	}

	private static Void copy(SocketChannel from, SocketChannel to) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(8192);
		while (from.read(buffer) >= 0) {
			buffer.flip();
			while (buffer.hasRemaining()) {
				to.write(buffer);
			}
			buffer.clear();
		}
		to.shutdownOutput();
		return null;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			SECURE.put(path, exchange instanceof HttpsExchange);
			if (path.endsWith(".action")) {
				String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".action".length());
				SECURE.put(name, exchange instanceof HttpsExchange);
				Call call = new Call(exchange, read(exchange.getRequestBody()));
				send(exchange, 200, "application/json;charset=UTF-8", answer(name, call).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] uploaded;
			synchronized (Store.class) {
				uploaded = Store.FILES.get(path);
			}
			File file = new File(new File(ROOT, "static"), path);
			if (uploaded != null) {
				send(exchange, 200, "image/png", uploaded);
			} else if (file.isFile() && file.getCanonicalPath().startsWith(new File(ROOT, "static").getCanonicalPath())) {
				send(exchange, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
						: "application/octet-stream", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * {"flag":..,"msg":..,"data":..}; the flag is padded to eight characters so that "true" stands at
	 * characters 12 to 15, where the upload screens read it.
	 */
	static String answer(String name, Call call) {
		Action action = ACTIONS.get(name);
		boolean flag = false;
		String msg;
		Object data = null;
		if (action == null) {
			msg = "未知的接口: " + name;
		} else {
			try {
				synchronized (Store.class) {
					data = action.handle(call);
				}
				flag = true;
				msg = "操作成功";
			} catch (Failure e) {
				msg = e.getMessage();
			}
		}
		System.out.println("backend: " + name + (call.secure ? " (https) " : " ") + call.params + " -> " + flag + " " + msg);
		return String.format("{\"flag\":%8s,\"msg\":%s,\"data\":%s}", flag, GSON.toJson(msg), GSON.toJson(data));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** One request: form fields from the query and the body (url-encoded or multipart), and files. */
	public static class Call {
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		final boolean secure;

		Call(HttpExchange exchange, byte[] body) throws IOException {
			secure = exchange instanceof HttpsExchange;
			form(exchange.getRequestURI().getRawQuery());
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.contains("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void form(String text) throws IOException {
			if (text == null || text.isEmpty()) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		private void multipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + boundary)) {
				int headEnd = part.indexOf("\r\n\r\n");
				if (headEnd < 0) {
					continue;
				}
				String head = part.substring(0, headEnd);
				String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
				String name = attribute(head, "name");
				if (head.contains("filename=")) {
					files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
				} else if (name != null) {
					params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}

		private static String attribute(String head, String key) {
			int i = head.indexOf(" " + key + "=\"");
			if (i < 0) {
				i = head.indexOf(";" + key + "=\"");
			}
			return i < 0 ? null : head.substring(i + key.length() + 3, head.indexOf('"', i + key.length() + 3));
		}

		/** The field's value, or null when it is missing or blank. */
		public String param(String name) {
			String value = params.get(name);
			return value == null || value.trim().isEmpty() ? null : value;
		}

		/** The field's value; a missing one fails the call. */
		public String required(String name) throws Failure {
			String value = param(name);
			if (value == null) {
				throw new Failure("缺少参数: " + name);
			}
			return value;
		}

		public int intParam(String name, int otherwise) {
			String value = param(name);
			return value == null ? otherwise : Integer.parseInt(value.trim());
		}
	}
}
