package gdg.mtg.mtgdoctor.collections;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A set inside a collection, with its cards and running counts. Equality, hash and ordering all
 * use the set name alone, so entries with the same name count as one in sets and maps.
 */
public class MTGCollectionSetEntry implements Comparable<MTGCollectionSetEntry>
{
	public static final int INVALID_SET_MAX_COUNT = 10000;

	//Identifier for this collection Essentuially this collection belongs 
	//to the collection with this ID.
	private String m_sCollectionId;
	//Set identifier
	private String m_sSetName;
	//The total qty represents the number of different cards we should have.
	private int m_nTotalQty;
	//The current represents the actually number of unique cards in this set.
	private int m_nCurrentQty;
	//Mark when the flag was updated (can be useful for some calculations)
	private boolean mUpdated = false;

	//When called this can be used to mask out 
	//this particular "hiddne" set.
	private boolean mIsHidden = false;

	//this it represents how many of the flagged cards we should be attempting to hold. (Can be used to get a total percentage)
	private int m_nExpectedTotalQty;
	
	//The value for this set
	private double m_dCurrentValue;
	
	//This represents the total number of cards (inlcuding duplicates)
	private int m_totalCardCopies;
	
	//Here exists the set of MTGCollectionCardEntries for individual cards
	// you have in the set.
	private Set<MTGCollectionCardEntry> m_cardsInSet;
	//Possibly A map finding cards in a set for the collectino set entry.
	private HashMap<String,MTGCollectionCardEntry> m_cardsMap;
	//Declearation of the value of the date of this set (if applicable).
	private Date m_dtSetDate;
	
	public MTGCollectionSetEntry(String colID, String setName, int totalQty, int currentQty)
	{
		m_sCollectionId = colID;
		m_sSetName = setName;
		m_nTotalQty = totalQty;
		m_nCurrentQty = currentQty;
		m_nExpectedTotalQty = totalQty;
		m_cardsInSet = new TreeSet<MTGCollectionCardEntry>();
		m_cardsMap = new HashMap<String,MTGCollectionCardEntry>();
	}
	//Construct the set entry with a set date.
	public MTGCollectionSetEntry(String colID, String setName, int totalQty, int currentQty, String dateString)
	{
		this(colID, setName, totalQty, currentQty);
		// If the date string does not parse with the default locale's date format, the error is
		// swallowed and the set date stays null.
		try{
			DateFormat df= DateFormat.getDateInstance();
			m_dtSetDate = df.parse(dateString);
		}
		catch(Exception e)
		{
		}
	}
	
	public String getCollectionID()
	{
		return m_sCollectionId;
	}
	
	public String getSetName()
	{
		return m_sSetName;
	}
	
	public void setSetName(String setName)
	{
		m_sSetName = setName;
	}
	
	public int getTotalQty()
	{
		return m_nTotalQty;
	}
	
	public int getCurrentQty()
	{
		return m_nCurrentQty;
	}
	
	public Set<MTGCollectionCardEntry> getCardsInSetEntry()
	{
		// Returns the live set, not a copy, so cards added through it skip the counters and the
		// map.
		return m_cardsInSet;
	}
	
	public double getCurrentValue()
	{
		return m_dCurrentValue;
	}
	
	public void setUpdate(boolean updated)
	{
		mUpdated = updated;
	}
	
	public boolean wasUpdated()
	{
		return mUpdated;
	}
	
	public int getSize()
	{
		return m_cardsInSet.size();
	}
	
	public void setExpectedTotalQty(int newQuantity)
	{
		m_nExpectedTotalQty = newQuantity;
	}
	
	public int getExpectedTotalQty()
	{
		return m_nExpectedTotalQty;
	}
	
	public void setExpectedCurrentQty(int newQuantity)
	{
		m_nCurrentQty = newQuantity;
	}
	
	public String getSetDate()
	{
	
			return "";
	}
	
