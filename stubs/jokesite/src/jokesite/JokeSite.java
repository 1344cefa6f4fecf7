// Replacement for the joke site (it cannot be had here): serves, on 127.0.0.1, the text feed
// (/feed/), the image feed (/imagenes-graciosas/feed/), three posts a page with later pages at
// ?paged=N and a 404 past the last, each post's page (/post/<slug>, with the logochistes element)
// and the pictures (/pictures/<file>), all from stubs/jokesite/posts.txt.
package jokesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class JokeSite implements HttpHandler {
	private static final Path HOME = Paths.get("stubs", "jokesite");
	private static final int PAGE_SIZE = 3;
	private final HttpServer server;
	private final List<String[]> posts = new ArrayList<>();

	private JokeSite() throws IOException {
		for (String line : Files.readAllLines(HOME.resolve("posts.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isBlank()) {
				posts.add(line.split("\\|", 4));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public static JokeSite start() throws IOException {
		return new JokeSite();
	}

	/** The address to give the app's feedHost preference. */
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		int page = query != null && query.startsWith("paged=") ? Integer.parseInt(query.substring(6)) : 1;
		if (path.equals("/feed/")) {
			feed(exchange, "texto", page);
		} else if (path.equals("/imagenes-graciosas/feed/")) {
			feed(exchange, "imagen", page);
		} else if (path.startsWith("/post/") && find(path.substring(6)) != null) {
			String[] post = find(path.substring(6));
			String body = post[0].equals("texto") ? "<p>" + post[3] + "</p>" : "<img src='" + picture(post) + "'/>";
			send(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset='utf-8'><title>" + post[2]
					+ "</title></head><body><div id=\"logochistes\" class=\"logo\">Chistes</div><h1>" + post[2]
					+ "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/pictures/") && Files.exists(HOME.resolve("pictures").resolve(path.substring(10)))) {
			send(exchange, 200, "image/png", Files.readAllBytes(HOME.resolve("pictures").resolve(path.substring(10))));
		} else {
			send(exchange, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void feed(HttpExchange exchange, String kind, int page) throws IOException {
		List<String[]> ofKind = new ArrayList<>();
		for (String[] post : posts) {
			if (post[0].equals(kind)) {
				ofKind.add(post);
			}
		}
		int from = (page - 1) * PAGE_SIZE;
		if (page < 1 || from >= ofKind.size()) {
			send(exchange, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\""
				+ " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Chistes</title>");
		for (String[] post : ofKind.subList(from, Math.min(from + PAGE_SIZE, ofKind.size()))) {
			xml.append("<item><title>").append(post[2]).append("</title><link>").append(getAddress())
					.append("/post/").append(post[1]).append("</link><compartir>Más chistes en ")
					.append(getAddress()).append("</compartir>");
			if (kind.equals("texto")) {
				xml.append("<description>").append(post[3]).append("</description>");
			} else {
				xml.append("<description></description><media:content url=\"").append(picture(post)).append("\"/>");
			}
			xml.append("</item>");
		}
		send(exchange, 200, "application/rss+xml; charset=utf-8",
				xml.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private String[] find(String slug) {
		for (String[] post : posts) {
			if (post[1].equals(slug)) {
				return post;
			}
		}
		return null;
	}

	private String picture(String[] post) {
		return getAddress() + "/pictures/" + post[3];
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
