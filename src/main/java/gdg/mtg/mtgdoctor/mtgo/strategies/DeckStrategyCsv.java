/*
 * Reads and writes decks as comma-separated rows of amount, card name and multiverse id under one
 * header row. readDeck splits each line with splitCsvLine, cleans the name with the inherited
 * processCardName, and passes the row to updateDeckInfoHelper, which adds the amount into the main
 * or side-board map. getDeckOutput writes the same layout, quoting names through formatNameForCsv,
 * and puts a row of empty fields before the side-board. When the file is read back, that
 * empty-amount row switches all later rows to the side-board.
 */
package gdg.mtg.mtgdoctor.mtgo.strategies;

import gdg.mtg.mtgdoctor.mtgo.MTGOCardInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;

public class DeckStrategyCsv extends ADeckStrategy
{

	public static final String DECK_FORMAT_CSV = ".dcsv";
	
	
	@Override
	public void readDeck(String filePath, InputStream inputStream, MTGDeck outDeck, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard)
	{
		try
		{
			BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
			boolean isSideDeckCard = false;
			String line;
			String[] lineParts;
			String amountText;
			String nameText;
			String multiverseId;
			// Starts at -1 so the header line is counted as 0 and skipped.
			int lineCount = -1;
			MTGOCardInfo cardInfo;
			while ((line = bf.readLine()) != null)
			{
				lineCount++;
				
				// ignore the first line since it is just the headers
				if (lineCount == 0)
				{
					continue;
				}
				
				// The separator line ",," written by getDeckOutput gives empty fields and is
				// caught by the empty amount check.
				lineParts = splitCsvLine(line);
				
				// if there is no information or no amount, then it is the signal to switch to SideDeck
				if (lineParts.length == 0 || lineParts[0].length() == 0)
				{
					// The flag is never reset, so every row after the first empty-amount row goes
					// to the side-board.
					isSideDeckCard = true;
					continue;
				}
				
				amountText = lineParts[0];
				nameText = lineParts[1];
				multiverseId = lineParts[2];
				
				// correct the name, e.g. the A-ether character
				nameText = processCardName(nameText);

				// The multiverse id from the third column is kept on the card info.
				cardInfo = new MTGOCardInfo(nameText, "", multiverseId);
				updateDeckInfoHelper(outDeck, cardInfo, amountText, isSideDeckCard, deckCard, sideBoard);
			}
			
		}
		catch (IOException e)
		{
			// An I/O error stops reading, and rows already read stay in the maps.
			e.printStackTrace();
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
			Map<MTGCard, Integer> mainBoardCards = deckOut.getDeck();
			StringBuilder stringBuilder = new StringBuilder();
			
			stringBuilder.append("Card Amount,");
			stringBuilder.append("Card Name,");
			stringBuilder.append("Multiverse Id\n");
		
			int cardAmount;
			String cardName;
			String multiverseId;
			
			for (MTGCard card : mainBoardCards.keySet())
			{
				if (card != null)
				{
					cardAmount = mainBoardCards.get(card);
					cardName = formatNameForCsv(card.getCardName());
					multiverseId = card.getMultiverseID();
					stringBuilder.append(cardAmount);
					stringBuilder.append(",");
					stringBuilder.append(cardName);
					stringBuilder.append(",");
					stringBuilder.append(multiverseId);
					stringBuilder.append("\n");
				}
			}
			
			Map<MTGCard, Integer> sideBoardCards = deckOut.getSideBoard();
			// With no side-board cards the separator row is left out, so the output reads back as
			// a main deck only.
			if (sideBoardCards.isEmpty())
			{
				output = stringBuilder.toString();
			}
			else
			{
				// empty line separating the side-board
				stringBuilder.append(",");
				stringBuilder.append(",");
				stringBuilder.append("\n");
				
				// build the side-board cards
				for (MTGCard card : sideBoardCards.keySet())
				{
					if (card != null)
					{
						cardAmount = sideBoardCards.get(card);
						cardName = formatNameForCsv(card.getCardName());
						multiverseId = card.getMultiverseID();
						stringBuilder.append(cardAmount);
						stringBuilder.append(",");
						stringBuilder.append(cardName);
						stringBuilder.append(",");
						stringBuilder.append(multiverseId);
						stringBuilder.append("\n");
					}
				}
				
				output = stringBuilder.toString();
			}
		}
		
		return output;

	}

	/**
	 * Splits on commas that are outside quotes. A doubled quote becomes one literal quote whether
	 * or not it is inside quotes. Example: 3,"Fire, Ice",42 gives 3, Fire, Ice and 42. There is
	 * always at least one field, so an empty line gives one empty string.
	 */
	private String[] splitCsvLine(String line)
	{
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean inQuotes = false;
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if (c == '"')
			{
				if (i + 1 < line.length() && line.charAt(i + 1) == '"')
				{
					field.append('"');
					i++;
				}
				else
				{
					inQuotes = !inQuotes;
				}
			}
			else if (c == ',' && !inQuotes)
			{
				fields.add(field.toString());
				field.setLength(0);
			}
			else
			{
				field.append(c);
			}
		}
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}

	/**
	 * Doubles each quote, and wraps the name in quotes only when it holds a comma or a newline, so
	 * Fire, Ice becomes "Fire, Ice". A name with quotes but no comma stays unwrapped, and
	 * splitCsvLine still turns its doubled quotes back into single ones.
	 */
	private String formatNameForCsv(String inName)
	{
		String formattedName = inName;
				
		if (inName.contains("\""))
		{
			inName = inName.replace("\"", "\"\"");
			formattedName = inName;
		}

		if (inName.contains(",") || inName.contains("\n"))
		{
			formattedName = "\"" + inName + "\"";
		}
		
		return formattedName;
	}

	@Override
	public String getFormatExtension()
	{
		// Returns null rather than DECK_FORMAT_CSV.
		return null;
	}


}
