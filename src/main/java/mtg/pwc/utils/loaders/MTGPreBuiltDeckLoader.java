/*
 * Reads the prebuilt deck asset once, when the singleton is first requested, into two set-keyed
 * maps that keep sets and decks in file order. Each header line closes the deck before it, so a
 * deck is stored when the next header or the end of the file is reached. loadDeckHelper turns one
 * deck's card lines into an MTGDeck by looking up each name in the local card database, then
 * writes the deck and its cards to the user database.
 */
package mtg.pwc.utils.loaders;

import android.content.Context;
import android.util.Log;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * The prebuilt decks shipped with the app (assets/data/prebuilt_decks.txt): intro decks and event
 * decks, grouped by set in file order. A deck starts with a line "INTRO|set|name|description" or
 * "EVENT|set|name|description"; its card lines read "copies card name", sideboard lines
 * "SB: copies card name"; '#' lines are comments. loadDeckHelper stores one of them as a user deck.
 */
public class MTGPreBuiltDeckLoader
{
	public static final String DECKS_ASSET = "data/prebuilt_decks.txt";

	private static MTGPreBuiltDeckLoader m_Instance = null;

	private final LinkedHashMap<String, ArrayList<MTGPrebuiltDeck>> m_introDecks = new LinkedHashMap<String, ArrayList<MTGPrebuiltDeck>>();
	private final LinkedHashMap<String, ArrayList<MTGPrebuiltDeck>> m_eventDecks = new LinkedHashMap<String, ArrayList<MTGPrebuiltDeck>>();
	/**
	 * True only when the whole file was read; a read failure leaves the maps holding whatever
	 * decks were stored before it.
	 */
	private boolean m_bDecksLoaded = false;

	private MTGPreBuiltDeckLoader() {}

	/**
	 * Synchronized so that concurrent first calls build and load only one instance; the file is
	 * read on the calling thread.
	 */
	public static synchronized MTGPreBuiltDeckLoader getInstance()
	{
		if (m_Instance == null)
		{
			m_Instance = new MTGPreBuiltDeckLoader();
			m_Instance.loadDecks(MTGDoctorApplication.getInstance());
		}
		return m_Instance;
	}

