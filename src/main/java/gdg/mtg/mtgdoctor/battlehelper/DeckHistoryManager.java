/*
 * Keeps one process-wide cache of deck history records keyed by deck name; the holder class
 * creates the instance on the first getInstance call. Reads fill the cache from the database when
 * a name is missing, while updates write straight to the database.
 */
package gdg.mtg.mtgdoctor.battlehelper;

import android.content.Context;

import java.util.HashMap;

import mtg.pwc.utils.MTGDeckHistory;
import mtg.pwc.utils.database.MTGDatabaseHelper;

public class DeckHistoryManager {

	private HashMap<String,MTGDeckHistory> mDeckHistoryRecords;
	
	private DeckHistoryManager() {
		mDeckHistoryRecords = new HashMap<String, MTGDeckHistory>();
	}

	public static DeckHistoryManager getInstance() {
		return DeckHistoryManager.Holder.INSTANCE;
	}

	public void updateDeckHistory(Context con, MTGDeckHistory deckHistory)
	{
		MTGDatabaseHelper db = new MTGDatabaseHelper(con);
		// Writes to the database only; the cache map is not changed here.
		db.upsertDeckHistory(deckHistory);
		db.close();
	}
	
	public MTGDeckHistory getGetDeckHistory(Context context, String deckName)
	{
		MTGDeckHistory deckHistory = null;
		// containsKey is used rather than a null check on get, so if the load returns null for a
		// deck, that null is cached too and the deck is not loaded again.
		if (mDeckHistoryRecords.containsKey(deckName))
		{
			deckHistory = mDeckHistoryRecords.get(deckName);
		}
		else {
			MTGDatabaseHelper db = new MTGDatabaseHelper(context);
			deckHistory = db.loadDeckHistory(deckName);
			db.close();
			mDeckHistoryRecords.put(deckName, deckHistory);
		}
		return deckHistory;
	}
	
	private static final class Holder {
		private static final DeckHistoryManager INSTANCE = new DeckHistoryManager();
	}
}
