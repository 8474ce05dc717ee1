/*
 * Reads and writes decks as XML with one Cards element per card, carrying its quantity, side-board
 * flag and name as quoted attributes. readDeck skips every line without the text Cards and pulls
 * the attribute values out by plain string search through getDekValueFromKey. It cleans the name
 * with processCardName and adds the amount to the main or side-board map through
 * updateDeckInfoHelper. getDeckOutput writes a fixed XML preamble, then the main deck and the
 * side-board as Cards elements, so its output holds the attributes that readDeck looks for.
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

public class DeckStrategyDek extends ADeckStrategy
{

	public static final String DECK_FORMAT_DEK = ".dek";
	
	
	@Override
	public void readDeck(String filePath, InputStream inputStream, MTGDeck outDeck, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard)
	{
		try
		{
			BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			String amountText;
			String cardNameText;
			MTGOCardInfo cardInfo;
			
			while ((line = bf.readLine()) != null)
			{
				
				// skip any lines with comments or metadata
				if (line.startsWith("//") || !line.contains("Cards"))
				{
					continue;
				}

				amountText = getDekCardAmount(line);
				cardNameText = getDekCardName(line);
				if (cardNameText.contains("|"))
				{
					cardNameText = cardNameText.substring(0, cardNameText.indexOf('|'));
					System.out.println(cardNameText);
				}
				
				cardNameText = processCardName(cardNameText);
				
				cardInfo = new MTGOCardInfo(cardNameText, "");
				updateDeckInfoHelper(outDeck, cardInfo, amountText, isSideDeckDek(line), deckCard, sideBoard);
			}
			
		}
		catch (Exception e)
		{
			// Any exception, such as a line without the expected quotes, ends reading, and cards
			// read before it stay in the maps.
			e.printStackTrace();
			return;
		}
	}

	
	private String getDekCardName(String dekLine)
	{
		
		String cardName = getDekValueFromKey("Name", dekLine);
		
		if (cardName.contains("|"))
		{
			cardName = cardName.substring(0, cardName.indexOf('|'));
			System.out.println(cardName);
		}
		return cardName;
	}
	
	private String getDekCardAmount(String dekLine)
	{
		return getDekValueFromKey("Quantity", dekLine);
	}
	
	private boolean isSideDeckDek(String dekLine)
	{
		boolean isSB = false;
		String value = getDekValueFromKey("Sideboard", dekLine);
		// Only the first letter is checked, so a value of true marks a side-board card, while
		// false or an empty value does not.
		if (value != null && value.length() > 0 && value.charAt(0) == 't')
		{
			isSB = true;
		}
		return isSB;
	}
	
	// the value is the quoted text following the key
	private String getDekValueFromKey(String key, String dataLine)
	{
		// Takes the text between the first two quotes after the key's first occurrence in the
		// line. Example: in Quantity="4" Sideboard="false", the key Quantity yields 4.
		int startOfKey = dataLine.indexOf(key);
		int startOfValue = dataLine.indexOf('"', startOfKey);
		int endOfValue = dataLine.indexOf('"', startOfValue + 1);
		return dataLine.substring(startOfValue + 1, endOfValue);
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
			builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<Deck xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
					+ "<NetDeckID>0</NetDeckID>\n"
					+ "<PreconstructedDeckID>0</PreconstructedDeckID>");

			int cardAmount;

			for (MTGCard card : m_cards.keySet())
			{
				if (card != null)
				{
					builder.append("\n<Cards CatID=\"");
					builder.append(card.getMultiverseID());
					builder.append("\" Quantity=\"");
					cardAmount = m_cards.get(card);
					builder.append(cardAmount);
					builder.append("\" Sideboard=\"false\" Name=\"");
					builder.append(card.getCardName());
					builder.append("\" />");
				}
			}
			
			m_cards = deckOut.getSideBoard();
			for (MTGCard card : m_cards.keySet())
			{
				if (card != null)
				{
					builder.append("\n<Cards CatID=\"");
					builder.append(card.getMultiverseID());
					builder.append("\" Quantity=\"");
					cardAmount = m_cards.get(card);
					builder.append(cardAmount);
					builder.append("\" Sideboard=\"true\" Name=\"");
					builder.append(card.getCardName());
					builder.append("\" />");
				}
			}
			// Each element opens with its own newline, so the closing tag follows the last element
			// on the same line.
			builder.append("</Deck>");
			
			output = builder.toString();
		}

		return output;

	}

	@Override
	public String getFormatExtension()
	{
		return DECK_FORMAT_DEK;
	}

}
