/*
 * Classifies a deck as aggro, mid, control, heavy control or unknown from average converted mana
 * costs. getDeckType computes the creature and spell averages itself, uses the creature average
 * when it is positive and otherwise the spell average, and maps it through fixed thresholds. While
 * it does so it counts mana-accelerator copies into a field that becomes the result's mana cut.
 * getDeckType2 instead runs MTGDeckAnalysis and returns the type of the first pattern in
 * m_lstDeckPatterns that matches, or unknown. A single lazily created instance is shared.
 */
package mtg.pwc.utils.analitics;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.analitics.decktypes.MTGAggroDeckType;
import mtg.pwc.utils.analitics.decktypes.MTGControlDeckType;
import mtg.pwc.utils.analitics.decktypes.MTGDeckType;
import mtg.pwc.utils.analitics.decktypes.MTGHeavyControlDeckType;
import mtg.pwc.utils.analitics.decktypes.MTGMidDeckType;
import mtg.pwc.utils.analitics.decktypes.MTGUnknownDeckType;

public class MTGDeckAnalyzer
{
	

	private static MTGDeckAnalyzer m_Instance = null;

	/**
	 * These are inclusive upper limits: an average up to 2 is aggro, up to 3.5 is mid, up to 4.5
	 * is control, and anything above that is heavy control.
	 */
	private static double CMC_AGGRO_MAX = 2;
	private static double CMC_MID_MAX = 3.5;
	private static double CMC_CONTROL_MAX = 4.5;
	private static double MANA_CUT_MAX = 5;

	/**
	 * This is per-call scratch state on the shared instance. getDeckType resets and fills it, and
	 * buildCardTypeHelper reads it, so it must be filled before computeDeckType runs.
	 */
	private double m_ManaCut;
	private ArrayList<MTGDeckPattern> m_lstDeckPatterns;
	
	private MTGDeckAnalyzer()
	{
		m_ManaCut = 0;
		
		m_lstDeckPatterns = new ArrayList<MTGDeckPattern>();
	}

	public static MTGDeckAnalyzer getInstance()
	{
		if (m_Instance == null)
		{
			m_Instance = new MTGDeckAnalyzer();
		}
		return m_Instance;
	}

	public MTGDeckType getDeckType2(MTGDeck deck)
	{
		MTGDeckType deckType = null;
		
		if(deck == null)
			deckType = new MTGUnknownDeckType();
		else
		{
			MTGDeckAnalysis analyzedDeck = new MTGDeckAnalysis(deck);
			analyzedDeck.processDeck();
			
			deckType = matchDeckType(analyzedDeck);
		}
		
		return deckType;
	}

	/**
	 * The list is scanned in order and the first matching pattern wins, so the order of patterns
	 * decides between overlapping ones.
	 */
	private MTGDeckType matchDeckType(MTGDeckAnalysis analyzedDeck)
	{
		MTGDeckType deckTypeForPattern = null;
		
		for(MTGDeckPattern pat: m_lstDeckPatterns)
		{
			if(pat.doesDeckMatchPattern(analyzedDeck))
			{
				deckTypeForPattern = pat.getDeckTypeForPattern();
				return deckTypeForPattern;
			}
		}
		
		// This is reached only when no pattern matched, so deckTypeForPattern is still null and
		// unknown is returned.
		if(deckTypeForPattern == null)
			deckTypeForPattern = new MTGUnknownDeckType();
		
		return deckTypeForPattern;
	}
	
