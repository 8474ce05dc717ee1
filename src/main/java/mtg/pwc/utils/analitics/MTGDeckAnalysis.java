/*
 * Computes mana-cost statistics for one deck: the total, average and maximum converted mana cost
 * for creatures and for spells, the highest creature power and toughness, and a count of
 * mana-accelerator copies. The constructor only stores the deck and sets starting values.
 * processDeck walks the creature cards, then the spell cards, and then combines the two totals, so
 * the getters report starting values until processDeck has run. Totals and averages count each
 * copy, while maxima look at each distinct card once.
 */
package mtg.pwc.utils.analitics;

import java.util.SortedMap;
import java.util.TreeMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;

public class MTGDeckAnalysis {

	private MTGDeck m_deckToAnalitics;

	private double totalCreaturesCMC;
	private double totalSpellCMC;
	private double totalCMC;

	private double totalCreatureNum;
	private double totalSpellNum;
	private double totalNum;

	private double averageCreatureCMC;
	private double averageSpellCMC;
	private double averageCMC;
	
	private double maxCreatureCMC;
	private double maxSpellCMC;
	private double maxCMC;
	
	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one, so these maxima
	 * start just above zero and only cards with a positive value replace them.
	 */
	private double maxCreaturePower = Double.MIN_VALUE;
	private double maxCreatureToughness = Double.MIN_VALUE;

	private float tempCMC;
	
	/**
	 * Counts copies of mana-accelerator cards across creatures and spells together.
	 */
	private double m_ManaCut;
	
	public MTGDeckAnalysis(MTGDeck deck)
	{
		totalCreaturesCMC = 0;
		totalSpellCMC = 0;
		totalCMC = 0;

		totalCreatureNum = 0;
		totalSpellNum = 0;
		totalNum = 0;

		averageCreatureCMC = 0;
		averageSpellCMC = 0;
		averageCMC = 0;

		maxCreatureCMC = Double.MIN_VALUE;
		maxSpellCMC = Double.MIN_VALUE;
		maxCMC = Double.MIN_VALUE;

		m_ManaCut = 0;
		m_deckToAnalitics = deck;
	}

	public void processDeck()
	{
		if (m_deckToAnalitics != null)
		{
			processCreatureCards();
			processSpellCards();

			totalNum = totalCreatureNum + totalSpellNum;
			totalCMC = totalCreaturesCMC + totalSpellCMC;
			// The combined average weights by copies; for a deck with no creatures and no spells,
			// both totals are 0 and the double division gives NaN.
			averageCMC = (totalCMC / totalNum);
		}
	}

	private void processCreatureCards()
	{		
		TreeMap<MTGCard, Integer> creatureCards = m_deckToAnalitics.getCreatureCards();
		
		for (MTGCard creatureCard : creatureCards.keySet())
		{	
			int numCards  = creatureCards.get(creatureCard);
			float tempCMC =  creatureCard.getConvertedManaCost();
			double creaturePower = creatureCard.getPower();
			double creatureToughness = creatureCard.getToughness();
			
			// Cost is weighted by copies; for example 4 copies at cost 2 add 8.
			totalCreaturesCMC += (numCards * tempCMC);
			
			if(maxCreatureCMC < tempCMC)
				maxCreatureCMC = tempCMC;

			if(maxCMC < tempCMC)
				maxCMC = tempCMC;
			
			if(creaturePower > maxCreaturePower)
				maxCreaturePower = creaturePower;
			
			if(creatureToughness > maxCreatureToughness)
				maxCreatureToughness = creatureToughness;

			if(creatureCard.isManaAccelerator())
				m_ManaCut += numCards;

			totalCreatureNum += numCards;
		}

		// When there are no creatures, the average and the maximum are set to -1 as a marker;
		// deckHasCreatures tells this case apart from real values.
		if(totalCreatureNum <= 0)
		{
			averageCreatureCMC = -1;		            		
			maxCreatureCMC = -1;		            		
		}
		else
			averageCreatureCMC = (totalCreaturesCMC / totalCreatureNum);
	}

	public boolean deckHasCreatures()
	{
		return (totalCreatureNum > 0);
	}
	
	/**
	 * Returns -1 when the deck has no creatures, and the starting value when processDeck has not
	 * run.
	 */
	public double getCreatureAverageCMC()
	{
		return averageCreatureCMC;
	}

	public double getCreatureMaxCMC()
	{
		return maxCreatureCMC;
	}
	
	public double getCreatureMaxPower()
	{
		return maxCreaturePower;
	}
	
	public double getCreatureMaxToughness()
	{
		return maxCreatureToughness;
	}
	
	private void processSpellCards()
	{
		SortedMap<MTGCard, Integer> spellCards = m_deckToAnalitics.getSpellsCards();
		
		for (MTGCard spellCard : spellCards.keySet())
		{		
			int numCards  = spellCards.get(spellCard);
			float tempCMC =  spellCard.getConvertedManaCost();

			totalSpellCMC += (numCards * tempCMC);		            		
			totalSpellNum += numCards;

			if(maxSpellCMC < tempCMC)
				maxSpellCMC = tempCMC;

			if(maxCMC < tempCMC)
				maxCMC = tempCMC;				

			if(spellCard.isManaAccelerator())
				m_ManaCut += numCards;
		}

		// As with creatures, -1 marks a deck with no spells; deckHasSpells tells this case apart.
		if(totalSpellNum <= 0)
		{
			averageSpellCMC = -1;		            		
			maxSpellCMC = -1;		            		
		}
		else
			averageSpellCMC = (totalSpellCMC / totalSpellNum);
		
	}

	public boolean deckHasSpells()
	{
		return (totalSpellNum > 0);
	}
	
	public double getSpellAverageCMC()
	{
		return averageSpellCMC;
	}

	public double getSpellMaxCMC()
	{
		return maxSpellCMC;
	}

	public double getDeckAverageCMC()
	{
		return averageCMC;
	}
	
	public double getDeckMaxCMC()
	{
		return maxCMC;
	}
	
	public MTGDeck getDeck()
	{
		return m_deckToAnalitics;
	}
}
