/*
 * Holds one daily feed entry: title, link, description, thumbnail, creator and date, each stored
 * once by the constructor from its matching argument.
 */
package gdg.mtg.mtgdoctor.rss;

/**
 * This is a single MTGDaily entry.
 */
public class MTGDailyItem {

	private String m_Title;
	private String m_Description;
	private String m_Link;
	private String m_Date;
	private String m_Thumbnail;
	private String m_Creator;

	public MTGDailyItem(String title, String link, String description, String thumbnail, String cretor, String date) {
		m_Title = title;
		m_Link = link;
		m_Description = description;
		m_Thumbnail = thumbnail;
		m_Creator = cretor;
		m_Date = date;
	}

}
