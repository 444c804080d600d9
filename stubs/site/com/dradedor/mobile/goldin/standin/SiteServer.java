// Stand-in for the coupon site and the newsletter (www.coupons-app.example,
// www.bons-plans.example), which cannot be reached from here. A small HTTP server on loopback that
// the JVM uses as its HTTP proxy, so the app's URLs stay as written: it serves http://HOST/PATH
// from FOLDER/HOST/PATH and records each address sent to news_letter.htm?adresse= in
// FOLDER/newsletter.txt.
package com.dradedor.mobile.goldin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class SiteServer {
	public static final String NEWSLETTER_FILE = "newsletter.txt";

	private final HttpServer server;
	private final File folder;

	public SiteServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Makes the JVM reach every http:// address through this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		byte[] body = null;
		if (uri.getPath().endsWith("/news_letter.htm")) {
			for (String param : String.valueOf(uri.getRawQuery()).split("&")) {
				if (param.startsWith("adresse=")) {
					String adresse = URLDecoder.decode(param.substring(8), StandardCharsets.UTF_8);
					Files.write(new File(folder, NEWSLETTER_FILE).toPath(),
							(adresse + "\n").getBytes(StandardCharsets.UTF_8),
							StandardOpenOption.CREATE, StandardOpenOption.APPEND);
					body = "OK".getBytes(StandardCharsets.UTF_8);
				}
			}
		} else {
			File file = new File(new File(folder, host), uri.getPath());
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
