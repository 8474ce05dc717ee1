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

/**
 * Plain-text deck format: "amount name" on each line, side-board lines prefixed with "SB:", and
 * lines starting with "//" ignored.
 */
public class DeckStrategyDec extends ADeckStrategy
{

	public static final String DECK_FORMAT_DEC = ".dec";
	
	
	@Override
	public void readDeck(String filePath, InputStream inputStream, MTGDeck outDeck, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard)
	{
		try
		{
			BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			boolean isSideDeckCard;
			int spacerIndex;
			String amountText;
			String cardNameText;
			MTGOCardInfo cardInfo;
			
			while ((line = bf.readLine()) != null)
			{
				
				// skip any lines with comments or empty lines
				if (line.startsWith("//") || line.length() <= 0)
				{
					continue;
				}
				

				// reset if it should be in the SideDeck
				isSideDeckCard = false;
				
				// side-board cards are prefixed with "SB:"
				if (line.startsWith("SB:"))
				{
					isSideDeckCard = true;
					// Every "SB:" in the line is removed and the rest trimmed. This also strips
					// the tab that getDeckOutput writes after "SB:".
					line = line.replace("SB:", "").trim();
				}
				
				// The amount is everything before the first space. A line without a space makes
				// substring throw, and the handler below ends the read, keeping the cards already
				// added.
				spacerIndex = line.indexOf(' ');
				amountText = line.substring(0, spacerIndex);
				cardNameText = line.substring(spacerIndex + 1, line.length()).trim();
				// Text from the first '|' onward is dropped from the name.
				if (cardNameText.contains("|"))
				{
					cardNameText = cardNameText.substring(0, cardNameText.indexOf('|'));
				}
				
				cardNameText = processCardName(cardNameText);

				cardInfo = new MTGOCardInfo(cardNameText, "");
				updateDeckInfoHelper(outDeck, cardInfo, amountText, isSideDeckCard, deckCard, sideBoard);
			}
			
		}
		catch (Exception e)
		{
			return;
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

			int cardAmount;

			// go through the deck and build it into a string, where each card is on its own line
			for (MTGCard card : m_cards.keySet())
			{
				if (card != null)
				{
					cardAmount = m_cards.get(card);

					builder.append(cardAmount);
					builder.append(" ");
					builder.append(card.getCardName());
					builder.append("\n");
				}
			}
			
			// go through the side-board, each card on its own line prefixed with "SB:"
			m_cards = deckOut.getSideBoard();
			for (MTGCard card : m_cards.keySet())
			{
				if (card != null)
				{
					cardAmount = m_cards.get(card);

					// The "SB:" prefix marks only this line, matching the reader, which resets the
					// flag for every line.
					builder.append("SB:\t");
					builder.append(cardAmount);
					builder.append(" ");
					builder.append(card.getCardName());
					builder.append("\n");
				}
			}

			output = builder.toString();
		}

		return output;

	}

	@Override
	public String getFormatExtension()
	{
		return DECK_FORMAT_DEC;
	}

}
