/*
 * Stand-in for the currency rate server that com.dallevik.easyexchange.a.ExchangeTask asks (its setting
 * "easyexchange.rates.url" points at this machine, http://127.0.0.1:8765/rate by default). Not a real
 * rate service: it holds the value of one US dollar in each currency it is given, and answers
 * GET /rate?from=X&to=Y with the cross rate (Y per X) as plain text, or 404 for a currency it lacks.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RateServer {

	private final HttpServer server;

	public RateServer(final Map<String, Double> perDollar) throws IOException, InterruptedException {
		server = NewsFeedServer.bind(8765);
		server.createContext("/rate", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			Double from = perDollar.get(query.get("from"));
			Double to = perDollar.get(query.get("to"));
			if (from == null || to == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] bytes = Double.toString(to / from).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
