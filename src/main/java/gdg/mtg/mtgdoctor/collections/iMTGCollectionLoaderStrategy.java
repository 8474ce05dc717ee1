package gdg.mtg.mtgdoctor.collections;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A source the collection is loaded from and stored to (the collection database or the card database).
 */
public interface iMTGCollectionLoaderStrategy
{
	MTGCollection loadEnties(SQLiteDatabase sqlDB, SQLiteOpenHelper helper);

	MTGCollectionSetEntry loadCardsForSetEntry(MTGCollectionSetEntry setEntry, SQLiteDatabase sqlDB, SQLiteOpenHelper helper);

	void upsertCollectionEntry(MTGCollectionSetEntry setEntry, SQLiteDatabase sqlDB, SQLiteOpenHelper helper);

	void deleteCollectionCardEntry(MTGCollectionCardEntry cardEntry, SQLiteDatabase sqlDB, SQLiteOpenHelper helper);
}
