/*
 * Stand-in for the remote servers that the programs talk to over HTTP, on this machine only: 3DPassport
 * (POST .../api/trigger/userupdate keeps the user update trigger URL), the 3DCompass REST API
 * (GET .../resources/AppsMngt/api/v1/public/token?platform=P hands out a new ticket when X-3DCOMPASS is the
 * hex SHA-256 of P, else 403) and the platform services (any other POST, a synchro, answers 200 {}).
 * It prints and keeps each request. Usage: java -cp "target/classes:target/lib/*" PeerServer PORT
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.json.Json;

public class PeerServer {

	private final HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private volatile String userUpdateTrigger;

	private PeerServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on the port (0: any free port). */
	public static PeerServer start(int port) throws IOException {
		return new PeerServer(port);
	}

	public static void main(String[] args) throws IOException {
		PeerServer peer = start(Integer.parseInt(args[0]));
		System.out.println("PeerServer listening on " + peer.getUrl());
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** Each request: METHOD URI, the X-3DCOMPASS header and the body. */
	public List<String> getRequests() {
		return requests;
	}

	public String getUserUpdateTrigger() {
		return userUpdateTrigger;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String security = exchange.getRequestHeaders().getFirst("X-3DCOMPASS");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String request = method + " " + exchange.getRequestURI() + " X-3DCOMPASS=" + security + " " + body;
		requests.add(request);
		System.out.println("PeerServer " + request);
		int status = 200;
		String answer = "{}";
		if ("POST".equals(method) && path.endsWith("/api/trigger/userupdate")) {
			userUpdateTrigger = Json.createReader(new StringReader(body)).readObject().getString("url");
		} else if ("GET".equals(method) && path.endsWith("/resources/AppsMngt/api/v1/public/token")) {
			String query = exchange.getRequestURI().getQuery();
			String platform = query != null && query.startsWith("platform=") ? query.substring("platform=".length()) : "";
			if (sha256(platform).equals(security)) {
				answer = Json.createObjectBuilder().add("ticket", UUID.randomUUID().toString()).build().toString();
			} else {
				status = 403;
			}
		} else if (!"POST".equals(method)) {
			status = 404;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String sha256(String value) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
