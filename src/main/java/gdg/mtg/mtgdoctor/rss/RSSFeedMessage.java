/*
 * Holds one news item's title, description, link and publication date as plain strings; each field
 * stays null until its setter is called.
 */
package gdg.mtg.mtgdoctor.rss;

/**
 * One item of a news feed.
 */
public class RSSFeedMessage {

	private String title;
	private String description;
	private String link;
	private String pubDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}
