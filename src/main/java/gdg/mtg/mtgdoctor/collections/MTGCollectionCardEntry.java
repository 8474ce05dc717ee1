package gdg.mtg.mtgdoctor.collections;

/**
 * A single entry describing an individual MTG Card. It contains important
 * information describing MTG cards.
 *
 */
public class MTGCollectionCardEntry implements Comparable<MTGCollectionCardEntry>{

    // The data to populate the MTG Card entry
	private String m_sCollectionID;
	private String m_sCardName;
	private String m_sCardMultiverseID;
	private String m_sCardCollectorNumber;

	private String m_sCardSet;
	private String m_sCardRarity;

    /**
     * Card name followed by multiverse id; equals and compareTo use only this key.
     */
    private String m_sCardKey;

	/**
	 * Regular and foil copies are counted separately.
	 */
	private int m_nCardQty;
	private int m_nCardFoilQty;

    // The price of the cards
	private double m_dCardPrice;

    /**
     * Create a new MTG card entry with the provided information
     *
     * @param colID
     * @param multiverseID
     * @param cardName
     * @param cardSet
     * @param cardRarity
     * @param qty
     * @param foilQty
     */
	public MTGCollectionCardEntry(String colID, String multiverseID,
			String cardName, String cardSet, String cardRarity, int qty,
			int foilQty) {

		m_sCollectionID = colID;
		m_sCardMultiverseID = multiverseID;
		m_sCardSet = cardSet;
		m_sCardName = cardName;
		m_sCardRarity = cardRarity;

		m_nCardQty = qty;
		m_nCardFoilQty = foilQty;

        // Built once here, so a later setCardName does not change equals or compareTo, and the
        // entry keeps its place in a sorted set. E.g. "Wall of Shadows" with "2820MIA" gives "Wall
        // of Shadows2820MIA".
        m_sCardKey = m_sCardName + multiverseID;
	}

	/**
	 * Get the CollectionID of the collection that the card belongs to
	 *
	 * @return
	 */
	public String getCollectionID() {
		return m_sCollectionID;
	}

	/**
	 * Returns the multiverseID associated with the card
	 *
	 * @return
	 */
	public String getMultiverseID() {
		return m_sCardMultiverseID;
	}
	
	/**
	 * Return the name of the card
	 * 
	 * @return
	 */
	public String getCardName() {
		return m_sCardName;
	}
	
	/**
	 * Return the rarity of the card
	 * 
	 * @return
	 */
	public String getCardRarity() {
		return m_sCardRarity;
	}

    /**
     * Return the card set that the card originates from
     *
     * @return
     */
	public String getCardSet() {
		return m_sCardSet;
	}

	/**
	 * Return the amount of non-foil cards possessed
	 * 
	 * @return
	 */
	public int getCardQty() {
		return m_nCardQty;
	}

	/**
	 * Return the amount of foil cards possessed
	 * 
	 * @return
	 */
	public int getCardFoilQty() {
		return m_nCardFoilQty;
	}

	/**
	 * Get the card's price. If it isn't known then return 0
	 */
	public double getCardPrice() {
		return m_dCardPrice;
	}

	/**
	 * Update the number cards recorded
	 * 
	 * @param newQty
	 */
	public void setCardQty(int newQty) {
		m_nCardQty = newQty;
	}

	/**
	 * Update the number of foil cards recorded
	 * 
	 * @param newQty
	 */
	public void setCardFoilQty(int newQty) {
		m_nCardFoilQty = newQty;
	}
	
	/**
	 * Set the card's number inside the set that it belongs to
	 * 
	 * @param number
	 */
	public void setCardCollectorNumber(String number) {
		m_sCardCollectorNumber = number;
	}

    /**
     * Overrides the name of hte card
     *
     * @param name
     */
	public void setCardName(String name) {
		m_sCardName = name;
	}

    /**
     * Get the number of the card
     *
     * @return
     */
	public String getCardCollectorNumber () {
		return m_sCardCollectorNumber;
	}

	@Override
	public int hashCode() {
		// Hashes the multiverse id alone; a null id throws here.
		return m_sCardMultiverseID.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean equal;

		// Also false for null, because instanceof is false for null.
		if (!(o instanceof MTGCollectionCardEntry)) {
			equal = false;
		} else {
			MTGCollectionCardEntry col = (MTGCollectionCardEntry) o;
			equal = m_sCardKey.equals(col.m_sCardKey);
		}
		return equal;
	}

	/* Compare order of the two items */
	@Override
	public int compareTo(MTGCollectionCardEntry arg0) {
		// Orders by the key text, which begins with the card name, so sorted cards are grouped by
		// name.
		return m_sCardKey.compareTo(arg0.m_sCardKey);
	}
}
