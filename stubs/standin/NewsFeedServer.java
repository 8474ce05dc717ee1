/*
 * Stand-in for the news sources RSSListViewActivity reads (the hosts in src/test/resources/hosts point them
 * at this machine, port 80). Not the sources' code: it serves the articles it is given, as the app's
 * parsers read them. magic.wizards.com answers /search-magic-ajax with a JSON object whose "data" array
 * holds one HTML snippet per article; every other host answers with an RSS 2.0 channel of the articles,
 * links on that host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class NewsFeedServer {

	/** An article: its title, its path on the source's site, its date and its HTML description. */
	public static class Article {
		final String title, path, date, description;

		public Article(String title, String path, String date, String description) {
			this.title = title;
			this.path = path;
			this.date = date;
			this.description = description;
		}
	}

	private final HttpServer server;

	/** Listens on port 80 of this machine, waiting up to 2 min while another stand-in holds it. */
	public NewsFeedServer(final List<Article> articles) throws IOException, InterruptedException {
		server = bind(80);
		server.createContext("/", exchange -> answer(exchange, articles));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	static HttpServer bind(int port) throws IOException, InterruptedException {
		for (int tries = 0; ; tries++) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				if (tries >= 240) throw e;
				Thread.sleep(500);
			}
		}
	}

	private static void answer(HttpExchange exchange, List<Article> articles) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		boolean json = exchange.getRequestURI().getPath().equals("/search-magic-ajax");
		StringBuilder body = new StringBuilder();
		if (json) {
			body.append("{\"data\":[");
			for (int i = 0; i < articles.size(); i++) {
				Article a = articles.get(i);
				String snippet = "<div class=\"article-item\">\n<span class=\"date\">" + a.date + "</span>\n"
						+ "<p class=\"title\">\n  <a href=\"" + a.path + "\">" + a.title + "</a>\n</p>\n"
						+ "<p class=\"text\">" + a.description + "</p>\n</div>";
				body.append(i > 0 ? "," : "").append('"').append(jsonEscape(snippet)).append('"');
			}
			body.append("]}");
		} else {
			body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
					.append("<title>").append(host).append("</title><link>http://").append(host).append("/</link>")
					.append("<description>Articles from ").append(host).append("</description>\n");
			for (Article a : articles) {
				body.append("<item><title>").append(xmlEscape(a.title)).append("</title>")
						.append("<link>http://").append(host).append(a.path).append("</link>")
						.append("<pubDate>").append(a.date).append("</pubDate>")
						.append("<description>").append(xmlEscape(a.description)).append("</description></item>\n");
			}
			body.append("</channel></rss>");
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "application/rss+xml");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String jsonEscape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	private static String xmlEscape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
