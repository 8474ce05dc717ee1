package gdg.mtg.mtgdoctor.mtgo.strategies;

import gdg.mtg.mtgdoctor.mtgo.MTGOCardInfo;

import java.util.HashMap;

import mtg.pwc.utils.MTGDeck;

/**
 * Shared parsing helpers for the deck format strategies. Subclasses split each line into name and
 * amount text and pass them to updateDeckInfoHelper.
 */
public abstract class ADeckStrategy implements IDeckStorageStrategy
{

	/**
	 * Amounts for the same card add up, so a card listed twice is stored once with the sum; this
	 * only works when the MTGOCardInfo keys are equal. An amount that cannot be parsed still adds
	 * the card, with 0.
	 */
	protected void updateDeckInfoHelper(MTGDeck tempDeck, MTGOCardInfo cardInfo, String amountText, boolean isSideDeckCard, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard)
	{
		int amountCardNum = convertStringToInt(amountText);
		
		// if the card should be on the side deck
		if (isSideDeckCard)
		{
			// if the list already contains the card, then need to change the amount
			if (sideBoard.containsKey(cardInfo))
			{
				// add on the amount to the current amount
				amountCardNum += sideBoard.get(cardInfo);
			}
			
			// store the amount, which also adds the first instance of the card
			sideBoard.put(cardInfo, amountCardNum);
		}
		else
		{
			// if the list already contains the card, then need to change the amount
			if (deckCard.containsKey(cardInfo))
			{
				amountCardNum += deckCard.get(cardInfo);
			}
			
			// store the amount, which also adds the first instance of the card
			deckCard.put(cardInfo, amountCardNum);
		}
	}
	
	/**
	 * Gives 0 for null, for empty text, or when any non-digit is left after every 'x' or 'X' is
	 * removed. For example "4x" gives 4, "4 x" gives 0 because of the space, and "-1" gives 0.
	 */
	protected int convertStringToInt(String numberText)
	{
		int num = 0;
		int digit = 0;
		boolean bad = false;

		if (numberText != null)
		{
			numberText = numberText.toLowerCase();
			if (numberText.contains("x"))
			{
				numberText = numberText.replace("x", "");
			}
			for (int i = 0; i < numberText.length(); i++)
			{
				char digitChar = numberText.charAt(i);
				digit = digitChar - '0';

				if (digit < 0 || digit > 9)
				{
					bad = true;
					break;
				}

				num = num * 10 + digit;
			}

			if (bad)
			{
				num = 0;
			}
		}

		return num;
	}

	protected String correctAETherProblem(String cardName)
	{
		String newName;
		if (cardName == null)
		{
			cardName = "";
		}
		else if (cardName.length() >= 2)
		{
			// Only the first occurrence of character 198 is replaced by "AE". Names shorter than
			// two characters are returned unchanged.
			int indexOfAE = cardName.indexOf((char)198);

			// did we find the a-ether character
			if (indexOfAE >= 0)
			{
				// if it is the start of the name
				if (indexOfAE == 0)
				{
					newName = cardName.substring(1);
					newName = "AE" + newName;
				}
				else
				{
					String first = cardName.substring(0, indexOfAE);
					newName = first + "AE" + cardName.substring(indexOfAE + 1);
				}
				// update the short name
				cardName = newName;
			}
		}
		return cardName;
	}

	protected String getSplitCardName(String cardName)
	{
		// Only names holding both "//" and "(" are cut; all others pass through unchanged.
		if (cardName.contains("//") && cardName.contains("("))
		{
			cardName = cardName.substring(cardName.lastIndexOf('/') + 1, cardName.indexOf('(')).trim();
		}
		return cardName;
	}

	protected String resolveEncodingProblem(String cardName)
	{
		// check for "u with a circumflex"
		if (cardName.contains("û"))
		{
			cardName = cardName.replace("û", "u");
		}
		return cardName;
	}

	
	protected String processCardName(String cardName)
	{
		// The order matters: correctAETherProblem turns null into "", and getSplitCardName needs a
		// non-null name because it calls contains on it.
		return resolveEncodingProblem(getSplitCardName(correctAETherProblem(cardName)));
	}
	
}