	/**
	 * Duplicates are judged by the TreeSet, which uses the card entry's compareTo rather than
	 * equals.
	 */
	public void addEntryToSet(MTGCollectionCardEntry entry) 
	{
		//We can't really have duplicates
		if(m_cardsInSet.contains(entry))
		{
			return;
		}

		// The first card replaces the counts given to the constructor with counts built from the
		// cards.
		if(m_cardsInSet.size() <= 0)
		{
			m_nCurrentQty = 0;
			m_nTotalQty = 0;
			m_totalCardCopies = 0;
		}
		// A card counts as owned if either quantity is positive. Example: foil 2 and regular 0
		// adds 1 to current, 1 to total and 2 to copies.
		int qty = Math.max(entry.getCardFoilQty(), entry.getCardQty());
		if(qty > 0){
			m_nCurrentQty++;
		}
		m_totalCardCopies += entry.getCardFoilQty()+ entry.getCardQty();
		m_nTotalQty++;
		m_cardsInSet.add(entry);
		m_cardsMap.put(entry.getMultiverseID(), entry);
	}
	
	//This only updates the card name of the matching entry.
	//Be warned the foil/regular quantities don't get updated.
	public boolean updateSetEntry(MTGCollectionCardEntry entry) 
	{
		boolean z = false;
		if(entry != null)
		{
			// Matches by multiverse ID and returns false for a null entry or an unknown ID.
			String key = entry.getMultiverseID();
			if(m_cardsMap.containsKey(key))
			{
				MTGCollectionCardEntry matchingEntry = m_cardsMap.get(key);
				matchingEntry.setCardName(entry.getCardName());
				z = true;
			}
		}
		
		return z;
		
	}
	@Override
	public int hashCode()
	{
		return m_sSetName.hashCode();
	}

	/**
	 * Drops the cards but keeps all counts; the next addEntryToSet resets them because the set is
	 * then empty.
	 */
	public void invalidateSet()
	{
		m_cardsMap = new HashMap<String,MTGCollectionCardEntry>();
		m_cardsInSet = new TreeSet<MTGCollectionCardEntry>();
	}
	
	//Used primarily for checks within a set.
	@Override
	public boolean equals(Object o) 
	{
		boolean z = false;
		if(!(o instanceof MTGCollectionSetEntry))
		{
			z = false;
		}
		else
		{
			MTGCollectionSetEntry set = (MTGCollectionSetEntry)o;
			//Only the set name is matched, the set date is not compared.
			z	= (m_sSetName.equals(set.m_sSetName));
					
		}
		return z;
		
	}

	@Override
	public int compareTo(MTGCollectionSetEntry another) 
	{
		return m_sSetName.compareTo(another.getSetName());
	}
	
	public void recalculateTotal()
	{
		// With no cards the counts are left unchanged, keeping any values loaded for the set.
		if(m_cardsInSet.size() > 0){
			Iterator<MTGCollectionCardEntry> iter = null;
			m_nCurrentQty = 0;
			m_nTotalQty = 0;
			m_totalCardCopies = 0;
			iter = m_cardsInSet.iterator();
			while(iter.hasNext()){
				MTGCollectionCardEntry tempCard = iter.next();
				if((tempCard.getCardFoilQty() > 0)
					|| (tempCard.getCardQty() >0 ))
				{
					m_nCurrentQty++;
					m_totalCardCopies += tempCard.getCardFoilQty() + tempCard.getCardQty();
				}
				m_nTotalQty++;
			}
		}
	}
	
	//Basically wipe out all card counts in set
	public void resetSet()
	{
		// Cards stay in the set and the total count is kept; only quantities, owned count and
		// copies go to zero.
		Iterator<MTGCollectionCardEntry> iter = null;
		m_nCurrentQty = 0;
		m_totalCardCopies = 0;
		
		iter = m_cardsInSet.iterator();
		while(iter.hasNext()){
			MTGCollectionCardEntry tempCard = iter.next();
			tempCard.setCardFoilQty(0);
			tempCard.setCardQty(0);
			
		}
	}
	
	public boolean containsCard(MTGCollectionCardEntry cardEntry) 
	{
		return m_cardsInSet.contains(cardEntry);
	}

	public int getTotalCopiesInSet() {
		return m_totalCardCopies;
	}
	
	public void setHidden(boolean hidden)
	{
		mIsHidden = hidden;
	}
	
	public boolean isHidden()
	{
		return mIsHidden;
	}
}
