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
 * Plain-text deck format: "amount name" lines. A line containing "Sideboard" moves every following
 * line to the side-board.
 */
public class DeckStrategyTxt extends ADeckStrategy
{

	public static final String DECK_FORMAT_TXT = ".txt";
	

	public static final String SIDE_BOARD = "Sideboard:";
	
	@Override
	public void readDeck(String filePath, InputStream inputStream, MTGDeck outDeck, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard)
	{
		try
		{
			BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			boolean isSideboard = false;
			int spacerIndex;
			String amountText;
			String cardNameText;
			MTGOCardInfo cardInfo;
			
			while ((line = bf.readLine()) != null)
			{
				
				// skip any lines with comments or blank lines
				if (line.startsWith("//") || line.trim().length() <= 0)
				{
					continue;
				}
				
				// if we see the sideboard information, then switch it
				if (line.contains("Sideboard") || line.length() <= 0)
				{
					// The switch is one-way, and any line containing "Sideboard" triggers it,
					// including the "Sideboard:" line that getDeckOutput writes.
					isSideboard = true;
					continue;
				}
				
				// Tabs become spaces so "4<tab>Name" splits like "4 Name". A line with no space or
				// tab makes substring throw, and reading stops with the cards read so far.
				line = line.replace('\t', ' ');
				spacerIndex = line.indexOf(' ');
				amountText = line.substring(0, spacerIndex);
				cardNameText = line.substring(spacerIndex + 1, line.length()).trim();
				if (cardNameText.contains("|"))
				{
					cardNameText = cardNameText.substring(0, cardNameText.indexOf('|'));
				}

				cardNameText = processCardName(cardNameText);
				
				cardInfo = new MTGOCardInfo(cardNameText, "");
				updateDeckInfoHelper(outDeck, cardInfo, amountText, isSideboard, deckCard, sideBoard);
			}
			
		}
		catch (Exception e)
		{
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

			// add the information about the sideboard to indicate a switch to that section of the format
			builder.append(SIDE_BOARD + "\n");
			
			// go through the side-board and build it into a string, where each card is on its own line
			m_cards = deckOut.getSideBoard();
			// The marker is written even when the side-board is empty; the reader then just
			// switches sections with nothing after it.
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
			
			output = builder.toString();
		}

		return output;

	}

	@Override
	public String getFormatExtension()
	{
		return DECK_FORMAT_TXT;
	}

}
