/*
 * Holds one shared card-to-count map of cards in play behind a singleton. getCardInPlay returns
 * that map, the total sums its counts, and resetInPlayCount zeroes each count while keeping every
 * card key. sortByValue reorders any map's entries by descending value.
 */
package mtg.pwc.utils.boards.helper;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.IMTGDeck;

public class MtgOracleHelper {
	
	public static MtgOracleHelper INSTANCE = new MtgOracleHelper();
	
	@Deprecated
	private volatile SortedMap<IMTGCard, Integer> m_cardsInPlay = new TreeMap<IMTGCard, Integer>();
			
	private MtgOracleHelper() {
		
	}
	
	public static MtgOracleHelper getInstance() {
		return INSTANCE;
		
	}
	
	public int getTotalAmountOfCardsInPlay(IMTGDeck deck) {
		int totalCards = 0;
		
		
		for(IMTGCard c : getCardInPlay(deck).keySet()) {
			totalCards += getCardInPlay(deck).get(c);
		}
		
		
		
		return totalCards;
	}
	
	public SortedMap<IMTGCard, Integer> getCardInPlay(IMTGDeck deck) {
		
		
		
		return m_cardsInPlay;
	}
	
	
	public Map<IMTGCard, Double> getNextMostlikelyCards(IMTGDeck deck) {
		Map<IMTGCard, Double> map = new HashMap<IMTGCard, Double>();
		
		new DecimalFormat("0.00");
		
		
		Map<IMTGCard, Double> sortedMap = sortByValue(map);
		
		return sortedMap;
	}
	
	
	// Returns a copy of the map ordered by value, highest first
	 Map sortByValue(Map map) {
		    List list = new LinkedList(map.entrySet());
		    // Comparing o2 to o1 sorts descending, e.g. values 1, 3, 2 become 3, 2, 1.
		    Collections.sort(list, new Comparator() {
		         public int compare(Object o1, Object o2) {
		              return ((Comparable) ((Map.Entry) (o2)).getValue())
		             .compareTo(((Map.Entry) (o1)).getValue());
		         }
		    });

		    // LinkedHashMap keeps insertion order, so the sorted sequence survives.
		    Map result = new LinkedHashMap();
		    for (Iterator it = list.iterator(); it.hasNext();) {
		        Map.Entry entry = (Map.Entry)it.next();
		        result.put(entry.getKey(), entry.getValue());
		    }
		    return result;
		} 
	
	
	public synchronized int getCopiesForCardInPlay(IMTGCard card, IMTGDeck deck) {
		
		
		
		return 0;
		
	}
	
	public void resetInPlayCount(IMTGDeck deckToReset){
			//Reset the count for all the cards in this case
		for(IMTGCard card : m_cardsInPlay.keySet()) {
			// Replacing the value of an existing key is not a structural change, so putting while
			// iterating keySet does not break the loop.
			m_cardsInPlay.put(card, 0);
		}
	
	
		
	}
	

}
