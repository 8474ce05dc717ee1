package gdg.mtg.mtgdoctor.collections;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/*
 * Represents a simple collection that contains MTG cards 
 */
public class MTGCollection {

	public static final String DEFAULT_COLLECTION_ID = "col1";

	private String m_sCollectionID;
	private String m_sCollectioName;

	private int m_nCollectionTotalQty;
	private int m_nCollectionCurrentQty;

	private double m_dCollectionValue;

    // Keep track of the sets inside the collection
	private Set<MTGCollectionSetEntry> m_setsInCollection;

    /**
     * Create a new MTGCollection
     *
     * @param collectionID
     * @param name
     * @param totalQty
     * @param currentQty
     */
	public MTGCollection(String collectionID, String name,
			int totalQty, int currentQty) {

		m_sCollectionID = collectionID;
		m_sCollectioName = name;
		m_nCollectionCurrentQty = currentQty;
		m_nCollectionTotalQty = totalQty;

		// A TreeSet orders sets by their compareTo, and contains and remove also go by compareTo,
		// not equals.
		m_setsInCollection = new TreeSet<MTGCollectionSetEntry>();
	}

	/**
	 * Returns the ID of the collection
	 * 
	 * @return
	 */
	public String getCollectionID() {
		return m_sCollectionID;
	}

	/**
	 * Returns the name of the collection
	 * 
	 * @return
	 */
	public String getCollectionName() {
		return m_sCollectioName;
	}

	/**
	 * Returns the total number of cards (if we have everything) in the
	 * collection
	 * 
	 * @return
	 */
	public int getCollectionTotalQty() {
		return m_nCollectionTotalQty;
	}

	/**
	 * Returns the current number of cards that we currently have for
	 * the collection
	 * 
	 * @return
	 */
	public int getCollectionCurrentQty() {
		return m_nCollectionCurrentQty;
	}

	/**
	 * Returns the monetary value of the collection
	 * 
	 * @return
	 */
	public double getCollectionValue() {
		return m_dCollectionValue;
	}

	/**
	 * Get the sets that is in the collection
	 * 
	 * @return Returns the sets in the collection
	 */
	public Set<MTGCollectionSetEntry> getCollectionSets() {
		// Returns the live set, so caller changes act on the collection directly without updating
		// the totals.
		return m_setsInCollection;
	}

	/**
	 * Remove a set from the collection
	 *
	 * @param entry
	 */
	public void removeSetFromCollection(MTGCollectionSetEntry entry) {
		// Removing a set leaves the totals unchanged; call recalculateTotal afterwards.
		if (m_setsInCollection.contains(entry)) {
			m_setsInCollection.remove(entry);
		}
	}

	/**
	 * Add a new set into the collection
	 * 
	 * @param entry
	 */
	public void addSetEntryToCollection(MTGCollectionSetEntry entry) {

		// Entries that compareTo treats as already present are ignored and leave the totals as
		// they were.
		if (!m_setsInCollection.contains(entry)) {

			// The first set added replaces the constructor's totals instead of adding to them.
			// E.g. built with 100 total and 50 current, then given a set of 20 total and 5
			// current, the collection holds 20 and 5, not 120 and 55.
			if (m_setsInCollection.size() <= 0) {
				m_nCollectionCurrentQty = 0;
				m_nCollectionTotalQty = 0;
			}

			m_nCollectionCurrentQty = m_nCollectionCurrentQty
					+ entry.getCurrentQty();
			m_nCollectionTotalQty = m_nCollectionTotalQty
					+ entry.getTotalQty();

			m_setsInCollection.add(entry);
		}
	}
	
	/**
	 * Forcefully recalculate the totals of the collection from its sets
	 */
	public void recalculateTotal() {
		// With no sets, the stored totals are kept as they are.
		if (m_setsInCollection.size() > 0) {
			
			m_nCollectionTotalQty = 0;
			m_nCollectionCurrentQty = 0;
			
			Iterator <MTGCollectionSetEntry> iter = m_setsInCollection.iterator();
			
			while(iter.hasNext()) {
				MTGCollectionSetEntry tempSet = iter.next();
				
				m_nCollectionCurrentQty += tempSet.getCurrentQty();
				m_nCollectionTotalQty += tempSet.getTotalQty();
			}
			
		}
	}

	/**
	 * Restores all of the card sets to their initial value by forcefully reseting them out
	 */
	public void resetCollection () {
		// Only the current count is cleared here; the total stays, and each set entry is told to
		// reset itself.
		m_nCollectionCurrentQty = 0;

        Iterator <MTGCollectionSetEntry> iter = m_setsInCollection.iterator();
        while (iter.hasNext()) {
            MTGCollectionSetEntry entry = iter.next();
            entry.resetSet();
        }
	}
	
	/**
	 * Returns whether the collection contains a set
	 * @param setName
	 * @return
	 */
	public boolean containsSet(String setName) {
		
		boolean found = false;
		// Null or empty names never match; names are compared case-sensitively.
		if (setName != null && setName.length() > 0
				&& m_setsInCollection != null) {

			Iterator <MTGCollectionSetEntry> iter = m_setsInCollection.iterator();
			while(iter.hasNext()) {
				MTGCollectionSetEntry tempSet = iter.next();
				if (tempSet.getSetName().equals(setName)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

    /**
     * Alert the collection that some of the sets have changed
     *
     * @param setsChanged
     */
	public void markSetsChanged(HashMap <String, Integer> setsChanged) {
        // Only the map's keys, the set names, are used; the counts are not read.
        for(MTGCollectionSetEntry set : m_setsInCollection) {
            if(setsChanged.containsKey(set.getSetName())) {
                set.setUpdate(true);
            }
        }
	}
}
