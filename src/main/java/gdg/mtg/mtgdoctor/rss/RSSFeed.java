package gdg.mtg.mtgdoctor.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one news feed, in the order they were read.
 */
public class RSSFeed {

	private final List<RSSFeedMessage> messages = new ArrayList<RSSFeedMessage>();

	public List<RSSFeedMessage> getMessages() {
		return messages;
	}
}
