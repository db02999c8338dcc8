/*
 * Replacement for ArcheoSpot's data server, which this machine cannot reach. It serves, for GET and
 * POST alike, from files:
 *   /archeospot/?q=archeospotdb       the database export, data/archeospot.xml, with {base} in it
 *                                     replaced by this server's own /archeospot/ address
 *   /archeospot/?q=img&id=N[&tb=...]  the image data/img/N.png
 * Start: java stubs/dataserver/dataserver/DataServer.java PORT [DATA_DIR]
 * (DATA_DIR defaults to stubs/dataserver/data), then point the app's database_url setting at
 * http://localhost:PORT/archeospot/?q=archeospotdb
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class DataServer implements HttpHandler {
	private final File dataDir;
	private final HttpServer server;

	public DataServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/archeospot/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address that the app's database_url setting takes. */
	public String getDatabaseUrl() {
		return "http://localhost:" + getPort() + "/archeospot/?q=archeospotdb";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try (InputStream body = exchange.getRequestBody()) {
			body.readAllBytes();
		}
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		byte[] content = null;
		String type = "image/png";
		if ("archeospotdb".equals(query.get("q"))) {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/archeospot/";
			String xml = new String(Files.readAllBytes(new File(dataDir, "archeospot.xml").toPath()), StandardCharsets.UTF_8);
			content = xml.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=utf-8";
		} else if ("img".equals(query.get("q")) && query.containsKey("id") && query.get("id").matches("\\d+")) {
			File image = new File(dataDir, "img/" + query.get("id") + ".png");
			if (image.isFile()) {
				content = Files.readAllBytes(image.toPath());
			}
		}
		if (content == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, content.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(content);
			}
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		DataServer server = new DataServer(Integer.parseInt(args[0]),
				new File(args.length > 1 ? args[1] : "stubs/dataserver/data"));
		System.out.println("ArcheoSpot data server: database_url = " + server.getDatabaseUrl());
	}
}
