/*
 * Reads and writes decks in a line format where #NAME: and #DESC: lines set the deck name and
 * description. Every other non-empty line is one card: a name, an optional set code in parentheses
 * and an optional *amount. readDeck stores the name and description straight on the deck and
 * passes each card through processCardName to updateDeckInfoHelper. The side-board flag is reset
 * to false on every line, so all cards go to the main deck. getDeckOutput writes the same header
 * and the main deck only.
 */
package gdg.mtg.mtgdoctor.mtgo.strategies;

import gdg.mtg.mtgdoctor.mtgo.MTGOCardInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;

public class DeckStrategyWagic extends ADeckStrategy
{

	public static final String DECK_FORMAT_WAGIC = ".wgc";
	

	@Override
	public void readDeck(String filePath, InputStream inputStream, MTGDeck outDeck, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard)
	{
		try
		{
			// ensure that the description is empty
			outDeck.setDescription("");
			
			BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			boolean isSideDeckCard;
			String amountText;
			String cardNameText;
			String cardSetSymbol;
			int indexOfQtySep;
			MTGOCardInfo cardInfo;
			String deckName;
			String deckDesc;
			String currDesc;
			
			while ((line = bf.readLine()) != null)
			{
				// reset if it should be in the SideDeck
				isSideDeckCard = false;

				// the deck name line
				if (line.startsWith("#NAME:"))
				{
					deckName = line.substring(line.indexOf(":") + 1).trim();
					outDeck.setName(deckName);
					continue;
				}
				// each description line is appended to the description
				else if (line.startsWith("#DESC:"))
				{
					deckDesc = line.substring(line.indexOf(":") + 1);
					currDesc = outDeck.getDescription();
					// Each #DESC line is appended with a newline, so the description builds up
					// line by line and ends with a newline.
					outDeck.setDescription(currDesc + deckDesc + "\n");
					continue;
				}

				// skip any white space, Wagic does not use this
				if (line.length() > 0)
				{
					// When the line has no *amount the amount is 1, and when it has no parentheses
					// there is no set code.
					amountText = "1";
					cardSetSymbol = "";
					
					indexOfQtySep = line.indexOf('*');
					
					// Example: Lightning Bolt (M10) *4 gives the name Lightning Bolt, the set M10
					// and the amount 4. Lightning Bolt *4 takes the next branch with no set, and a
					// bare name gets the amount 1. A parenthesis at index 0 does not count here.
					if (line.indexOf('(') > 0)
					{
						cardNameText = line.substring(0, line.indexOf('(')).trim();
						cardSetSymbol = line.substring(line.indexOf('(') + 1, line.indexOf(')')).trim();
						
						// if there is amount information
						if (indexOfQtySep > 0)
						{
							amountText = line.substring(indexOfQtySep + 1, line.length()).trim();
						}
					}
					// if there is amount information
					else if (indexOfQtySep > 0)
					{
						amountText = line.substring(indexOfQtySep + 1, line.length()).trim();
						cardNameText = line.substring(0, indexOfQtySep).trim();
						
					}
					else
					{
						cardNameText = line.trim();
					}
					
					if (cardNameText.contains("|"))
					{
						cardNameText = cardNameText.substring(0, cardNameText.indexOf('|'));
					}
					cardNameText = processCardName(cardNameText);

					cardInfo = new MTGOCardInfo(cardNameText, cardSetSymbol);
					updateDeckInfoHelper(outDeck, cardInfo, amountText, isSideDeckCard, deckCard, sideBoard);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception ends reading, and cards already read stay in the maps.
			System.out.println(e);
		}
	}

	@Override
	public void writeDeck(MTGDeck deck, String filename, OutputStream outputStream)
	{
		// not implemented for this format
	}

	@Override
	public String getDeckOutput(MTGDeck deckOut)
	{
	
		String output = "";
		
		if (deckOut == null)
		{
			output = "";
		}
		else
		{
			Map<MTGCard, Integer> m_cards = deckOut.getDeck();
			StringBuilder builder = new StringBuilder();

			builder.append("#NAME: ");
			builder.append(deckOut.getName());
			builder.append("\n");
			
			builder.append("#DESC: ");
			// Each newline in the description starts a new #DESC: line, so a multi-line
			// description is written back as several #DESC lines. A null description is written as
			// the text null.
			builder.append(String.valueOf(deckOut.getDescription()).replace("\n", "\n#DESC: "));
			builder.append("\n");
			
			builder.append("#DESC: ");
			builder.append("\n");
			
			builder.append("#DESC: ");
			builder.append("\n");
			
			int cardAmount;
			String cardSetShortName;

			// go through the deck and build it into a string, where each card is on its own line
			for (MTGCard card : m_cards.keySet())
			{
				if (card != null)
				{
					cardAmount = m_cards.get(card);

					builder.append(card.getCardName());
					
					// ensure that it exists
					cardSetShortName = card.getCardSetShortName();
					// The set code is written only when present, which gives output such as Island
					// (M10)  *4 with two spaces before the star; readDeck trims these away.
					if (cardSetShortName != null && cardSetShortName.length() > 0)
					{
						builder.append(" (");
						builder.append(card.getCardSetShortName());
						builder.append(") ");
					}
					
					builder.append(" *");
					builder.append(cardAmount);
					builder.append("\n");
				}
			}

			// the side-board is not written in this format
			deckOut.getSideBoard();
			
			output = builder.toString();
		}

		return output;

	}

	@Override
	public String getFormatExtension()
	{
		return DECK_FORMAT_WAGIC;
	}

}
