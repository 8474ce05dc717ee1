/*
 * Stand-in for the online card services the app calls, which can't be had here. Not the services' code:
 * it serves their formats as the app's parsers read them, from the shipped card data
 * (src/main/data/mtg_doctor_db.sql). The hosts file in src/test/resources points the names at this machine.
 * - gatherer.wizards.com (port 80): card details page by multiverse id, name search, checklist search
 *   (name, type, text, color, set, format) and card images (plain generated PNGs, one pattern of colour
 *   blocks per card, sent as application/octet-stream, which URL.getContent() on the JVM hands back as a
 *   stream like Android does).
 * - partner.tcgplayer.com (port 80): the price XML, its prices computed from the card's rarity and cost;
 *   a card it doesn't list gets the answer without a product.
 * A test can take the price or the image service down; it then answers with an error.
 * - the card scan service (TutorCardsTask.sServiceUrl set to http://127.0.0.1/v1/): it matches the posted
 *   photo against the card images this stand-in serves and answers no result when none is close.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

public class CardServicesServer {

	/** A card of the shipped data. */
	public static class Card {
		public String id, name, rarity, mana, type, power, toughness, text, cmc, setName, setShort, number, artist;
	}

	public static final int IMAGE_WIDTH = 224, IMAGE_HEIGHT = 312;
	private static final int GRID = 4;
	private static final String PREFIX = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_";

	private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	private final Map<String, Integer> scans = new HashMap<String, Integer>();
	private final HttpServer http;
	private int requests;
	private volatile boolean priceServiceDown;

	/** Serves the cards of the SQL file on port 80 of this machine, waiting while another stand-in holds it. */
	public CardServicesServer(File sqlFile) throws Exception {
		loadCards(new String(Files.readAllBytes(sqlFile.toPath()), StandardCharsets.UTF_8));
		http = NewsFeedServer.bind(80);
		http.createContext("/Pages/Card/Details.aspx", e -> send(e, "text/html; charset=utf-8", detailsPage(cards.get(param(e, "multiverseid")))));
		http.createContext("/Pages/Search/Default.aspx", e -> send(e, "text/html; charset=utf-8", search(e)));
		http.createContext("/Handlers/Image.ashx", e -> {
			Card card = cards.get(param(e, "multiverseid"));
			if (card == null) send(e, "text/html", null);
			else send(e, "application/octet-stream", png(cardImage(card.id)));
		});
		http.createContext("/x3/phl.asmx/p", e -> {
			if (priceServiceDown) send(e, "text/plain", "Service Unavailable", 503);
			else send(e, "text/xml; charset=utf-8", price(form(e)));
		});
		http.createContext("/v1/status", e -> send(e, "application/json", "{\"isReady\":true}"));
		http.createContext("/v1/search", e -> send(e, "application/json", scan(form(e).get("img"))));
		http.createContext("/v1/result/", e -> send(e, "application/json",
				scanResult(e.getRequestURI().getPath().substring("/v1/result/".length()))));
		http.start();
	}

	/** While down, the price service answers every request with an error. */
	public void setPriceServiceDown(boolean down) {
		priceServiceDown = down;
	}


	/** How many requests the stand-in has answered. */
	public synchronized int requests() {
		return requests;
	}

	public void stop() {
		http.stop(0);
	}

	/** The picture the image service serves for a card: a grid of colour blocks chosen by its id. */
	public static BufferedImage cardImage(String multiverseId) {
		Random random = new Random(Long.parseLong(multiverseId));
		BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
		for (int row = 0; row < GRID; row++)
			for (int col = 0; col < GRID; col++) {
				int rgb = random.nextInt(0x1000000);
				for (int y = row * IMAGE_HEIGHT / GRID; y < (row + 1) * IMAGE_HEIGHT / GRID; y++)
					for (int x = col * IMAGE_WIDTH / GRID; x < (col + 1) * IMAGE_WIDTH / GRID; x++)
						image.setRGB(x, y, rgb);
			}
		return image;
	}

	// ---- card data ----

	private void loadCards(String sql) {
		Matcher m = Pattern.compile("INSERT INTO cards VALUES \\(").matcher(sql);
		while (m.find()) {
			List<String> values = new ArrayList<String>();
			int i = m.end();
			while (sql.charAt(i) != ')') {
				while (sql.charAt(i) == ' ' || sql.charAt(i) == ',') i++;
				StringBuilder value = new StringBuilder();
				if (sql.charAt(i) == '\'') {
					for (i++; !(sql.charAt(i) == '\'' && sql.charAt(i + 1) != '\''); i++) {
						value.append(sql.charAt(i));
						if (sql.charAt(i) == '\'') i++;
					}
					i++;
				} else {
					for (; sql.charAt(i) != ',' && sql.charAt(i) != ')'; i++) value.append(sql.charAt(i));
				}
				values.add(value.toString().trim().replace('_', '"').replace('@', '\''));
				while (sql.charAt(i) == ' ') i++;
			}
			Card c = new Card();
			c.id = values.get(0); c.name = values.get(1); c.rarity = values.get(2); c.mana = values.get(3);
			c.type = values.get(4); c.power = values.get(5); c.toughness = values.get(6); c.text = values.get(7);
			c.cmc = values.get(9); c.setName = values.get(10); c.setShort = values.get(11); c.number = values.get(12);
			c.artist = values.get(13);
			cards.put(c.id, c);
		}
	}

	// ---- card database site ----

	/** Name search (name=+[w1]+[w2]) and checklist search (output=checklist&...), as the site answers them. */
	private String search(HttpExchange e) throws IOException {
		Map<String, String> q = query(e);
		List<Card> found = new ArrayList<Card>();
		for (Card c : cards.values())
			if (matches(c, q)) found.add(c);
		if (!"checklist".equals(q.get("output")) && found.size() > 1) {
			// a name search goes straight to the card whose name is the words searched for
			String words = String.join(" ", terms(q.get("name")));
			for (Card c : found)
				if (c.name.equalsIgnoreCase(words)) return detailsPage(c);
		}
		if (found.size() == 1) return detailsPage(found.get(0));
		return checklistPage(found);
	}

	private boolean matches(Card c, Map<String, String> q) {
		if (!containsAll(c.name, terms(q.get("name"))) || !containsAll(c.text, terms(q.get("text"))))
			return false;
		String type = q.get("type");
		if (type != null) {
			boolean any = false;
			for (String part : type.split("\\|\\|"))
				any |= containsAll(c.type, terms(part));
			if (!any) return false;
		}
		String color = q.get("color");
		if (color != null) {
			List<String> colors = terms(color);
			if (color.contains("|")) { // any of these colours
				boolean any = false;
				for (String col : colors) any |= hasColor(c, col);
				if (!any) return false;
			} else {
				for (String col : colors)
					if (!hasColor(c, col)) return false;
			}
		}
		String set = listValue(q.get("set"));
		if (set != null && !set.equals(c.setName)) return false;
		String format = listValue(q.get("format"));
		return format == null || inFormat(c, format);
	}

	private static boolean hasColor(Card c, String color) {
		return (" " + c.mana + " ").contains(" " + color + " ");
	}

	/** Formats the cards are legal in: Vintage and Legacy take all, Modern the core and block sets, Pauper commons. */
	private static boolean inFormat(Card c, String format) {
		if (format.equals("Pauper")) return c.rarity.equals("C") || c.rarity.equals("L");
		return format.equals("Vintage") || format.equals("Legacy") || format.equals("Modern") || format.equals("Commander");
	}

	private static boolean containsAll(String text, List<String> words) {
		for (String w : words)
			if (!text.toLowerCase(Locale.ROOT).contains(w.toLowerCase(Locale.ROOT))) return false;
		return true;
	}

	/** The words of "+[a]+[b]" or "|[a]|[b]". */
	private static List<String> terms(String value) {
		List<String> words = new ArrayList<String>();
		if (value == null) return words;
		Matcher m = Pattern.compile("\\[\"?([^\\]\"]*)\"?\\]").matcher(value);
		while (m.find()) words.add(m.group(1).trim());
		return words;
	}

	/** The single name in ["name"]. */
	private static String listValue(String value) {
		List<String> names = terms(value);
		return names.isEmpty() ? null : names.get(0);
	}

	/** The page head, as long as the site's (styles and scripts) so that the body starts well into the page. */
	private static String head(String title) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<title>\n").append(title).append("\n</title>\n<style type=\"text/css\">\n");
		for (int i = 0; i < 600; i++) b.append(".row").append(i).append(" { margin: 0px; padding: 2px; }\n");
		return b.append("</style>\n</head>\n<body>\n").toString();
	}

	private String detailsPage(Card c) {
		if (c == null) return head("Card Search - Search: - Gatherer - Magic: The Gathering") + "<p>No card.</p>\n</body>\n</html>\n";
		StringBuilder b = new StringBuilder(head(c.name + " - Gatherer - Magic: The Gathering"));
		b.append("<form method=\"post\" action=\"./Details.aspx?multiverseid=").append(c.id).append("\" id=\"aspnetForm\">\n");
		b.append("<!-- Card Details Table -->\n<table class=\"cardDetails\"><tr><td class=\"rightCol\">\n");
		row(b, "nameRow", "Card Name:", xml(c.name));
		if (c.mana.length() > 0) {
			StringBuilder symbols = new StringBuilder();
			for (String token : c.mana.split(" "))
				symbols.append("<img src=\"/Handlers/Image.ashx?size=medium&amp;name=").append(token)
						.append("&amp;type=symbol\" alt=\"").append(colorName(token)).append("\" align=\"absbottom\" />");
			row(b, "manaRow", "Mana Cost:", symbols.toString());
		}
		row(b, "cmcRow", "Converted Mana Cost:", c.cmc);
		row(b, "typeRow", "Types:", xml(c.type.replace(" - ", "  \u2014 ")));
		row(b, "textRow", "Card Text:", "<div class=\"cardtextbox\">" + xml(c.text).replace("\n", "</div><div class=\"cardtextbox\">") + "</div>");
		if (c.power.length() > 0 || c.toughness.length() > 0)
			row(b, "ptRow", "P/T:", c.power + " / " + c.toughness);
		row(b, "setRow", "Expansion:", xml(c.setName));
		row(b, "rarityRow", "Rarity:", rarityName(c.rarity));
		row(b, "numberRow", "Card Number:", c.number);
		row(b, "artistRow", "Artist:", xml(c.artist));
		b.append("</td></tr></table>\n<!-- End Card Details Table -->\n</form>\n</body>\n</html>\n");
		return b.toString();
	}

	private static void row(StringBuilder b, String id, String label, String value) {
		b.append("<div id=\"").append(PREFIX).append(id).append("\" class=\"row\"><div class=\"label\">").append(label)
				.append("</div><div class=\"value\">").append(value).append("</div></div>\n");
	}

	private static String checklistPage(List<Card> found) {
		StringBuilder b = new StringBuilder(head("Card Search - Search: - Gatherer - Magic: The Gathering"));
		b.append("<table class=\"checklist\">\n<tr class=\"headerRow\"><th>#</th><th>Name</th><th>Artist</th><th>Color</th><th>Rarity</th><th>Set</th></tr>\n");
		for (Card c : found)
			b.append("<tr class=\"cardItem\"><td class=\"number\">").append(c.number).append("</td><td class=\"name\">")
					.append("<a class=\"nameLink\" href=\"../Card/Details.aspx?multiverseid=").append(c.id).append("\">")
					.append(xml(c.name)).append("</a></td><td class=\"artist\">").append(xml(c.artist))
					.append("</td><td class=\"color\">").append(c.mana.replaceAll("[^WUBRG]", "")).append("</td><td class=\"rarity\">")
					.append(c.rarity).append("</td><td class=\"set\">").append(xml(c.setName)).append("</td></tr>\n");
		return b.append("</table>\n</body>\n</html>\n").toString();
	}

	private static String colorName(String token) {
		switch (token) {
			case "W": return "White";
			case "U": return "Blue";
			case "B": return "Black";
			case "R": return "Red";
			case "G": return "Green";
			default: return token;
		}
	}

	private static String rarityName(String r) {
		switch (r) {
			case "C": return "Common";
			case "U": return "Uncommon";
			case "R": return "Rare";
			case "M": return "Mythic Rare";
			case "L": return "Basic Land";
			default: return "Special";
		}
	}

	// ---- price service ----

	/** Prices from the card's rarity and converted cost; no product when no card of that name (and set) is sold. */
	private String price(Map<String, String> form) {
		String name = form.get("p"), set = form.get("s");
		Card card = null;
		for (Card c : cards.values())
			if (c.name.equals(name) && (set == null || set.isEmpty() || set.equals(c.setName) || set.startsWith(c.setName + " (")))
				card = c;
		StringBuilder inner = new StringBuilder("<products>\n");
		if (card != null) {
			double base = "M".equals(card.rarity) ? 8 : "R".equals(card.rarity) ? 2 : "U".equals(card.rarity) ? 0.4 : 0.1;
			base += 0.25 * Double.parseDouble(card.cmc.isEmpty() ? "0" : card.cmc);
			inner.append("<product>\n<id>").append(card.id).append("</id>\n<hiprice>").append(money(base * 2))
					.append("</hiprice>\n<lowprice>").append(money(base / 2)).append("</lowprice>\n<avgprice>").append(money(base))
					.append("</avgprice>\n<foilavgprice>").append(money(base * 3)).append("</foilavgprice>\n<link>")
					.append("http://store.tcgplayer.com/product.aspx?id=").append(card.id).append("&amp;partner=standin</link>\n</product>\n");
		}
		inner.append("</products>");
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://partner.tcgplayer.com/\">"
				+ inner.toString().replace("<", "&lt;").replace(">", "&gt;") + "</string>";
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	// ---- scan service ----

	/** Takes the photo and answers that the search is pending; the result comes from /v1/result/<id>. */
	private synchronized String scan(String dataUri) throws IOException {
		String id = String.valueOf(scans.size() + 1);
		scans.put(id, match(dataUri));
		return "{\"isResult\":false,\"wait\":50,\"id\":\"" + id + "\"}";
	}

	private synchronized String scanResult(String id) {
		Integer found = scans.get(id);
		if (found == null) return "{\"isResult\":false,\"wait\":50,\"id\":\"" + id + "\"}";
		String all = found > 0 ? String.valueOf(found) : "";
		return "{\"isResult\":true,\"wait\":0,\"id\":\"" + id + "\",\"info\":{\"multiverseid\":" + found
				+ ",\"similar\":[" + all + "],\"all\":[" + all + "]}}";
	}

	/** The id of the card whose image the photo shows (mean colour of each block close to it), or 0. */
	private int match(String dataUri) throws IOException {
		if (dataUri == null || !dataUri.contains(",")) return 0;
		byte[] jpeg = Base64.getUrlDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1));
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(jpeg));
		if (photo == null) return 0;
		int[] seen = blocks(photo);
		int best = 0;
		double bestDistance = 24;
		for (Card c : cards.values()) {
			int[] expected = blocks(cardImage(c.id));
			double distance = 0;
			for (int i = 0; i < seen.length; i++) distance += Math.abs(seen[i] - expected[i]);
			distance /= seen.length;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = Integer.parseInt(c.id);
			}
		}
		return best;
	}

	/** Mean red, green and blue of the middle of each block of the grid. */
	private static int[] blocks(BufferedImage image) {
		int[] out = new int[GRID * GRID * 3];
		int w = image.getWidth(), h = image.getHeight();
		for (int row = 0; row < GRID; row++)
			for (int col = 0; col < GRID; col++) {
				long r = 0, g = 0, b = 0, n = 0;
				for (int y = (4 * row + 1) * h / (4 * GRID); y < (4 * row + 3) * h / (4 * GRID); y++)
					for (int x = (4 * col + 1) * w / (4 * GRID); x < (4 * col + 3) * w / (4 * GRID); x++) {
						int rgb = image.getRGB(x, y);
						r += (rgb >> 16) & 0xff;
						g += (rgb >> 8) & 0xff;
						b += rgb & 0xff;
						n++;
					}
				int i = (row * GRID + col) * 3;
				out[i] = (int) (r / n);
				out[i + 1] = (int) (g / n);
				out[i + 2] = (int) (b / n);
			}
		return out;
	}

	/** PNG bytes of an image (written here; no image library on the app's side of the JVM). */
	public static byte[] png(BufferedImage image) throws IOException {
		int w = image.getWidth(), h = image.getHeight();
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				int rgb = image.getRGB(x, y);
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		ihdr.write(new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	// ---- HTTP ----

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String param(HttpExchange e, String name) {
		return query(e).get(name);
	}

	private static Map<String, String> query(HttpExchange e) {
		return decode(e.getRequestURI().getRawQuery());
	}

	private static Map<String, String> form(HttpExchange e) throws IOException {
		try (InputStream in = e.getRequestBody()) {
			return decode(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> decode(String raw) {
		Map<String, String> out = new HashMap<String, String>();
		if (raw == null) return out;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			String value = pair.substring(eq + 1).replace("[", "%5B").replace("]", "%5D").replace("|", "%7C").replace("\"", "%22");
			// the site's search values keep a literal '+' before each bracketed term
			value = value.replace("+%5B", "%2B%5B");
			out.put(pair.substring(0, eq), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return out;
	}

	private void send(HttpExchange e, String contentType, Object body) throws IOException {
		send(e, contentType, body, body == null ? 404 : 200);
	}

	private void send(HttpExchange e, String contentType, Object body, int status) throws IOException {
		synchronized (this) {
			requests++;
		}
		byte[] bytes = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", contentType);
		e.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(bytes);
		}
	}
}
