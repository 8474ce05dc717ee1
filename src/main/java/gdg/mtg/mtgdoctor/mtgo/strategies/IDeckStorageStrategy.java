package gdg.mtg.mtgdoctor.mtgo.strategies;

import gdg.mtg.mtgdoctor.mtgo.MTGOCardInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import mtg.pwc.utils.MTGDeck;

/**
 * One deck file format: reads a deck's card lines into the two maps, and prints a deck as text.
 */
public interface IDeckStorageStrategy
{
	void readDeck(String filePath, InputStream inputStream, MTGDeck outDeck, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard);

	void writeDeck(MTGDeck deck, String filename, OutputStream outputStream);

	String getDeckOutput(MTGDeck deckOut);

	String getFormatExtension();
}
