/*
 * Builds a collection from the local card database's sets table and fills a set with that
 * database's cards, each at zero quantity. All set entries share the fixed collection ID "col1".
 * Each set's total comes from num_of_cards and its current count starts at 0.
 */
package gdg.mtg.mtgdoctor.collections;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class MTGLocalDatabaseLoaderStrategy implements iMTGCollectionLoaderStrategy {

	@Override
	public MTGCollection loadEnties(SQLiteDatabase sqlDB,
			SQLiteOpenHelper helper) 
	{
		Set<MTGCard> allCards = new HashSet<MTGCard>();
		MTGCollection m_collection = new MTGCollection("col1", "My Collection", 0, 0);
		Cursor cursor = sqlDB.query("sets", new String[]{"set_name","num_of_cards", "date"}, null, null, null, null, null);
		while(cursor.moveToNext())
		{
			// Current quantity starts at 0 because no owned cards come from this source.
			MTGCollectionSetEntry setEntry = new MTGCollectionSetEntry("col1", MTGLocalDatabaseHelper.unSanetizeString(cursor.getString(0)), cursor.getInt(1), 0);
			m_collection.addSetEntryToCollection(setEntry);
		}
		cursor.close();

		return m_collection;
	}

	@Override
	public MTGCollectionSetEntry loadCardsForSetEntry(
			MTGCollectionSetEntry setEntry, SQLiteDatabase sqlDB,
			SQLiteOpenHelper helper)
	{
		MTGLocalDatabaseHelper localDB = (MTGLocalDatabaseHelper)helper;
		// A null or closed database is replaced by the one the helper opens.
		if((sqlDB == null) || (sqlDB.isOpen() == false))
		{
			//open the database
			localDB.tryDBOpen();
			sqlDB = localDB.getDatabase();
		}
		// The set name is sanitized before the lookup, matching how the local helper stores names.
		List<MTGCard> foundCards = localDB.getCardsFromSets(new String[]{MTGLocalDatabaseHelper.sanetizeString(setEntry.getSetName())});
		for(MTGCard card : foundCards)
		{
			MTGCollectionCardEntry cardEntry= new MTGCollectionCardEntry(setEntry.getCollectionID(),
					card.getMultiverseID(),
					card.getCardName(),
					card.getCardSetName(), card.getCardRarity(), 0, 0);
			// The numeric card number is turned into the string form the entry stores.
			String cardCollectorNumber = ""+card.getCardNumber();
			cardEntry.setCardCollectorNumber(cardCollectorNumber);
			setEntry.addEntryToSet(cardEntry);
		}
		// The database is closed after loading, so later calls reopen it through the helper.
		sqlDB.close();
		return setEntry;
	}

	@Override
	public void upsertCollectionEntry(MTGCollectionSetEntry setEntry,
			SQLiteDatabase sqlDB, SQLiteOpenHelper helper) 
	{
		
	}

	@Override
	public void deleteCollectionCardEntry(MTGCollectionCardEntry cardEntry,
			SQLiteDatabase sqlDB, SQLiteOpenHelper helper) 
	{
		
	}

}
