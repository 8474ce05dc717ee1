package gdg.mtg.mtgdoctor.rss;

/**
 * Reads one news source into a feed.
 */
public interface IRSSFeedParser {

	/**
	 * @return the feed read; empty when the source could not be reached.
	 */
	RSSFeed readFeed();
}