	public MTGDeckType getDeckType(MTGDeck deck)
	{
		// The reset is needed because the singleton keeps the count from the previous deck.
		m_ManaCut = 0;
		MTGDeckType deckType = null;
		
		if(deck == null)
			deckType = new MTGUnknownDeckType();
		else
		{
			double totalCreaturesCMC = 0;
			double totalSpellCMC = 0;
			double totalCMC = 0;
			
			double totalCreatureNum = 0;
			double totalSpellNum = 0;
			double totalNum = 0;
			
			double averageCreatureCMC = 0;
			double averageSpellCMC = 0;
			double averageCMC = 0;

	        double maxCreatureCMC = Double.MIN_VALUE;
	        double maxSpellCMC = Double.MIN_VALUE;
	        double maxCMC = Double.MIN_VALUE;
	        
	        int numCards;
	        float tempCMC;
	        
            TreeMap<MTGCard, Integer> creatureCards = deck.getCreatureCards();
            
            SortedMap<MTGCard, Integer> spellCards = deck.getSpellsCards();
            
            for (MTGCard creatureCard : creatureCards.keySet())
            {		
            	numCards  = creatureCards.get(creatureCard);
            	tempCMC =  creatureCard.getConvertedManaCost();
                            		
            	totalCreaturesCMC += (numCards * tempCMC);

            	if(maxCreatureCMC < tempCMC)
            		maxCreatureCMC = tempCMC;

				if(maxCMC < tempCMC)
					maxCMC = tempCMC;
	
	            if(creatureCard.isManaAccelerator())
	            		m_ManaCut += numCards;
	            
            	totalCreatureNum += numCards;
            }

            // Setting -1 when there are no creatures makes computeDeckType fall through to the
            // spell average.
            if(totalCreatureNum <= 0)			            		
            	averageCreatureCMC = -1;		            		
            else
            	averageCreatureCMC = (totalCreaturesCMC / totalCreatureNum);
            
            for (MTGCard spellCard : spellCards.keySet())
            {		
            	numCards  = spellCards.get(spellCard);
            	tempCMC =  spellCard.getConvertedManaCost();
            	
            	totalSpellCMC += (numCards * tempCMC);		            		
            	totalSpellNum += numCards;

            	if(maxSpellCMC < tempCMC)
            		maxSpellCMC = tempCMC;

				if(maxCMC < tempCMC)
					maxCMC = tempCMC;				

				if(spellCard.isManaAccelerator())
					m_ManaCut += numCards;
            }

            if(totalSpellNum <= 0)
            	averageSpellCMC = -1;		            		
            else
            	averageSpellCMC = (totalSpellCMC / totalSpellNum);

            totalNum = totalCreatureNum + totalSpellNum;
            totalCMC = totalCreaturesCMC + totalSpellCMC;
            // For a deck with no creatures and no spells this gives NaN, while both per-type
            // averages are -1.
            averageCMC = (totalCMC / totalNum);
            
            deckType = computeDeckType(averageCreatureCMC, averageSpellCMC, averageCMC);
		}
		
		return deckType;
	}
	
	private MTGDeckType computeDeckType(double avgCreatureCMC, double avgSpellCMC, double avgCMC)
	{
		MTGDeckType dt;
		
		// The creature average takes precedence. For example, a creature average of 2.5 and a
		// spell average of 5 give mid. When both averages are -1, or zero because every card costs
		// 0, the result is unknown.
		if(avgCreatureCMC > 0)
		{
			dt = buildCardTypeHelper(avgCreatureCMC);
		}
		else if(avgSpellCMC > 0)
		{
			dt = buildCardTypeHelper(avgSpellCMC);
		}
		else
			dt = new MTGUnknownDeckType();
		
		return dt;
	}

	/**
	 * Example: 3.5 gives mid and 3.6 gives control. The mana cut is half the accelerator copies
	 * rounded half up and capped at 5, so 7 copies give 3.5, which rounds to 4, and 12 copies give
	 * 6, which is capped at 5.
	 */
	private MTGDeckType buildCardTypeHelper(double average)
	{
		MTGDeckType dt;
		
		if(average <= CMC_AGGRO_MAX)
			dt = new MTGAggroDeckType();
		else if(average <= CMC_MID_MAX)
			dt = new MTGMidDeckType();
		else if(average <= CMC_CONTROL_MAX)
			dt = new MTGControlDeckType();
		else if(average > CMC_CONTROL_MAX)
			dt = new MTGHeavyControlDeckType();
		else
			dt = new MTGUnknownDeckType();
		
		//Arithmetic Rounding method = roundup(x.5) to 1
		dt.setManaCut(Math.min(Math.round(m_ManaCut * 0.5), MANA_CUT_MAX));

		return dt;
	}
}
