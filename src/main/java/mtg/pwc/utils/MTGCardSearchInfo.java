/*
 * Carries one card's details for search results. Some constructors take every value up front and
 * set the processed flags. The XML constructor instead keeps a DOM node and leaves the ID, rarity,
 * set and artist to be read from fixed child positions the first time each getter runs, then
 * caches each value by setting its flag. The rarity tests call getRarity first so that lazy read
 * has happened before cardRarity is compared. Ordering uses the name case-sensitively, while
 * equals and hashCode ignore case.
 */
package mtg.pwc.utils;

import org.w3c.dom.Node;

public class MTGCardSearchInfo implements Comparable
{
	public static final String BLANK = "";
	
	private static final String RARITY_COMMON = "C";
	private static final String RARITY_UNCOMMON = "U";
	private static final String RARITY_RARE = "R";
	private static final String RARITY_MYTHIC_RARE = "M";
	private static final String RARITY_LAND = "L";
	private static final String RARITY_SPECIAL = "S";

	private String cardName = BLANK;
	private String cardNumber = BLANK;
	private String cardID = BLANK;
	private String cardRarity = BLANK;
	private String cardSetName = BLANK;
	private String cardText = BLANK;
	private String cardManaCost = BLANK;
	private String cardType = BLANK;
	private String cardPower = BLANK;
	private String cardToughness = BLANK;
	/**
	 * Unlike the other text fields this starts as null, so getSetCardArtist can return null when
	 * no artist was given.
	 */
	private String cardArtist;

	/**
	 * When this is set and the ID is still unprocessed, getID takes the multiverse ID from it.
	 */
	public MTGCard cardObject;
	private boolean processedId = false;
	private boolean processedRarity = false;
	private boolean processedSet = false;	
	private boolean processedArtist = false;

	private Node cardInfoNodeXML= null;
	
	/**
	 * Only the ID is marked processed; rarity, set and artist stay unprocessed, but with no XML
	 * node their getters just return the stored fields.
	 */
	public MTGCardSearchInfo(String cardNumberstr, String cardNamestr, String cardIDstr, String rarity)
	{
		this.cardName = cardNamestr;
		this.cardID = cardIDstr;
		this.cardNumber = cardNumberstr;
		this.cardRarity= rarity;
		this.cardObject = null;
		this.cardInfoNodeXML = null;
		
		this.processedId = true;
	}
	
	/**
	 * Marks all four lazy fields processed, so no getter ever reads XML for this entry.
	 */
	public MTGCardSearchInfo(String cardNamestr, String cardIDstr, String rarity, String cardArtist, String setName)
	{
		this.cardName = cardNamestr;
		this.cardID = cardIDstr;
		this.cardRarity= rarity;
		this.cardArtist = cardArtist;
		this.cardSetName = setName;
		this.cardObject = null; 
		this.cardInfoNodeXML = null;
		
		this.processedId = true;
		this.processedArtist = true;		
		this.processedSet = true;
		this.processedRarity = true;
	}
	
	/**
	 * Every value except the name and number comes later from the node, and the processed flags
	 * start false.
	 */
	public MTGCardSearchInfo(String cardNumberstr, String cardNamestr, Node cardXMLNode)
	{
		this.cardName = cardNamestr;
		this.cardNumber = cardNumberstr;
		this.cardInfoNodeXML = cardXMLNode;
		this.processedId = false;
		this.processedRarity = false;
	}

	
	public MTGCardSearchInfo(String cardNamestr, String cardIDstr, String rarity, String cardArtist, String setName, String cardTex, String cardMana, String cardType, String power, String toughness)
	{
		this(cardNamestr, cardIDstr, rarity, cardArtist, setName);

		this.cardText = cardTex;
		this.cardManaCost = cardMana;
		this.cardType = cardType;
		this.cardPower = power;
		this.cardToughness = toughness;
	}
	

	public MTGCardSearchInfo(MTGCard card)
	{
		// Power and toughness become whole-number text only when above zero: 3.0 gives "3", 2.5
		// gives "2", and 0 or less gives an empty string.
		this(card.getCardName(), card.getMultiverseID(), card.getCardRarity(), card.getCardArtistName(), card.getCardSetName(),
				card.getCardText(), card.getManaString(), card.getCardType(), 
				(card.getPower() > 0.0f)? "" + (int)card.getPower() : "", (card.getToughness() > 0)? ""+(int)card.getToughness() : "");
		cardObject = card;
	}
	
	public String getCardName()
	{
		return cardName;
	}

	private int regularCountAvailable;
	private int foilCountAvailable;

	public void setRegularCountAvailable(int count)
	{
		regularCountAvailable = count;
	}

	public void setFoilCountAvailable(int count)
	{
		foilCountAvailable = count;
	}
	
	/**
	 * The cast throws ClassCastException when other is not an MTGCardSearchInfo.
	 */
	public int compareTo(Object other)
	{
		int result = 0;
		
		MTGCardSearchInfo temp = (MTGCardSearchInfo)other;
		
		result = this.cardName.compareTo(temp.cardName);
		
		return result;
	}
	
	
	/**
	 * With the ID unprocessed, a card object supplies the ID first and marks it processed. An XML
	 * node, if present, then overrides that value with one parsed from the second child's first
	 * child. With neither, the stored field (BLANK by default) is returned and the flag stays
	 * false, so later calls check again.
	 */
	public String getID()
	{
		String result = BLANK;
		if(processedId)
		{
			result = this.cardID;
		}
		else
		{
			if(cardObject!=null)
			{
				cardID = cardObject.getMultiverseID();
				this.processedId = true;
			}
			if(cardInfoNodeXML==null)
			{
				result =  cardID;
			}
			else
			{
				cardID = getCardID(cardInfoNodeXML.getChildNodes().item(1).getFirstChild());
				result = cardID;
				this.processedId = true;
			}
		}
		
		
		return result;
	}
	
