package gdg.mtg.mtgdoctor.mtgo;

/**
 * MTGOCardInfo.java  
 * The MTGO card object.
 * 
 * Keeps a card's high level information.
 * In particular, The Card Name and the Card Set abbreviation.
 */
public class MTGOCardInfo {

	/**
	 * This is only set by the three-argument constructor, so it is null for cards built from a
	 * name and set alone.
	 */
	private String m_cardID;
	private String m_cardSetSymbol;
	private String m_cardName;
	private String m_cardSetName;
	
	/**
	 * Constructs a new MTGO Card Info object
	 * @param cardName The name of the card
	 * @param cardSetSymbol The short set name for this object
	 */
	public MTGOCardInfo(String cardName, String cardSetSymbol)
	{
		this.m_cardName = cardName;
		this.m_cardSetSymbol = cardSetSymbol;
	}
	
	
	/**
	 * Construct a new mtgoObject with the cardName, set abbreviation, and multiverse ID.
	 * @param name The name of the card
	 * @param shortSet The short set name for this object
	 * @param id The multiverse ID of the card
	 */
	public MTGOCardInfo (String name, String shortSet, String id)
	{
		this(name, shortSet);
		this.m_cardID = id;
	}
	
	/**
	 * Returns back the Card Set Symbol
	 * @return Short Set Symbol of the current MTGO Object.
	 */
	public String getCardShortSet()
	{
		return this.m_cardSetSymbol;
	}
	/**
	 * Returns back the Card Name
	 * @return String Card Name of the current MTGO Object.
	 */
	public String getCardName()
	{
		return this.m_cardName;
	}
	/**
	 * Returns back the Card ID or Multiverse ID value.
	 * @return the multiverse ID of the current MTGO Object.
	 */
	public String getCardID()
	{
		return this.m_cardID;
	}
	
	
	/**
	 * Override of HashCode for use in HashMaps / Hash Systems.
	 * 
	 * Returns the Hash value of the Card Name.
	 */
	@Override
	public int hashCode() {
		// The name must be non-null, or hashing throws NullPointerException. Cards that share a
		// name land in the same bucket whatever their set.
		return this.m_cardName.hashCode(); //Returns the hash value of the Card Name Only.
	}

	/**
	 * Tests if the two given objects are equal to each other.
	 * If the other object is a MTGOCardInfo, the Card Name and Card Set Symbol are compared.
	 * 
     * @param     obj   the reference object with which to compare.
     * @return    {@code true} if this object is the same as the Object;
     *            {@code false} otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof MTGOCardInfo)
		{
			MTGOCardInfo other = (MTGOCardInfo) obj;
			return (this.m_cardName == null ? other.m_cardName == null : this.m_cardName.equals(other.m_cardName))
					&& (this.m_cardSetSymbol == null ? other.m_cardSetSymbol == null : this.m_cardSetSymbol.equals(other.m_cardSetSymbol));
		}
		else
		{
			return false;
		}
	}


	/**
	 * Creates a String Representation of the MTGOCardInfo object.
	 */
	@Override
	public String toString() {
		// The ID is not part of this text.
		String objectDesc = "Card Name: " + this.m_cardName
				+ "\nCard Set Short: " + this.m_cardSetSymbol;
		return objectDesc;
	}
}
