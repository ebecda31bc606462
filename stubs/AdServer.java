/*
 * Stand-in for the ad server that ServerApi talks to; the real server can't be had here.
 * Start it from the project's root:  java stubs/AdServer.java PORT CAMPAIGN.json
 * It listens on 127.0.0.1 only, prints each request with its fields and answers:
 *   POST /clientid            {"client_id": a new random id}
 *   POST /init                the campaign file, read anew for each request, with each "$SERVER"
 *                             in it replaced by this server's address (so its pictures load)
 *   POST /show, /activation   {"result":"ok"}
 *   GET  /files/NAME          the picture stubs/files/NAME
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AdServer {
	private final HttpServer server;
	private final Path campaign;
	/** Each request as printed: its path, then its fields. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public AdServer(int port, Path campaign) throws IOException {
		this.campaign = campaign;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		StringBuilder line = new StringBuilder(exchange.getRequestMethod() + " " + path);
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (!field.isEmpty()) line.append(' ').append(URLDecoder.decode(field, StandardCharsets.UTF_8));
		}
		System.out.println("AdServer: " + line);
		requests.add(line.toString());
		byte[] answer;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/files/") && !path.contains("..")) {
			Path file = Paths.get("stubs", "files", path.substring("/files/".length()));
			if (!Files.isRegularFile(file)) {
				send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				return;
			}
			answer = Files.readAllBytes(file);
			type = "image/png";
		} else if (path.equals("/clientid")) {
			answer = ("{\"client_id\":\"" + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/init")) {
			answer = Files.readString(campaign).replace("$SERVER", address()).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/show") || path.equals("/activation")) {
			answer = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
		} else {
			send(exchange, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, type, answer);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("AdServer: listening on " + server.address() + ", campaign " + args[1]);
	}
}