	private void loadDecks(Context context)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DECKS_ASSET), "UTF-8"));
			String[] header = null;
			List<String> cards = new ArrayList<String>();
			List<String> sideboard = new ArrayList<String>();
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				// Blank and '#' lines are skipped before header detection, so a comment containing
				// '|' is not taken for a header.
				if (line.length() == 0 || line.startsWith("#"))
				{
					continue;
				}
				if (line.contains("|"))
				{
					// The first header finds header null and stores nothing; card lines before any
					// header are dropped the same way.
					addDeck(header, cards, sideboard);
					// The limit of 4 keeps any further '|' inside the description:
					// "INTRO|M10|Name|a|b" gives the description "a|b".
					header = line.split("\\|", 4);
					cards = new ArrayList<String>();
					sideboard = new ArrayList<String>();
				}
				else if (line.startsWith("SB:"))
				{
					// "SB: 2 Naturalize" becomes "2 Naturalize", the same form as a main deck
					// line.
					sideboard.add(line.substring(3).trim());
				}
				else
				{
					cards.add(line);
				}
			}
			addDeck(header, cards, sideboard);
			reader.close();
			m_bDecksLoaded = true;
		}
		catch (IOException e)
		{
			Log.e("PreBuiltDecks", "Prebuilt decks could not be read", e);
		}
	}

	private void addDeck(String[] header, List<String> cards, List<String> sideboard)
	{
		// A header with fewer than four fields drops its whole deck without a log entry.
		if (header == null || header.length < 4)
		{
			return;
		}
		// Any kind other than EVENT, not only INTRO, goes to the intro decks.
		LinkedHashMap<String, ArrayList<MTGPrebuiltDeck>> decks = "EVENT".equals(header[0]) ? m_eventDecks : m_introDecks;
		ArrayList<MTGPrebuiltDeck> setDecks = decks.get(header[1]);
		if (setDecks == null)
		{
			setDecks = new ArrayList<MTGPrebuiltDeck>();
			decks.put(header[1], setDecks);
		}
		setDecks.add(new MTGPrebuiltDeck(header[1], header[2], header[3],
				cards.toArray(new String[0]), sideboard.toArray(new String[0])));
	}

	public boolean areDecksLoaded()
	{
		return m_bDecksLoaded;
	}

	/**
	 * Returns the loader's own map, so changes made by callers show in the loader.
	 */
	public LinkedHashMap<String, ArrayList<MTGPrebuiltDeck>> getPreBuiltDecks()
	{
		return m_introDecks;
	}

	public LinkedHashMap<String, ArrayList<MTGPrebuiltDeck>> getEventDecks()
	{
		return m_eventDecks;
	}

	public ArrayList<MTGPrebuiltDeck> getDecksInSet(String set)
	{
		return getDecksInSet(m_introDecks, set);
	}

	public ArrayList<MTGPrebuiltDeck> getEventDecksInSet(String set)
	{
		return getDecksInSet(m_eventDecks, set);
	}

	public int getTotalPrebuiltDecks()
	{
		return countDecks(m_introDecks);
	}

	public int getTotalEventDecks()
	{
		return countDecks(m_eventDecks);
	}

	private ArrayList<MTGPrebuiltDeck> getDecksInSet(LinkedHashMap<String, ArrayList<MTGPrebuiltDeck>> decks, String set)
	{
		ArrayList<MTGPrebuiltDeck> setDecks = decks.get(set);
		// An unknown set yields a new empty list, which is not stored in the map.
		return (setDecks == null) ? new ArrayList<MTGPrebuiltDeck>() : setDecks;
	}

	private int countDecks(LinkedHashMap<String, ArrayList<MTGPrebuiltDeck>> decks)
	{
		int total = 0;
		for (ArrayList<MTGPrebuiltDeck> setDecks : decks.values())
		{
			total += setDecks.size();
		}
		return total;
	}

	/**
	 * Stores a prebuilt deck as a user deck; a name already taken gets the date and time appended.
	 * Each card is looked up in the local card database by name in the deck's set, else by name
	 * alone; a card not found there is left out.
	 */
	public void loadDeckHelper(MTGDatabaseHelper db, MTGLocalDatabaseHelper dbLocal, String set,
			String deckName, String deckDesc, String[] cards, String[] sideboard)
	{
		if (db.isDeckByThisNameInDBAlready(deckName))
		{
			deckName += " " + SimpleDateFormat.getDateTimeInstance().format(new Date());
		}
		MTGDeck deck = new MTGDeck(deckName, deckDesc);
		addCards(dbLocal, set, cards, deck, false);
		addCards(dbLocal, set, sideboard, deck, true);

		db.insertDeck(deck);
		db.upsertDeckCards(deck);
	}

	private void addCards(MTGLocalDatabaseHelper dbLocal, String set, String[] cardLines, MTGDeck deck, boolean isSideboard)
	{
		for (String cardLine : cardLines)
		{
			int spacerIndex = cardLine.indexOf(' ');
			// A line with no space, or starting with one, has no count and is skipped.
			if (spacerIndex <= 0)
			{
				continue;
			}
			String cardName = cardLine.substring(spacerIndex + 1).trim();
			List<MTGCard> found = new ArrayList<MTGCard>();
			// Trying the set's full name first picks that set's printing; the name-only lookup
			// covers cards missing from that set.
			dbLocal.getCardsByNameAndSetFullname(new String[] { cardName, set }, found);
			if (found.isEmpty())
			{
				dbLocal.getCardsByName(new String[] { cardName }, found);
			}
			if (found.isEmpty())
			{
				Log.w("PreBuiltDecks", "Card not in the card database: " + cardName);
				continue;
			}
			// The count is parsed only after the card is found; a non-numeric count throws
			// NumberFormatException out of loadDeckHelper, before anything is written to the
			// database.
			int copies = Integer.parseInt(cardLine.substring(0, spacerIndex));
			if (isSideboard)
			{
				// When a name has several printings, the first match is used.
				deck.addCopiesToSideboard(found.get(0), copies);
			}
			else
			{
				deck.addCopiesToDeck(found.get(0), copies);
			}
		}
	}
}
