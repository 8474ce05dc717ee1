package mtg.pwc.utils;

/**
 * A card known by multiverse id and name that the card database may lack.
 */
public class MTGMissingCardInfo
{
	public String multiverseID;
	public String cardName;

	public MTGMissingCardInfo(String multiverseID, String cardName)
	{
		this.multiverseID = multiverseID;
		this.cardName = cardName;
	}
}
