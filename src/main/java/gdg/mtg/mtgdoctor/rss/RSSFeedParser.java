package gdg.mtg.mtgdoctor.rss;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Used to parse all XML feeds to get all feed data and deliver it into
 * RSSFeedMessage object instances and put everything into RSSFeed object.
 */
public class RSSFeedParser implements IRSSFeedParser {

	/**
	 * Xml basic tags for parsing.
	 */
	private static final String TITLE = "title";
	private static final String DESCRIPTION = "description";
	private static final String CHANNEL = "channel";
	private static final String LINK = "link";
	private static final String ITEM = "item";
	private static final String PUB_DATE = "pubDate";

	/**
	 * Url of the feed.
	 */
	private final URL url;

	/**
	 * Constructor with specific RSS feed address.
	 * 
	 * @param feedUrl
	 *            RSS feed address.
	 */
	public RSSFeedParser(String feedUrl) {
		try {
			this.url = new URL(feedUrl);
		} catch (MalformedURLException e) {
			// A malformed address fails construction with an unchecked exception, so a parser
			// never exists without a URL.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens a stream to the feed URL.
	 * 
	 * @return stream with feed data, or null if it could not be opened.
	 */
	private InputStream read() {
		// Any IOException while opening is swallowed. Callers get null and must check it.
		InputStream is = null;
		try {
			is = url.openStream();
		} catch (IOException e) {
		}
		return is;
	}

	@Override
	public RSSFeed readFeed() {
		RSSFeed feed = null;
		try {
			String description = "";
			String title = "";
			String link = "";
			String pubdate = "";
			String currTag = "";

			XmlPullParserFactory inputFactory = XmlPullParserFactory.newInstance();
			InputStream in = read();
			// Created before the stream check, so an unreachable URL gives an empty feed rather
			// than null.
			feed = new RSSFeed();
			if (in != null) {
				try {
				XmlPullParser eventReader = inputFactory.newPullParser();

				eventReader.setInput(new InputStreamReader(in));

				int event = eventReader.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						String tag = eventReader.getName();
						// Each channel start discards the messages gathered so far, so only the
						// last channel's items are returned.
						if (tag.equals(CHANNEL)) {
							// A new channel starts, reset the feed.
							feed = new RSSFeed();
						}

						// currTag is not cleared at END_TAG, so later text counts toward the most
						// recently opened element.
						currTag = eventReader.getName();
						break;

					case XmlPullParser.END_TAG:
						tag = eventReader.getName();
						if (tag.equals(ITEM)) {
							RSSFeedMessage mes = new RSSFeedMessage();
							// Newlines are replaced first so the img pattern, whose dot does not
							// cross line breaks, also removes tags that span lines.
							mes.setDescription(description.replace('\n', ' ').replaceAll("<img.+?>", ""));
							mes.setLink(link);
							mes.setPubDate(pubdate);
							// Fields are not reset between items, so an item missing an element
							// reuses the previous item's value.
							mes.setTitle(title);
							feed.getMessages().add(mes);
						}
						break;

					case XmlPullParser.TEXT:
						String text = eventReader.getText();
						text = text.replace("card_shark: ", "");
						// Whitespace-only text between tags is skipped so it cannot overwrite
						// collected values.
						if (text.trim().length() <= 0) {
							break;
						}

						if (currTag.equals(TITLE)) {
							title = text;
						}

						// Unlike title, these use contains, so a prefixed tag such as "atom:link"
						// also sets link.
						if (currTag.contains(DESCRIPTION)) {
							description = text;
						}

						if (currTag.contains(LINK)) {
							link = text;
						}

						if (currTag.contains(PUB_DATE)) {
							pubdate = text;
						}

						break;
					}
					event = eventReader.next();
				}
				} finally {
					// Closing the stream also releases the reader wrapped around it.
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (IOException e) {
			// IO errors are rethrown, while XML errors are only logged and the partial feed is
			// returned.
			throw new RuntimeException(e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return feed;
	}
}