	public String getRarity()
	{
		String result = BLANK;
		
		if(this.processedRarity)
		{
			result = this.cardRarity;
		}
		else
		{
			if(cardInfoNodeXML == null)
			{
				result = this.cardRarity;
			}
			else
			{
				// Rarity is the text of child node 4; the set name and the artist likewise come
				// from children 5 and 2.
				cardRarity = cardInfoNodeXML.getChildNodes().item(4).getTextContent();
				result= cardRarity;
				
				this.processedRarity = true;
			}
		}
		
		return result;
	}

	
	public String getSetName()
	{
		String result = BLANK;
		
		if(this.processedSet)
		{
			result = this.cardSetName;
		}
		else
		{
			if(cardInfoNodeXML == null)
			{
				result = this.cardSetName;
			}
			else
			{
				cardSetName = cardInfoNodeXML.getChildNodes().item(5).getTextContent(); 
				result= cardSetName;
				
				this.processedSet = true;
			}
		}
		
		return result;
	}

	public String getSetCardArtist() {
		
		String result = BLANK;
		
		if(this.processedArtist)
		{
			result = this.cardArtist;
		}
		else
		{
			if(cardInfoNodeXML == null)
			{
				result = this.cardArtist;
			}
			else
			{
				cardArtist = cardInfoNodeXML.getChildNodes().item(2).getTextContent(); 
				result= cardArtist;
				
				this.processedArtist = true;
			}
		}
		
		return result;
	}

	public void setCardArtist(String artist)
	{
		this.cardArtist = artist;
	}
	
	/**
	 * Reads the node's second attribute and keeps what follows its first '=', so a value a=b=c
	 * yields b=c. No attributes, fewer than two attributes, or no '=' all give BLANK.
	 */
	private String getCardID(Node cardNameNode)
	{
		String result = BLANK;
		
		if(cardNameNode.getAttributes() == null)
		{
			result = BLANK;
		}
		else
		{
			if(cardNameNode.getAttributes().getLength()< 2)
			{
				result= BLANK;
			}
			else
			{
				Node attNode = cardNameNode.getAttributes().item(1);
				if(attNode == null) return BLANK;
				
				String attValue = attNode.getNodeValue();
				int indexEquals = attValue.indexOf('=');
				if(indexEquals < 0)
				{
					result= BLANK;
				}
				else
				{
					result= attValue.substring(indexEquals+1);
				}
			}
		}
		
		
		
		return result;
	}
	
	public boolean isCommon(){
		  // Called for its side effect of loading cardRarity. The comparison ignores case, so c
		  // and C both count as common, and the other rarity tests work the same way.
		  getRarity();

		  boolean result = RARITY_COMMON.equalsIgnoreCase(cardRarity);
		  return result;
	}
	
	public boolean isUnCommon(){
		  getRarity();

		  boolean result = RARITY_UNCOMMON.equalsIgnoreCase(cardRarity);
		  return result;
	}
	
	public boolean isRare(){
		  getRarity();

		  boolean result = RARITY_RARE.equalsIgnoreCase(cardRarity);
		  return result;
	}
	
	public boolean isMythicRare(){
		  getRarity();

		  boolean result = RARITY_MYTHIC_RARE.equalsIgnoreCase(cardRarity);
		  return result;
	}

	public boolean isSpecial(){
		  getRarity();

		  boolean result = RARITY_SPECIAL.equalsIgnoreCase(cardRarity);
		  return result;
	}

	public void setCardRarity(String rarity) {
	  cardRarity = rarity;
	}
	public boolean isLand()
	{
		  getRarity();

		  boolean result = RARITY_LAND.equalsIgnoreCase(cardRarity);
		  return result;
	}
	
	/**
	 * Hashes the name per character, folded the same way as equalsIgnoreCase.
	 */
	@Override
	public int hashCode()
	{
		int result = 0;
		if(cardName != null)
		{
			for(int i = 0; i < cardName.length(); i++)
			{
				// For "Ab" this gives 31*97+98 = 3105, the same result as for "aB".
				result = 31 * result + Character.toLowerCase(Character.toUpperCase(cardName.charAt(i)));
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if(!(obj instanceof MTGCardSearchInfo))
		{
			result = false;
		}
		else
		{
			MTGCardSearchInfo testCard = (MTGCardSearchInfo)obj;
			// Two entries whose names differ only in case are equal, which matches hashCode.
			result = testCard.getCardName().equalsIgnoreCase(this.getCardName());
		}
		
		return result;
	}

	public String getCardMana() 
	{
		return cardManaCost;
	}

	public void setCardMana(String mana)
	{
		cardManaCost = mana;
	}

	public String getCardText() 
	{
		return cardText;
	}

	public void setCardText(String text)
	{
		this.cardText = text;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String type)
	{
		this.cardType = type;
	}

	public String getCardPower()
	{
		return this.cardPower;
	}

	public void setCardPower(String power)
	{
		this.cardPower = power;
	}

	public String getCardToughness()
	{
		return this.cardToughness;
	}

	public void setCardToughness(String toughness)
	{
		this.cardToughness = toughness;
	}

	public void setCardObject(MTGCard card)
	{
		this.cardObject = card;
	}
	
	public MTGCard getCardObject()
	{
		return this.cardObject;
	}
}
