package gdg.mtg.mtgdoctor.collections.file;

/**
 * One card read from an import file: id, name, set, and regular and foil quantities.
 */
public class CollectionInfoEntry {

    private int m_CardNumber;
    private boolean m_isFoil = false;
    private int m_CardCount = 0;
    private int m_CardCountFoil = 0;
    private String m_CardId;
    private String m_CardName;
    private String m_SetName;

    /***
     * Creates an entry which holds either foil or non-foil cards.
     * @param cardCount - the number of cards for this card ID and foil combination.
     * @param cardId - MultiverseID of the card
     * @param isFoil - True if this card is foil, false otherwise
     * NOTE: this only holds One or the other - it does not hold both.
     */
    public CollectionInfoEntry(int cardCount, String cardId, String cardName,
                               boolean isFoil, String setName) {
        // Exactly one of the two counts receives cardCount, and the other stays 0.
        if(isFoil){
            m_CardCountFoil = cardCount;
        }
        else{
            m_CardCount = cardCount;
        }
        this.m_CardId = cardId;
        this.m_CardName = cardName;
        this.m_isFoil = isFoil;
        this.m_SetName = setName;
    }

    /**
     * Unlike the other constructor, this one sets both counts at once and leaves the foil flag
     * false.
     */
    public CollectionInfoEntry(String cardId, String cardName, String setName, int qty, int qtyFoil) {
        this.m_CardCountFoil = qtyFoil;
        this.m_CardCount = qty;
        this.m_CardId = cardId;
        this.m_CardName = cardName;
        this.m_SetName = setName;

    }

    public String getCardName() {
        return m_CardName;
    }

    /**
     * Called after the id lookup, and may store an empty string when no card matched.
     */
    public void setCardId(String multiverseID) {
        this.m_CardId = multiverseID;
    }

    public String getCardId(){
        return m_CardId;
    }

    public int getCardCount(){
        return m_CardCount;
    }

    public int getFoilCount(){
        return m_CardCountFoil;
    }

    public String getSetName() {
        return m_SetName;
    }
}
