/*
 * Reads a collection, its set entries and, set by set, their cards from the collection database
 * tables; it also writes a whole set entry back and deletes card rows. loadEnties builds the
 * collection and its card-less set entries. loadCardsForSetEntry then fills one set at a time
 * through addEntryToSet, so the set's counts are rebuilt from its card rows. loadCardsForSetEntry
 * and deleteCollectionCardEntry close the database they used, reopening it through the helper
 * first if it was closed.
 */
package gdg.mtg.mtgdoctor.collections;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mtg.pwc.utils.database.MTGDatabaseHelper;

//Our ORM object should load data from the database uisng multiple strategies
//This strategy loads the collection and its cards from the collection database.
public class MTGDatabaseLoaderStrategy implements iMTGCollectionLoaderStrategy {

	@Override
	public MTGCollection loadEnties(SQLiteDatabase sqlDB,
			SQLiteOpenHelper helper) {
		Cursor cursor = sqlDB.query("ColCollectionTable", 
				new String[]{"CollectionID","CollectionName","CollectionTotalQty", "CollectionCurrentQty", "CollectionCurrentValue"},
				null, null, null, null, null);
		// Only the first row of ColCollectionTable becomes the collection; with an empty table the
		// cursor stays before the first row and the reads below have no row.
		cursor.moveToNext();
		
		MTGCollection col = new MTGCollection(
				MTGDatabaseHelper.dbUnSanetizInputString(cursor.getString(0)),
				MTGDatabaseHelper.dbUnSanetizInputString(cursor.getString(1)),
				cursor.getInt(2),
				cursor.getInt(3)
				);
		
		cursor.close();
		//The current and total columns come in the opposite order to the constructor arguments
		cursor = sqlDB.query("ColSetEntry", 
				new String[]{"CollectionID","SetName","SetCurrentQty", "SetTotalQty", "SetCurrentValue", "SetHidden"},
				"CollectionID=?", new String[]{col.getCollectionID()}, null, null, null);
		// Each ColSetEntry row of this collection becomes a set entry with no cards yet.
		while(cursor.moveToNext())
		{
			MTGCollectionSetEntry setEntry = new MTGCollectionSetEntry(
					MTGDatabaseHelper.dbUnSanetizInputString(cursor.getString(0)),
					MTGDatabaseHelper.dbUnSanetizInputString(cursor.getString(1)),
					cursor.getInt(3),
					cursor.getInt(2));
			// SetHidden is stored as an integer: only 1 marks the set hidden, any other value
			// leaves it visible.
			setEntry.setHidden(cursor.getInt(5) == 1);
			col.addSetEntryToCollection(setEntry);
		}
		
		cursor.close();
		return col;
	}

	@Override
	public MTGCollectionSetEntry loadCardsForSetEntry(
			MTGCollectionSetEntry setEntry, SQLiteDatabase sqlDB,
			SQLiteOpenHelper helper) {
		
		Cursor cursor = null;
		if(sqlDB.isOpen() == false)
		{
			sqlDB = helper.getReadableDatabase();
		}
		// Set names are stored sanitized and unsanitized on read, so the name is sanitized again
		// to match the CardSet column.
		cursor = sqlDB.query("ColCardEntry", 
				new String[]{"CardID","CardName", "CardRarity", "CardQty", "CardFoilQty", "CardSet", "CardValue", "CardCollectorNum"},
				"CardSet=?", new String[]{MTGDatabaseHelper.dbSanetizeInputString(setEntry.getSetName())}, null, null, null);
		while(cursor.moveToNext())
		{
			MTGCollectionCardEntry cardEntry= new MTGCollectionCardEntry(setEntry.getCollectionID(),
					cursor.getString(0),
					MTGDatabaseHelper.dbUnSanetizInputString(cursor.getString(1)),
					setEntry.getSetName(), cursor.getString(2), cursor.getInt(3), cursor.getInt(4));
			cardEntry.setCardCollectorNumber(cursor.getString(7));
			// The first card added resets the counts loaded from ColSetEntry, so they are rebuilt
			// from the cards; a row with CardQty 2 and CardFoilQty 1 adds 1 to the current count
			// and 3 to the copies.
			setEntry.addEntryToSet(cardEntry);
		}
		cursor.close();
		// The caller's database is closed here and must be reopened before further use.
		sqlDB.close();
		return setEntry;
	}

	@Override
	public void upsertCollectionEntry(MTGCollectionSetEntry setEntry,
			SQLiteDatabase sqlDB, SQLiteOpenHelper helper) 
	{
		
		MTGDatabaseHelper mtgDB = null;
		// The helper must be an MTGDatabaseHelper, or the cast throws ClassCastException.
		mtgDB = (MTGDatabaseHelper) helper;
		
		mtgDB.upsertCollectionEntireSetEntry(setEntry, sqlDB);
		
	}

	@Override
	public void deleteCollectionCardEntry(MTGCollectionCardEntry cardEntry,
			SQLiteDatabase sqlDB, SQLiteOpenHelper helper) 
	{
		final String whereClause = "CardID=?";
		if(sqlDB.isOpen() == false)
		{
			sqlDB = helper.getWritableDatabase();
		}
		// The delete matches on CardID alone, so every row with that ID is removed whatever its
		// set.
		sqlDB.delete("ColCardEntry", whereClause, new String[]{cardEntry.getMultiverseID()});
		if(sqlDB.isOpen())
		{
			sqlDB.close();
		}
		
	}

}
