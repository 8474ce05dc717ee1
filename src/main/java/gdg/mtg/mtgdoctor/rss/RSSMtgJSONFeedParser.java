/*
 * Downloads a JSON response whose "data" array holds one HTML snippet per article and turns each
 * snippet into a message with regular expressions. readFeed calls read to open the stream,
 * getJSONString to read it all into one string, and parseFeedline for each array element. An
 * unopenable stream, a read failure or a missing "data" key each give an empty feed, not null.
 */
package gdg.mtg.mtgdoctor.rss;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a specific prser for MTG Daily JSON RSS feed.
 */
public class RSSMtgJSONFeedParser implements IRSSFeedParser {

	private final URL url;

	/**
	 * Prefixed to each href found in a title, so relative article paths become full links.
	 */
	private static final String MAGIC_SITE_BASE_URL = "http://magic.wizards.com";
	private static final String DATA = "data";
	private static final String OFFSET = "offset";
	private static final String DISPLAY_SEE_MORE = "link";
	private static final String STATUS = "status";

	private static final String PATTERN_URL_LINK = "";

	public RSSMtgJSONFeedParser(String feedUrl) {
		try {
			this.url = new URL(feedUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the whole file the link is pointing at.
	 * 
	 * @return stream with feed data.
	 */
	private InputStream read() {
		// I/O errors are swallowed and null is returned; readFeed treats null as an empty feed.
		InputStream is = null;
		try {
			is = url.openStream();
		} catch (IOException e) {
		}
		return is;
	}

	/**
	 * readLine drops line breaks, so the lines are joined directly; newlines inside the snippets
	 * survive as JSON escapes until getString decodes them.
	 */
	private String getJSONString(InputStream is) {
		String outResult = null;
		if (is != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder resultStrBuilder = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					resultStrBuilder.append(line);
				}

				outResult = resultStrBuilder.toString();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// The stream is closed on both success and failure; a failed read leaves the
					// result null.
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return outResult;

	}

	private RSSFeedMessage parseFeedline(String feedLine) {

		// Each \\\" in the source becomes the regex \", which matches a literal double quote. The
		// greedy (.*) stays on one line, because . does not match a newline.
		String pudDatePatternStr = "<span class=\\\"date\\\">(.*)</span>";
		// Group 1 is the href and group 2 is the anchor text; the match needs the line break and
		// indentation around the anchor, as in the decoded snippet.
		String titlePatternStr = "<p class=\\\"title\\\">\\n\\s*<a href=\\\"(.*?)\\\">(.*?)</a>\\n\\s*</p>\\n";
		String descPatternStr = "<p class=\\\"text\\\">(.*?)</p>";

		Pattern pubDatePattern = Pattern.compile(pudDatePatternStr);
		Pattern titlePattern = Pattern.compile(titlePatternStr);
		Pattern descPattern = Pattern.compile(descPatternStr);

		String description = "";
		String pubdate = "";
		String link = "";
		String title = "";

		// try to get match obn each pattern
		Matcher tempMatcher = pubDatePattern.matcher(feedLine);
		if (tempMatcher.find()) {
			pubdate = tempMatcher.group(1);
		}

		tempMatcher = titlePattern.matcher(feedLine);
		if (tempMatcher.find()) {
			title = tempMatcher.group(2);
			link = MAGIC_SITE_BASE_URL + tempMatcher.group(1);
		}

		// Newlines are removed before matching, so a description paragraph that spans several
		// lines still matches (.*?).
		tempMatcher = descPattern.matcher(feedLine.replaceAll("\n", ""));
		if (tempMatcher.find()) {
			description = tempMatcher.group(1);
		}

		// Any part with no match stays an empty string, so every snippet yields a message.
		RSSFeedMessage parsedMessage = new RSSFeedMessage();
		parsedMessage.setDescription(description);
		parsedMessage.setLink(link);
		parsedMessage.setPubDate(pubdate);
		parsedMessage.setTitle(title);

		return parsedMessage;

	}

	@Override
	public RSSFeed readFeed() {
		RSSFeed feed = null;
		try {

			InputStream in = read();
			feed = new RSSFeed();
			if (in != null) {

				String jsonStr = getJSONString(in);
				if (jsonStr != null) {
					JSONObject jsonFeed = new JSONObject(jsonStr);

					// Without a "data" array the feed stays empty.
					if (jsonFeed.has(DATA)) {
						JSONArray dataArr = jsonFeed.getJSONArray(DATA);

						// Loop on all data lines, each one is an HTML snippet of a single article
						for (int i = 0; i < dataArr.length(); i++) {
							String feedLine = dataArr.getString(i);

							RSSFeedMessage tempMess = parseFeedline(feedLine);
							if (tempMess != null) {
								feed.getMessages().add(tempMess);
							}
						}

					}
				}
			}

		} catch (JSONException e) {
			// If parsing fails partway through the array, messages already added are kept; if the
			// top-level JSON is invalid, the feed is empty.
			e.printStackTrace();
		}

		return feed;
	}

}
