/*
 * Stores the app's cards, two-faced cards, decks with main and side boards, deck win/loss history,
 * card collections, set search info and user profiles in one SQLite file. It also chooses whether
 * that file lives in the default database folder or in the app's external files directory. Most
 * public methods open a handle through SQLiteOpenHelper, run their queries and close it before
 * returning, so calls hold no connection between them. Several helpers that take a handle close or
 * reopen it themselves. Text keys such as card, deck and set names go through
 * dbSanetizeInputString before they are written or searched and through dbUnSanetizInputString
 * after they are read, so the two must be used as a pair. Deck loading takes card data from
 * MTGLocalDatabaseHelper and only thumbnails from here, and reports progress to an optional
 * listener.
 */
package mtg.pwc.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import gdg.mtg.mtgdoctor.collections.MTGCollection;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;
import gdg.mtg.mtgdoctor.profiles.UserProfile;
import gdg.mtg.mtgdoctor.search.decorators.SearchFilterComponent;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckHistory;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.boards.IMTGBoard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.boards.IMTGBoardSide;

import org.acra.ErrorReporter;

/**
 * Database of the user's cards, decks, deck history, collections and profiles.
 * The database file lives either in the default location or on the SD card.
 */
public class MTGDatabaseHelper extends SQLiteOpenHelper implements Serializable 
{
	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------
	
	public static final String PREF_KEY_DB = "DECKS_DB_SD";
	
	//-------------------------------------------------------------------------
	// Public Interface
	//-------------------------------------------------------------------------	
	    //Constructor needs to grab that database name either from SD or from memory 
		public MTGDatabaseHelper(Context context)
		{
			/**
			 * @param context to use to open or create the database
			 * @param name of the database file, or null for an in-memory database
			 * @param factory to use for creating cursor objects, or null for the default
			 * @param version number of the database (starting at 1); if the database is older, {@link #onUpgrade} will be used to upgrade the database; if the database is newer, {@link #onDowngrade} will be used to downgrade the database
			 * */
			super(context, getDatabaseName(context), null, DATABASE_VERSION);
			m_context = context;
		}
		
		/**
		 * Grabs the name of the database: the full path on the SD card if the database was moved there,
		 * otherwise the plain name in the default location.
		 * @param context
		 * @return the database name or path
		 */
		private static String getDatabaseName(Context context)
		{
			String databaseName = null;
			
			//Find out where the database lives
			SharedPreferences settings = context.getSharedPreferences("MTG_DOCTOR_PREFS",Context.MODE_PRIVATE);
			// The flag defaults to false, so a fresh install keeps the file in the default
			// location until exportDatabaseToSD commits true under PREF_KEY_DB.
			boolean isDbOnSD = settings.getBoolean(PREF_KEY_DB, false);
			
			//If the database is on the SD card use the full path, otherwise let SQLite use the default place
			File extDir = isDbOnSD ? context.getExternalFilesDir(null) : null;
			// When the flag is set but getExternalFilesDir returns null because shared storage is
			// unavailable, the plain name is used, and SQLite opens or creates a file in the
			// default database folder instead.
			if(extDir != null)
			{
				// Example: with the flag set and an external files directory D, the result is D +
				// "/MGTDoctorDB". SQLiteOpenHelper opens an absolute path as given. The choice is
				// made once per helper, in the constructor.
				databaseName = extDir.getAbsolutePath() + "/" + dbName;
			}
			else
				databaseName = dbName;
			
			return databaseName;
		}
		
		//External storage is available when the app has an external files directory
		public synchronized boolean isSDCardPresent()
		{
			// Presence is judged only by getExternalFilesDir being non-null. getBytesInSD and
			// exportDatabaseToSD both start from this test.
			File sd_card = m_context.getExternalFilesDir(null);
			return sd_card != null;
		}

		/**
		 * onCreate runs only for a file with no schema yet. It builds all eleven tables in their
		 * current shape, including the columns onUpgrade appends with ALTER TABLE, so a new file
		 * needs none of those additions. Card and dual-card rows are keyed by multiverse id as
		 * TEXT. The dual row's key is the front id. Deck names are NOCASE primary keys. The
		 * main-deck mapping has a composite key on deck name and card id, so INSERT OR REPLACE
		 * overwrites one card's quantity instead of adding a second row.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			//Create card table, mostly for use later but we'll need this 
			//onCreate so that we don't end up with a db file that happens to have the same name but does not have the table
			db.execSQL("CREATE TABLE "
					   + cardTable + " ("
					   + cardcolMultiverseID + " TEXT PRIMARY KEY , "
					   + cardcolName + " TEXT COLLATE NOCASE," //col name + ... TEXT... 
					   + cardcolBlackMana + " INTEGER ," //col name + ...  INTEGER...
					   + cardcolWhiteMana + " INTEGER ," 
					   + cardcolRedMana + " INTEGER ," 
					   + cardcolBlueMana + " INTEGER ," 
					   + cardcolGreenMana + " INTEGER ," 
					   + cardcolColorlessMana + " INTEGER ," 
					   + cardcolConvertedCost + " INTEGER ," 
					   + cardcolType + " TEXT,"
					   + cardcolPower + " INTEGER ," 
					   + cardcolToughness + " INTEGER, " 
					   + cardcolCardImageBlob + " BLOB) "
					   );
			
			//Create dual card table, mostly for use later but we'll need this 
			//onCreate so that we don't end up with a db file that happens to have the same name but does not have the table
			db.execSQL("CREATE TABLE "
					   + dualCardTable + " ( "
					   + cardcolMultiverseID + " TEXT PRIMARY KEY , "
					   + flippedCardcolMultiverseID + " TEXT, "
					   + cardcolName + " TEXT COLLATE NOCASE, "
					   + cardcolType + " TEXT, "
					   + cardcolPower + " INTEGER ," 
					   + cardcolToughness + " INTEGER, " 
					   + cardcolCardImageBlob + " BLOB) "
					   );
			
			//Create Deck table
			db.execSQL("CREATE TABLE "
					 + deckTable + " (" 
					 + deckcolDeckName + " TEXT COLLATE NOCASE PRIMARY KEY," 
					 + deckcolDeckDescription + " TEXT, "
					 + deckcolCommanderId + " TEXT )"
					 );

			//Create table to map cards to decks
			db.execSQL("CREATE TABLE "
					 + deckToCardTable + " (" 
					 + deckcolDeckName  + " TEXT COLLATE NOCASE,"
					 + cardcolMultiverseID + " TEXT," 
					 + colCardAmount + " INTEGER,"
			         + " PRIMARY KEY ( " + deckcolDeckName + "," 
			         + cardcolMultiverseID + "))"
					 );
			
			// This has the same shape as the main-deck mapping. With the NOCASE deck name in the
			// composite key, "Burn" and "burn" share the same sideboard rows.
			db.execSQL("CREATE TABLE "
					 + sideBoardToCardTable + " (" 
					 + deckcolDeckName  + " TEXT COLLATE NOCASE,"
					 + cardcolMultiverseID + " TEXT," 
					 + colCardAmount + " INTEGER,"
			         + " PRIMARY KEY ( " + deckcolDeckName + "," 
			         + cardcolMultiverseID + "))"
					 );
			
			// Search info is keyed on card name plus set name. Storing the same card for the same
			// set again replaces its number, artist and rarity rather than adding a row.
			db.execSQL("CREATE TABLE "
					 + setCardTable + " (" 
					 + setcolName + " TEXT COLLATE NOCASE," //col name + ... TEXT, 
					 + setcolCardNumber + " TEXT ," 
					 + setcolArtist + " TEXT,"
					 + setcolRarity + " TEXT,"
					 + setcolSetName + " TEXT,"
					 + "PRIMARY KEY ( " + setcolName + "," + setcolSetName + "))"
					 );
			
			// There is one row per deck name, holding the counters written by upsertDeckHistory.
			// Deck names compare without case, as in the deck table.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ deckHistoryTable + " (" 
					+ dht_deckName + " TEXT COLLATE NOCASE," 
					+ dht_wins + " INTEGER,"
					+ dht_losses + " INTEGER,"
					+ dht_draws + " INTEGER, "
					+ "PRIMARY KEY ( " + dht_deckName + "))"
					);
			
			// Card entries are keyed only on card id, so a given id has one row whatever set or
			// collection refers to it. The declared column order is what
			// buildCollectionCardEntryFromCursor reads by position through SELECT *.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ colCardEntryTable + "(" 
						+ ccet_cardId + " TEXT, "
						+ ccet_cardName + " TEXT COLLATE NOCASE, "
						+ ccet_cardQty + " INTEGER, "
						+ ccet_cardSet + " TEXT COLLATE NOCASE, "
						+ ccet_cardFoilQty + " INTEGER, "
						+ ccet_cardRarity + " TEXT, "
						+ ccet_cardValue + " REAL, "
						+ ccet_cardCollectorNumber + " TEXT COLLATE NOCASE, "
						+ " PRIMARY KEY (" + ccet_cardId + "))");
			
			// Set entries are keyed on collection id plus set name. SetHidden holds the 1 or 0
			// written by the set upsert methods and tested for 1 by hasSetEntry.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ colSetTable + "(" 
						+ cst_colId + " TEXT COLLATE NOCASE, "
						+ cst_setName + " TEXT COLLATE NOCASE, "
						+ cst_setCurrentQty + " INTEGER, "
						+ cst_setTotalQty + " INTEGER, "
						+ cst_setCurrentValue + " REAL,"
						+ cst_setDate + " TEXT COLLATE NOCASE,"
						+ cst_setHidden + " INTEGER, "
						+ " PRIMARY KEY (" + cst_colId + ", " + cst_setName +"))");
					
			// There is one row per collection id with its running totals, replaced whole by each
			// collection upsert method.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ colColTable + "(" 
						+ cct_colID + " TEXT COLLATE NOCASE, "
						+ cct_colName + " TEXT COLLATE NOCASE, "
						+ cct_colCurrntQty + " INTEGER, "
						+ cct_colTotalQty + " INTEGER, "
						+ cct_colCurrentValue + " REAL,"
						+ " PRIMARY KEY (" + cct_colID + "))");
			
			// No key is declared. Profiles are addressed by SQLite's implicit rowid, read and
			// matched as _ROWID_ by the profile methods.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ userProfileTable + "("
					+ upt_colDCI + " TEXT COLLATE NOCASE, "
					+ upt_colName + " TEXT COLLATE NOCASE, "
					+ upt_colCity + " TEXT COLLATE NOCASE, "
					+ upt_colState + " TEXT COLLATE NOCASE, "
					+ upt_colCountry + " TEXT COLLATE NOCASE, "
					+ upt_colZipCode + " TEXT COLLATE NOCASE" + " )");
		}
		
		/**
		 * getWritableDatabase is what makes SQLiteOpenHelper create or upgrade the file. Calling
		 * this once moves onCreate or onUpgrade ahead of the first real query.
		 */
		public void initDB()
		{
			//Will force the DB to be initilized
			SQLiteDatabase db = getWritableDatabase();
			db.close();
		}

		/**
		 * Called when the stored version is below DATABASE_VERSION. It first creates any table an
		 * older file lacks, then probes column counts and appends newer columns, so any earlier
		 * version reaches the current shape without per-version branches. The creates must come
		 * first because the probes below query colCardEntryTable and colSetTable. The deck table
		 * is not created here and must already exist.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					   + sideBoardToCardTable + " (" 
					   + deckcolDeckName  + " TEXT COLLATE NOCASE,"
					   + cardcolMultiverseID + " TEXT," 
					   + colCardAmount + " INTEGER,"
			           + " PRIMARY KEY ( " + deckcolDeckName + "," 
			           + cardcolMultiverseID + "))"
					   );
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
				      + setCardTable + " (" 
					  + setcolName + " TEXT COLLATE NOCASE," //col name + ... TEXT, 
					  + setcolCardNumber + " TEXT ," 
					  + setcolArtist + " TEXT,"
					  + setcolRarity + " TEXT,"
					  + setcolSetName + " TEXT,"
					  + "PRIMARY KEY ( " + setcolName + "," + setcolSetName + "))"
					  );
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ deckHistoryTable + " (" 
					+ dht_deckName + " TEXT COLLATE NOCASE," 
					+ dht_wins + " INTEGER,"
					+ dht_losses + " INTEGER,"
					+ dht_draws + " INTEGER, "
					+ "PRIMARY KEY ( " + dht_deckName + "))"
					);
			
			// This older seven-column shape has no collector number. A table created here is
			// widened by the ALTER below to the eight columns onCreate builds.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ colCardEntryTable + "(" 
						+ ccet_cardId + " TEXT, "
						+ ccet_cardName + " TEXT COLLATE NOCASE, "
						+ ccet_cardQty + " INTEGER, "
						+ ccet_cardSet + " TEXT COLLATE NOCASE, "
						+ ccet_cardFoilQty + " INTEGER, "
						+ ccet_cardRarity + " TEXT, "
						+ ccet_cardValue + " REAL, "
						+ " PRIMARY KEY (" + ccet_cardId + "))");
			
			// Created here with six columns and no SetHidden. The probe below appends it as the
			// seventh.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ colSetTable + "(" 
						+ cst_colId + " TEXT COLLATE NOCASE, "
						+ cst_setName + " TEXT COLLATE NOCASE, "
						+ cst_setCurrentQty + " INTEGER, "
						+ cst_setTotalQty + " INTEGER, "
						+ cst_setCurrentValue + " REAL,"
						+ cst_setDate + " TEXT COLLATE NOCASE,"
						+ " PRIMARY KEY (" + cst_colId + ", " + cst_setName +"))");
					
			db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ colColTable + "(" 
						+ cct_colID + " TEXT COLLATE NOCASE, "
						+ cct_colName + " TEXT COLLATE NOCASE, "
						+ cct_colCurrntQty + " INTEGER, "
						+ cct_colTotalQty + " INTEGER, "
						+ cct_colCurrentValue + " REAL,"
						+ " PRIMARY KEY (" + cct_colID + "))");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ userProfileTable + "("
					+ upt_colDCI + " TEXT COLLATE NOCASE, "
					+ upt_colName + " TEXT COLLATE NOCASE, "
					+ upt_colCity + " TEXT COLLATE NOCASE, "
					+ upt_colState + " TEXT COLLATE NOCASE, "
					+ upt_colCountry + " TEXT COLLATE NOCASE, "
					+ upt_colZipCode + " TEXT COLLATE NOCASE" + " )");
			
			//Add the columns that older versions of the tables are missing
			Cursor cursor = db.rawQuery("SELECT * FROM " + deckTable, null);
			// SELECT * on an empty table still reports its columns, so the count works before any
			// row exists. Example: a deck table with only name and description gives 2, and 2 < 3,
			// so CommanderMultiverse is added and existing rows get ''.
			int AmountOfColumns = cursor.getColumnCount();
			if (AmountOfColumns < 3)
			{
			  db.execSQL("ALTER TABLE " + deckTable + " ADD COLUMN " +  deckcolCommanderId +" TEXT DEFAULT ''");
			}
			cursor.close();
			cursor = db.rawQuery("SELECT * FROM " + colCardEntryTable, null);
			AmountOfColumns = cursor.getColumnCount();
			// Example: the seven-column table created above gives 7, and 7 < 8, so
			// CardCollectorNum becomes the eighth column. That puts it at index 7, where
			// buildCollectionCardEntryFromCursor and loadSetEntry read it.
			if (AmountOfColumns < 8)
			{
			  db.execSQL("ALTER TABLE " + colCardEntryTable + " ADD COLUMN " +  ccet_cardCollectorNumber +" TEXT DEFAULT ''");
			}
			cursor.close();
			cursor = db.rawQuery("SELECT * FROM " + colSetTable, null);
			AmountOfColumns = cursor.getColumnCount();
			// Existing set rows get SetHidden 0, which hasSetEntry reads as not hidden because
			// only 1 counts.
			if (AmountOfColumns < 7)
			{
			  db.execSQL("ALTER TABLE " + colSetTable + " ADD COLUMN " +  cst_setHidden +" INTEGER DEFAULT 0");
			}
			cursor.close();
		}
		@Override
		public void onOpen(SQLiteDatabase db)
		{
			super.onOpen(db);
		}
		
		/**
		 * queryNumEntries counts deck-table rows only, so a deck with no cards still counts and
		 * card mapping rows do not.
		 */
		public long getUserDecksCount()
		{
			SQLiteDatabase db = this.getReadableDatabase();
			long deckCount = DatabaseUtils.queryNumEntries(db, deckTable);
			if(db.isOpen())
			{
				db.close();
			}
			return deckCount;
		}

		//
	    //Check to see if card is in the DB, if it is then do just update else make an entry 
		//
	    public void storeCard(MTGCard card)
		{
				// A null card returns at once without opening the database.
				if(card != null)
				{
					// Locking on the helper serializes storeCard calls, so one call's existence
					// check and its insert or update are not interleaved with another storeCard
					// call. Other methods that are not synchronized do not take this lock.
					synchronized (this)
					{
						SQLiteDatabase db = getWritableDatabase();
						storeCardHelper(card, db);
						
						if(db.isOpen())
						{
							db.close();
						}
					}
				}
		}
	    
	    /**
	     * Stores through a handle the caller supplies and skips a null card. storeCardHelper
	     * itself dereferences the card without a check.
	     */
	    private void storeCardOnCreate(MTGCard card, SQLiteDatabase db)
	    {
	    	if(card != null)
	    	{
	    		storeCardHelper(card, db);
	    	}
	    }
	    
	    /**
	     * Builds a complete card-table row, then asks isCardInDB whether to update or insert. For
	     * a new dual card it also inserts the back face into the dual table, keyed by the front
	     * id. The handle passed in is closed inside, so a caller must not use it afterwards
	     * without reopening.
	     */
	    private void storeCardHelper(MTGCard card, SQLiteDatabase db)
	    {
	    	// A caller may hand in a handle an earlier call already closed. A fresh writable one
	    	// is taken so the steps below can run.
	    	if(!db.isOpen()) db = this.getWritableDatabase();
	    	ContentValues cv = new ContentValues();
			
      
			//Col name of DB       // MTGCard object Get method
			cv.put(cardcolMultiverseID, card.getMultiverseID());
			// The name is stored sanitized, and every lookup by name sanitizes its argument too,
			// so both sides compare in the same form.
			cv.put(cardcolName, dbSanetizeInputString(card.getCardName()));
			// Mana is read per color by English name. These are the same keys loadCardHelper
			// passes to setManaOfColor, so the six columns round-trip.
			cv.put(cardcolBlackMana, card.getManaAMount("Black"));
			cv.put(cardcolWhiteMana, card.getManaAMount("White"));
			cv.put(cardcolRedMana, card.getManaAMount("Red"));
			cv.put(cardcolBlueMana, card.getManaAMount("Blue"));
			cv.put(cardcolGreenMana, card.getManaAMount("Green"));
			cv.put(cardcolColorlessMana, card.getManaAMount("Colorless"));
			cv.put(cardcolConvertedCost, card.getConvertedManaCost());
			cv.put(cardcolType, card.getCardType());

			cv.put(cardcolPower, card.getPower());
			cv.put(cardcolToughness, card.getToughness());
			
			//Store the image as a JPEG blob
			Drawable image = card.getCardImage();
			if(image != null)
			{
			    // The cast requires the image to be a BitmapDrawable. Any other Drawable subclass
			    // throws ClassCastException here.
			    BitmapDrawable bitDw = ((BitmapDrawable) image);
			 
			    Bitmap bitmap = bitDw.getBitmap();

			    ByteArrayOutputStream stream = new ByteArrayOutputStream();
			    // JPEG at quality 100 is still lossy and has no alpha channel. A reloaded image is
			    // therefore close to the original but not identical, and any transparency is gone.
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			    byte[] imageInBytes = stream.toByteArray();
			    cv.put(cardcolCardImageBlob, imageInBytes);
			}
			else
			    cv.put(cardcolCardImageBlob, (byte[])null);
			
			// The handle is closed before isCardInDB, which opens and closes its own. Each branch
			// below then takes a new writable handle.
			db.close();
			
			// isCardInDB answers 1 for a present id and -1 otherwise, so > 0 selects the update
			// path.
			if(isCardInDB(card.getMultiverseID()) > 0)
			{
				db = getWritableDatabase();
				
				// For an existing dual card, only the back-face row in the dual table is
				// rewritten. The front values gathered in cv are written only on the insert path.
				if(card instanceof MTGDualCard)
				{
					updateDualCard(card, db);
				}
				else
				{
					updateSimpleCard(card, db);
				}
				
				db.close();
			}
			else
			{
				db = getWritableDatabase();
				// The nullColumnHack names the id column. It only matters for an empty cv, and
				// here cv always holds at least the id.
				db.insert(cardTable, cardcolMultiverseID, cv);
				
				if(card instanceof MTGDualCard)
				{
					MTGCard flippedCard = ((MTGDualCard)card).getFlippedSide();
					
					// The dual row is keyed by the front id and also records the back face's own
					// id. That second column is what loadCardHelper, loadCardImageFromDB and
					// getCardImage match when asked for a back-face id.
					ContentValues flippedValues = new ContentValues();
					flippedValues.put(cardcolMultiverseID, card.getMultiverseID());
					flippedValues.put(flippedCardcolMultiverseID, flippedCard.getMultiverseID());
					flippedValues.put(cardcolName, dbSanetizeInputString(flippedCard.getCardName()));
					flippedValues.put(cardcolType, flippedCard.getCardType());
					flippedValues.put(cardcolPower, flippedCard.getPower());
					flippedValues.put(cardcolToughness, flippedCard.getToughness());
					
					image = flippedCard.getCardImage();
					// Without a back image the blob key is simply absent from flippedValues, so
					// SQLite stores NULL in that column.
					if(image != null)
					{
					    BitmapDrawable bitDw = ((BitmapDrawable) image);
					 
					    Bitmap bitmap = bitDw.getBitmap();

					    ByteArrayOutputStream stream = new ByteArrayOutputStream();
					    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					    byte[] imageInBytes = stream.toByteArray();
					    flippedValues.put(cardcolCardImageBlob, imageInBytes);
					}
					
					db.insert(dualCardTable, cardcolMultiverseID, flippedValues);
				}
				
				db.close();
			}
	    }
	    
		/**
		 * Rewrites every card-table column for an existing id. The row then mirrors the card
		 * exactly, including a NULL image when the card has none.
		 */
		private void updateSimpleCard(MTGCard card, SQLiteDatabase db)
		{
			ContentValues cv = new ContentValues();

			  
			//Col name of DB       // MTGCard object Get method
			cv.put(cardcolMultiverseID, card.getMultiverseID());
			cv.put(cardcolName, dbSanetizeInputString(card.getCardName()));
			cv.put(cardcolBlackMana, card.getManaAMount("Black"));
			cv.put(cardcolWhiteMana, card.getManaAMount("White"));
			cv.put(cardcolRedMana, card.getManaAMount("Red"));
			cv.put(cardcolBlueMana, card.getManaAMount("Blue"));
			cv.put(cardcolGreenMana, card.getManaAMount("Green"));
			cv.put(cardcolColorlessMana, card.getManaAMount("Colorless"));
			cv.put(cardcolConvertedCost, card.getConvertedManaCost());
			cv.put(cardcolType, card.getCardType());
	
			cv.put(cardcolPower, card.getPower());
			cv.put(cardcolToughness, card.getToughness());
			
			Drawable image = card.getCardImage();
			if(image != null)
			{
				BitmapDrawable bitDw = ((BitmapDrawable) image);
			 
			    Bitmap bitmap = bitDw.getBitmap();
	
			    ByteArrayOutputStream stream = new ByteArrayOutputStream();
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			    byte[] imageInBytes = stream.toByteArray();
			    cv.put(cardcolCardImageBlob, imageInBytes);
			}
			else
			{
			    cv.put(cardcolCardImageBlob, (byte[])null);
			}
			
			// The handle is reopened if the caller closed it. The update matches on multiverse id
			// only and changes nothing when no row has it.
			if(!db.isOpen())
			{
				db = this.getWritableDatabase();
			}
			
			db.update(cardTable, cv, cardcolMultiverseID + "=?", new String[] { card.getMultiverseID() });
		}

		/**
		 * Rewrites the dual-table row keyed by the front id with the back face's id, name, type,
		 * power, toughness and image. If no dual row exists for that key, the update changes
		 * nothing and no row is inserted.
		 */
		private void updateDualCard(MTGCard card, SQLiteDatabase db)
		{
			ContentValues cv = new ContentValues();
			MTGCard flippedCard = ((MTGDualCard)card).getFlippedSide();
			
			cv = new ContentValues();
			cv.put(cardcolMultiverseID, card.getMultiverseID());
			cv.put(flippedCardcolMultiverseID, flippedCard.getMultiverseID());
			cv.put(cardcolName, dbSanetizeInputString(flippedCard.getCardName()));
			cv.put(cardcolType, flippedCard.getCardType());
			cv.put(cardcolPower, flippedCard.getPower());
			cv.put(cardcolToughness, flippedCard.getToughness());
			
			Drawable image = flippedCard.getCardImage();
			if(image != null)
			{
			    BitmapDrawable bitDw = ((BitmapDrawable) image);
			 
			    Bitmap bitmap = bitDw.getBitmap();

			    ByteArrayOutputStream stream = new ByteArrayOutputStream();
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			    byte[] imageInBytes = stream.toByteArray();
			    cv.put(cardcolCardImageBlob, imageInBytes);
			}
			else
			    cv.put(cardcolCardImageBlob, (byte[])null);

			db.update(dualCardTable, cv, cardcolMultiverseID + "=?", new String[] { card.getMultiverseID() });
		}
	    
	    /**
	     * Loads every stored card by name through loadCardHelper. It returns null, not an empty
	     * list, when the card table has no rows.
	     */
	    private ArrayList<MTGCard> loadCardsToRestore(SQLiteDatabase db)
	    {
	    	ArrayList<MTGCard> list = null;
	    	ArrayList<MTGCard> oldCards = new ArrayList<MTGCard>();
	    	
	    	String[] columns = new String[] {cardcolName};
	    	Cursor cursor =  db.query(cardTable,columns, null,null,null,null,null);
	    	
	    	if (cursor.getCount() <= 0)
	    	{
	    		cursor.close();
	    	}
	    	else
	    	{
	    		while ( cursor.moveToNext() )
				{
			         // The stored name is already sanitized, and sanitizing again leaves it
			         // unchanged, so it matches the stored value exactly.
			         String cardName = dbSanetizeInputString(cursor.getString(0));
			         oldCards.add(loadCardHelper(db,cardcolName + "=?",new String[] {cardName}));
				}
				cursor.close();
				list = oldCards;
	    		
	    	}
	    	return list;
	    }

	    /**
	     * Loads the card matching the where clause. If the value matches the flipped side of a dual card,
	     * the whole dual card is loaded by its main multiverse id.
	     * @param db
	     * @param whereClause
	     * @param valueToCheck
	     * @return the card, or null if none was found
	     */
	    private MTGCard loadCardHelper(SQLiteDatabase db, String whereClause, String[] valueToCheck)
	    {
	    	MTGCard cardOut = null;

			// Reads below use these positions: 0 id, 1 name, 2 to 7 black, white, red, blue, green
			// and colorless mana, 8 converted cost, 9 type, 10 power, 11 toughness, 12 image.
			String[] columns = new String[] {cardcolMultiverseID,cardcolName,cardcolBlackMana,
					 cardcolWhiteMana,cardcolRedMana,cardcolBlueMana,
					 cardcolGreenMana,cardcolColorlessMana,cardcolConvertedCost,
					 cardcolType, cardcolPower, cardcolToughness,cardcolCardImageBlob};
			
			// Dual-table positions are 0 front id, 1 back id, 2 name, 3 type, 4 power, 5 toughness
			// and 6 image, and the back-face reads rely on them.
			String[] colunms2 = new String[] {cardcolMultiverseID,flippedCardcolMultiverseID,cardcolName,
					 						  cardcolType, cardcolPower, cardcolToughness, cardcolCardImageBlob};
		  
	    	Cursor cursor =  db.query(cardTable,columns, whereClause, valueToCheck,null,null,null);
	    	
			//Find out if it's a dual card if so we lookup the flipped card
			Cursor cursor2 = db.query(dualCardTable, colunms2, flippedCardcolMultiverseID + "=?", valueToCheck,null,null,null);
			
	    	if (cursor.getCount() <= 0)
	    	{
	    		// Neither table matched. The caller's handle is closed and null is returned.
	    		if(cursor2.getCount() <= 0)
	    		{
	    			cursor.close();
	    			cursor2.close();
	    			db.close();
	    			return null;
	    		}
	    		else
	    		{
	    			//Close the first cursor as we now need to reload to actually get the info we want.
	    			cursor.close();
	    			// Example: asking for back-face id B of a card whose front id is F misses the
	    			// card table but finds dual row (F, B). Column 0 gives F, which is then loaded
	    			// in full, so the caller gets the whole dual card rather than the back face
	    			// alone.
	    			cursor2.moveToNext();
					String multiId = cursor2.getString(0);
					cursor2.close();  //Closed before the call below so two cursors are not open at a time.  	
					// loadCardByMultiverseID opens its own handle, so this nested load does not
					// depend on db, which is left open in this branch.
					return loadCardByMultiverseID(multiId);
	    		}
	    	}
	    	else
	    	{
	    		cursor2.close();
	    		// A card-table row counts as a dual card only if the dual table also has a row
	    		// keyed by its id. Otherwise it is built as a plain MTGCard.
	    		boolean dualCard = true;
	    		cursor.moveToNext();
		        // Concatenating with "" turns a NULL id into the string "null" instead of a null
		        // reference.
		        String mainCardID = "" + cursor.getString(0);
			    
	    		String[] flippedID = {mainCardID};
	    		cursor2 = db.query(dualCardTable, colunms2, cardcolMultiverseID + "=?", flippedID,null,null,null);
	    		
				//See if we have a matching dual card, if not just treat it like a normal card 
				if(cursor2.getCount() <= 0)
				{
					dualCard = false;
					cursor2.close();
				}
				
			    if(dualCard)
			    	cardOut = new MTGDualCard();
			    else
			    	cardOut = new MTGCard();
			    
		      	cardOut.setMultiverseId(mainCardID);
				cardOut.setCardName(dbUnSanetizInputString(cursor.getString(1)));
				cardOut.setManaOfColor("Black",	cursor.getInt(2));
				cardOut.setManaOfColor("White",	cursor.getInt(3));
				cardOut.setManaOfColor("Red", 		cursor.getInt(4));
				cardOut.setManaOfColor("Blue",	cursor.getInt(5));
				cardOut.setManaOfColor("Green", 	cursor.getInt(6));
				cardOut.setManaOfColor("Colorless", cursor.getInt(7));
				
				// Converted cost is stored as INTEGER and handed to the setter as its decimal
				// string, so a stored 3 becomes "3".
				cardOut.setConvertedManaCost("" + cursor.getInt(8));	      
				cardOut.setCardType(cursor.getString(9));
				cardOut.setPower(cursor.getString(10));
				cardOut.setToughness(cursor.getString(11));
					
				// Only the raw JPEG bytes are attached here, without decoding. The card also
				// receives this helper through SetDBReference.
				byte[] imageInByte = cursor.getBlob(12);
				if(imageInByte != null)
				{
					cardOut.setDBCardBitmapThumbnail(imageInByte);
					cardOut.SetDBReference(this);
				}	
				
				//Okay at this point we've processed og/main/front card and now if we have a flipped one we load it
				if(dualCard)
				{
					MTGCard flipped = new MTGCard();
					cursor2.moveToNext();
					
					// Column 1 is the back face's own id. Column 0 would repeat the front id.
					flipped.setMultiverseId(cursor2.getString(1));
					flipped.setCardName(dbUnSanetizInputString(cursor2.getString(2)));
					flipped.setCardType(cursor2.getString(3));
					
					flipped.setPower(cursor2.getString(4));
					flipped.setToughness(cursor2.getString(5));
					
					imageInByte = cursor2.getBlob(6);
					if(imageInByte != null)
					{
						flipped.setDBCardBitmapThumbnail(imageInByte);
						flipped.SetDBReference(this);
					}
					else
					{
						flipped.setImage(null);
					}
					((MTGDualCard)cardOut).setFlippedSide(flipped);
					cursor2.close();
				}
				
				cursor.close();
				
				// The handle passed in is closed before returning, which is why loadCard checks
				// isOpen before closing it again.
				db.close();
	    	}
			
			return cardOut;
	    }
	    
	    /**
	     * Loads only the multiverse ids and the decoded images of the card matching the where clause.
	     * @param db
	     * @param whereClause
	     * @param valueToCheck
	     * @return the card, or null if none was found
	     */
	    private MTGCard loadCardImageFromDB(SQLiteDatabase db, String whereClause, String[] valueToCheck)
	    {
	    	MTGCard cardOut = null;

			// The layout is the same as in loadCardHelper, but only the id at 0 and the image at
			// 12 are read from the card table.
			String[] columns = new String[] {cardcolMultiverseID,cardcolName,cardcolBlackMana,
					 cardcolWhiteMana,cardcolRedMana,cardcolBlueMana,
					 cardcolGreenMana,cardcolColorlessMana,cardcolConvertedCost,
					 cardcolType, cardcolPower, cardcolToughness,cardcolCardImageBlob};
			
			String[] colunms2 = new String[] {cardcolMultiverseID,flippedCardcolMultiverseID,cardcolName,
					 						  cardcolType, cardcolPower, cardcolToughness, cardcolCardImageBlob};
		  
	    	Cursor cursor =  db.query(cardTable,columns, whereClause, valueToCheck,null,null,null);
	    	
			//Find out if it's a dual card if so we lookup the flipped card
			Cursor cursor2 = db.query(dualCardTable, colunms2, flippedCardcolMultiverseID + "=?", valueToCheck,null,null,null);
			
	    	// The fallback is the same as in loadCardHelper. A back-face id resolves through
	    	// loadCardByMultiverseID, so in that case the result carries undecoded thumbnail bytes
	    	// instead of a decoded bitmap.
	    	if (cursor.getCount() <= 0)
	    	{
	    		if(cursor2.getCount() <= 0)
	    		{
	    			cursor.close();
	    			cursor2.close();
	    			db.close();
	    			return null;
	    		}
	    		else
	    		{
	    			//Close the first cursor as we now need to reload to actually get the info we want.
	    			cursor.close();
	    			cursor2.moveToNext();
					String multiId = cursor2.getString(0);
					cursor2.close();  //Closed before the call below so two cursors are not open at a time.  	
					return loadCardByMultiverseID(multiId);
	    		}
	    	}
	    	else
	    	{
	    		cursor2.close();
	    		boolean dualCard = true;
	    		cursor.moveToNext();
		        String mainCardID = "" + cursor.getString(0);
			    
	    		String[] flippedID = {mainCardID};
	    		cursor2 = db.query(dualCardTable, colunms2, cardcolMultiverseID + "=?", flippedID,null,null,null);
	    		
				//See if we have a matching dual card, if not just treat it like a normal card 
				if(cursor2.getCount() <= 0)
				{
					dualCard = false;
					cursor2.close();
				}
				
			    if(dualCard)
			    	cardOut = new MTGDualCard();
			    else
			    	cardOut = new MTGCard();
			    
		      	cardOut.setMultiverseId(mainCardID);

				byte[] imageInByte = cursor.getBlob(12);
				if(imageInByte != null)
				{
					// inDither false skips dithering while decoding. inPurgeable lets the pixel
					// memory be reclaimed on the older Android releases that honor it and is
					// ignored by later ones.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inDither = false;
                	opts.inPurgeable = true;
					Bitmap bitMapImage = BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.length,opts);
					// This BitmapDrawable constructor takes no Resources, so the drawable uses the
					// default density rather than the screen's.
					Drawable image = new BitmapDrawable(bitMapImage);
					cardOut.setImage(image);
					cardOut.setCardBitmap(bitMapImage);
					cardOut.SetDBReference(this);
				}	
				
				//Okay at this point we've processed og/main/front card and now if we have a flipped one we load it
				if(dualCard)
				{
					MTGCard flipped = new MTGCard();
					cursor2.moveToNext();
					
					flipped.setMultiverseId(cursor2.getString(1));
					
					imageInByte = cursor2.getBlob(6);
					if(imageInByte != null)
					{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inDither = false;
						opts.inPurgeable = true;
						Bitmap bitMapImage = BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.length,opts);
						Drawable image = new BitmapDrawable(bitMapImage);
						flipped.setImage(image);
						flipped.setCardBitmap(bitMapImage);
						flipped.SetDBReference(this);
					}
					else
					{
						flipped.setImage(null);
					}
					((MTGDualCard)cardOut).setFlippedSide(flipped);
					cursor2.close();
				}
				
				cursor.close();
				db.close();
	    	}
			
			return cardOut;
	    }

	    /**
	     * Loads a card by its name.
	     * @param cardName
	     * @return the card, or null if none was found
	     */
	    public MTGCard loadCard(String cardName)
	    {
		    	// Sanitizing lets the name match its stored form, and the card-name column is
		    	// NOCASE, so "island" finds "Island".
		    	SQLiteDatabase db = this.getReadableDatabase();
		    	MTGCard cardOut = loadCardHelper(db, cardcolName + "=?", new String[] {dbSanetizeInputString(cardName)});
				// loadCardHelper may already have closed the handle, hence the isOpen check.
				if(db.isOpen()) db.close();
				return cardOut;
	    }
	    
	    public MTGCard loadCardByMultiverseID(String multiverseID)
	    {
	    	SQLiteDatabase db = this.getReadableDatabase();
			MTGCard cardOut = loadCardHelper(db, cardcolMultiverseID + "=?", new String[] {multiverseID});
			db.close();
			return cardOut;
	    }
	    
	    /**
	     * Returns the stored JPEG bytes for an id, or null when neither table has it or its image
	     * column is NULL. The dual table is searched by back-face id first, and only on a miss is
	     * the card table searched by front id, so an id that is a back face returns the back
	     * image.
	     */
	    public synchronized byte[] getCardImage(String multiverseId)
	    {
	    	byte[] blob = null;
	    	
			SQLiteDatabase db = this.getReadableDatabase();

			String[] columns = new String[] {cardcolMultiverseID,cardcolCardImageBlob};
			
			String[] colunms2 = new String[] {cardcolMultiverseID,flippedCardcolMultiverseID,cardcolCardImageBlob};
			
			//Search by flipped ID first 
			String[] idsToCheck = new String[] {multiverseId};
			Cursor cursor =  db.query(dualCardTable,colunms2, flippedCardcolMultiverseID + "=?", idsToCheck,null,null,null);
			if(cursor.getCount() > 0)
			{
				cursor.moveToNext();
				// The image column is located by name, so the result does not depend on the order
				// of entries in columns or colunms2.
				int CardImageIndex =  cursor.getColumnIndex(cardcolCardImageBlob);
				blob = cursor.getBlob(CardImageIndex);
			}
			else
			{
				//Now  check if the desired is main card
				cursor.close();
				cursor =  db.query(cardTable,columns, cardcolMultiverseID + "=?", idsToCheck,null,null,null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToNext();
					int CardImageIndex =  cursor.getColumnIndex(cardcolCardImageBlob);
					blob = cursor.getBlob(CardImageIndex);
				}
			}
			
			cursor.close();
			db.close();
			return blob;
	    }
	    
	    
	    /**
	     * Copies the decoded image from the database into the given card and also returns the
	     * freshly loaded copy. For an unknown id it returns null and leaves the given card
	     * unchanged.
	     */
	    public synchronized MTGCard loadCardImageFromDB(MTGCard card)
	    {
		    SQLiteDatabase db = this.getReadableDatabase();
		    
		    MTGCard cardOut = loadCardImageFromDB(db, cardcolMultiverseID + "=?", new String[] {card.getMultiverseID()});
		    
		    if(cardOut != null)
		    {
				//Copy bitmap into passed in card
		    	card.setImage(cardOut.getCardImage());
		    	card.setDirty(cardOut.isDirty());
		    	card.setCardBitmap(cardOut.getCardBitmap());
		    	
		    	// For a dual target, the front image comes from cardOut as loaded and the back
		    	// image from cardOut after flipping it. If cardOut came back as a plain card, img2
		    	// stays null and the back face gets no image.
		    	if(card instanceof MTGDualCard)
		    	{
		    		Drawable img1 = cardOut.getCardImage();
		    		Drawable img2 = null;
		    		
		    		if(cardOut instanceof MTGDualCard)
		    		{
		    			MTGDualCard tempDual = (MTGDualCard)cardOut;
		    			tempDual.setFlipped(true);
			    		img2 = tempDual.getCardImage();
		    		}
		    		
		    		// The image and reference calls made on the given card between
		    		// setFlipped(true) and setFlipped(false) act on its flipped state. img2
		    		// therefore lands on the back face, and the card is left showing its front.
		    		card.setImage(img1);
		    		card.SetDBReference(this);
		    		((MTGDualCard)card).setFlipped(true);
		    		((MTGDualCard)card).setImage(img2);
		    		((MTGDualCard)card).SetDBReference(this);
		    		((MTGDualCard)card).setFlipped(false);
		    	}
		    }
		    db.close();
			
			return cardOut;
			
	    }
	    
		/**
		 * True when any deck row has the sanitized name. The column is NOCASE, so the test ignores
		 * letter case.
		 */
		public boolean isDeckByThisNameInDBAlready(String deckName)
		{
			boolean hasDeck = false;
			SQLiteDatabase db = this.getReadableDatabase();
			String newDeckName = MTGDatabaseHelper.dbSanetizeInputString(deckName);
			
			Cursor cursor = db.query(deckTable,new String[] {deckcolDeckName}, 
					deckcolDeckName + "=?", new String[] {newDeckName}, null, null, null);
			
			int result = cursor.getCount();
			
			cursor.close();
			db.close();
			
			if(result < 1)
			{
				hasDeck = false;
			}
			else
			{
				hasDeck = true;
			}
				
			
			return hasDeck;
			
		}
		
	    /**
	     * Returns 0 after inserting the deck row, and -1 without writing when a deck with that
	     * name, compared without case, already exists. Card rows are not stored here;
	     * upsertDeckCards does that.
	     */
	    public int insertDeck(MTGDeck deck)
	    {
	    	SQLiteDatabase db = this.getReadableDatabase();
		    ContentValues cv = new ContentValues();
		    int result = 0;
			String deckName = dbSanetizeInputString(deck.getName());
			
			cv.put(deckcolDeckName, deckName);
			cv.put(deckcolDeckDescription, deck.getDescription());	
			cv.put(deckcolCommanderId, deck.getCommanderId());

	    	Cursor cursor =  db.query(deckTable,new String[] {deckcolDeckName},deckcolDeckName + "=?", new String[] { deckName },null,null,null);

		    if (cursor.getCount() <= 0)
			{
				cursor.close();
				db.close();
				// The readable handle is closed first, and a writable one is taken for the insert.
				db = this.getWritableDatabase();
				db.insert(deckTable, deckcolDeckName, cv);
				db.close();
				result = 0;
			}
			else
			{
				cursor.close();
				db.close();
				result = -1;
			}
		    return result;
	    }
	    
	    /**
	     * Stores five land cards that have only name, type and a fixed multiverse id set. Each
	     * goes through storeCardHelper, so a repeated call updates the rows instead of duplicating
	     * them. The handle passed in is closed by the first store and reopened by the next.
	     */
	    public void insertBasicLands(SQLiteDatabase db)
	    {	    	
		    MTGCard basicLand = new MTGCard();
		    basicLand.setCardName("Island");
		    basicLand.setCardType("Land");
		    basicLand.setMultiverseId("249723");   	    
		    storeCardHelper(basicLand, db);
		    
		    MTGCard basicLand1 = new MTGCard();
		    basicLand1.setCardName("Mountain");
		    basicLand1.setCardType("Land");
		    basicLand1.setMultiverseId("249728");   	    
		    storeCardHelper(basicLand1, db);
		    
		    MTGCard basicLand2 = new MTGCard();
		    basicLand2.setCardName("Plains");
		    basicLand2.setCardType("Land");
		    basicLand2.setMultiverseId("249731");   	    
		    storeCardHelper(basicLand2, db);
		    
		    MTGCard basicLand3 = new MTGCard();
		    basicLand3.setCardName("Swamp");
		    basicLand3.setCardType("Land");
		    basicLand3.setMultiverseId("249738");   	    
		    storeCardHelper(basicLand3, db);
		    
		    MTGCard basicLand4 = new MTGCard();
		    basicLand4.setCardName("Forest");
		    basicLand4.setCardType("Land");
		    basicLand4.setMultiverseId("249721");   	    
		    storeCardHelper(basicLand4, db);
	    }
	    
	    /**
	     * Returns -2 for a null deck, -1 when no deck row has its name, and 0 after the card rows
	     * are written. Only card quantities are written here, through upsertDeckCards. Description
	     * and commander are written by updateDeckInformation.
	     */
	    public int updateDeck(MTGDeck deck)
	    {
	    	   int result = 0;
	    	   if(deck == null)
	    	   {
	    		   result = -2;
	    	   }
	    	   else
	    	   {
	    		   SQLiteDatabase db = this.getReadableDatabase();
	    		   ContentValues cv = new ContentValues();
	    		   String deckName= dbSanetizeInputString(deck.getName());
	
	    		   cv.put(deckcolDeckName, deckName);
	    		   cv.put(deckcolDeckDescription, dbSanetizeInputString(deck.getDescription()));	
	    		   cv.put(deckcolCommanderId, deck.getCommanderId());
	    		
	    		   Cursor cursor =  db.query(deckTable,new String[] {deckcolDeckName}, deckcolDeckName + "=?", new String[] { deckName },null,null,null);
	    		
	    		   if (cursor.getCount() <= 0)
	    		   {
	    			   cursor.close();
	    			   db.close();
	    			   result = -1;
	    		   }
	    		   else
	    		   {
	    			   upsertDeckCards(deck);
	    			   cursor.close();
	    			   db.close();
	    			   result = 0;
	    		   }
	    	   }
	  		   
			       
		     	return result;
	    }
	    
	    /**
	     * Removes one card's row from the main-deck mapping only. A sideboard row for the same
	     * card stays.
	     */
	    public void deleteCardFromDeck(MTGDeck deck,MTGCard card)
	    {
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	String deckName = dbSanetizeInputString(deck.getName());
	    	db.delete(deckToCardTable, deckcolDeckName + "=? AND " + cardcolMultiverseID + "=?", new String [] { deckName, card.getMultiverseID() });
	    	db.close();
	    }
	    
	    public void deleteCardFromSideBoard(MTGDeck deck,MTGCard card)
	    {
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	String deckName = dbSanetizeInputString(deck.getName());
	    	db.delete(sideBoardToCardTable, deckcolDeckName + "=? AND " + cardcolMultiverseID + "=?", new String [] { deckName, card.getMultiverseID() });
	    	db.close();
	    }
	    
	    /**
	     * Makes the stored row for one card match the in-memory deck. If the chosen board's map no
	     * longer holds the card, its row is deleted. Otherwise its amount is written with INSERT
	     * OR REPLACE, which the composite key turns into an overwrite. Example: a main-deck card
	     * at 3 copies yields row (deck, id, 3), and once it leaves the map the same call deletes
	     * that row.
	     */
	    public void upsertCardInDeck(MTGDeck deck, MTGCard card, boolean isSideBoardCard)
	    {
	    	if(deck != null && card != null)
	    	{
	    		SQLiteDatabase db = this.getWritableDatabase();
	    		String deckName = deck.getName();
	    		deckName = dbSanetizeInputString(deckName);
	    		String cardID = card.getMultiverseID();
	    		
	    		if(isSideBoardCard)
	    		{
	    			// containsKey uses the map's own key matching for MTGCard, so the card passed
	    			// in must match the key the map holds. Sanitizing the already sanitized name
	    			// again in the delete changes nothing, so both branches address the same key.
	    			if(!deck.getSideBoard().containsKey(card))
	    				db.execSQL("DELETE FROM " + sideBoardToCardTable + " WHERE " 
	    						   + deckcolDeckName + "=? AND " +  cardcolMultiverseID + "=?",
	    						   new Object[] { dbSanetizeInputString(deckName), String.valueOf(cardID) });
	    			else
	    			{
	    				int amount = deck.getSideBoard().get(card);
	    		    
	    				db.execSQL("INSERT OR REPLACE INTO  " + sideBoardToCardTable + " (" + deckcolDeckName + ", " +  cardcolMultiverseID + ", " + colCardAmount + ") "
	    							   + "VALUES ( ?, ?, ? )", new Object[] { deckName, String.valueOf(cardID), amount });
	    			}
	    		}
	    		else
	    		{
	    			if(!deck.getDeck().containsKey(card))
		    		{
	    				db.execSQL("DELETE FROM " + deckToCardTable + " WHERE " 
	    						   + deckcolDeckName + "=? AND " +  cardcolMultiverseID + "=?",
	    						   new Object[] { dbSanetizeInputString(deckName), String.valueOf(cardID) });
		    		}
	    			else
	    			{
	    				int amount = deck.getDeck().get(card);

	    				db.execSQL("INSERT OR REPLACE INTO  " + deckToCardTable + " (" + deckcolDeckName + ", " +  cardcolMultiverseID + ", " + colCardAmount + ") "
								   + "VALUES ( ?, ?, ? )", new Object[] { deckName, String.valueOf(cardID), amount });
	    			}
	    		}
	    		
	    		db.close();
	    	}
	    }
	    
	    /**
	     * Board model form of upsertCardInDeck: writes the amount of each card version the tracker
	     * holds, and deletes the rows of versions it removed, in the main deck or sideboard table
	     * (a side board) of the deck owning the tracker's board. A tracker taken off its board
	     * (its last copy set to 0) is written to the board it left.
	     */
	    public void updateTracker(IMTGBoardCardTracker tracker)
	    {
	    	// Falls back to getPrevOwner when getOwner is null. A null tracker, no board from
	    	// either call, or a board whose getOwner is null returns without opening the database.
	    	IMTGBoard board = (tracker == null) ? null : (tracker.getOwner() != null ? tracker.getOwner() : tracker.getPrevOwner());
	    	if(board != null && board.getOwner() != null)
	    	{
	    		// A board implementing IMTGBoardSide is written to the sideboard table, and any
	    		// other board to the main-deck table.
	    		String table = (board instanceof IMTGBoardSide) ? sideBoardToCardTable : deckToCardTable;
	    		String deckName = dbSanetizeInputString(board.getOwner().getName());
	    		SQLiteDatabase db = this.getWritableDatabase();
	    		
	    		// Each card version still held gets its current amount, replacing any earlier row
	    		// for the same deck and id.
	    		for(IMTGCard card : tracker.getCards())
	    		{
	    			db.execSQL("INSERT OR REPLACE INTO  " + table + " (" + deckcolDeckName + ", " +  cardcolMultiverseID + ", " + colCardAmount + ") "
	    					   + "VALUES ( ?, ?, ? )", new Object[] { deckName, card.getMultiverseID(), tracker.getCardAmount(card) });
	    		}
	    		// Rows for the versions the tracker reports as removed are deleted from the same
	    		// table, after the writes above.
	    		for(IMTGCard card : tracker.getRemovedCards())
	    		{
	    			db.execSQL("DELETE FROM " + table + " WHERE " + deckcolDeckName + "=? AND " +  cardcolMultiverseID + "=?",
	    					   new Object[] { deckName, card.getMultiverseID() });
	    		}
	    		
	    		db.close();
	    	}
	    }
	    
	    /**
	     * Writes every main-deck and sideboard entry with INSERT OR REPLACE. Rows for cards no
	     * longer in the maps are left as they are, so removals go through deleteCardFromDeck,
	     * upsertCardInDeck, updateTracker or deleteDeck. Example: a main deck {A:4, B:2} creates
	     * or overwrites rows (deck, A, 4) and (deck, B, 2).
	     */
	    public void upsertDeckCards(MTGDeck deck)
	    {
	    	if(deck != null)
	    	{
	    		SortedMap<MTGCard, Integer> cardsInDeck = deck.getDeck();
	    		
	    		SQLiteDatabase db = this.getWritableDatabase();
	    		String deckName = deck.getName();
	    		deckName = dbSanetizeInputString(deckName);
	    		String cardID;
	    		int amount;
	    		
	    		Iterator<MTGCard> cardsIter = cardsInDeck.keySet().iterator();
			
	    		while(cardsIter.hasNext())
	    		{
	    			MTGCard card = cardsIter.next();
	    			cardID = card.getMultiverseID();
	    			amount = cardsInDeck.get(card);
			    
	    			db.execSQL("INSERT OR REPLACE INTO  " + deckToCardTable + " (" + deckcolDeckName + ", " +  cardcolMultiverseID + ", " + colCardAmount + ") "
	    					   + "VALUES ( ?, ?, ? )", new Object[] { deckName, String.valueOf(cardID), amount });
	    		}
	    		
	    		Map<MTGCard, Integer> cardsInSideBoard = deck.getSideBoard();
	    		
	    		cardsIter = cardsInSideBoard.keySet().iterator();
	    		
	    		while(cardsIter.hasNext())
	    		{
	    			MTGCard card = cardsIter.next();
	    			cardID = card.getMultiverseID();
	    			amount = cardsInSideBoard.get(card);
			    
	    			db.execSQL("INSERT OR REPLACE INTO  " + sideBoardToCardTable + " (" + deckcolDeckName + ", " +  cardcolMultiverseID + ", " + colCardAmount + ") "
	    					   + "VALUES ( ?, ?, ? )", new Object[] { deckName, String.valueOf(cardID), amount });
	    		}
	    		
	    		db.close();
	    	}
	    }
		 
		//------------------------------------------------
		// Collection DB Operations
		//------------------------------------------------
		public synchronized void upsertCollection(MTGCollection col)
		{
			// Writes the collection row, then only the set rows flagged by wasUpdated, clearing
			// each flag afterwards so a later call skips that set. Card rows of those sets are not
			// written; upsertEntireCollectionDirtyOnly does that.
			SQLiteDatabase db = this.getWritableDatabase();
						
			// Values are spliced into the SQL text inside quotes. The id and name pass through
			// dbSanetizeInputString, which turns apostrophes into @. The quoted numbers are stored
			// as numbers through the INTEGER and REAL affinity of their columns.
			db.execSQL("INSERT OR REPLACE INTO " + colColTable + " (" + cct_colID + ", " +  cct_colName + ", " 
						+ cct_colCurrntQty + ", " +  cct_colTotalQty + ", " +  cct_colCurrentValue + " ) "
						+ "VALUES ('" + dbSanetizeInputString(col.getCollectionID()) + "', '" + dbSanetizeInputString(col.getCollectionName()) + "', '" + col.getCollectionCurrentQty() 
						+ "', '" + col.getCollectionTotalQty() + "', '" + col.getCollectionValue() + "')");			 
			
			Iterator<MTGCollectionSetEntry> setsIter = col.getCollectionSets().iterator();
			MTGCollectionSetEntry tempSet;
			
			while(setsIter.hasNext())
			{
				tempSet = setsIter.next();
				if(tempSet.wasUpdated()) 
				{
					// The set helper writes through the handle opened above, which stays open for
					// the whole loop.
					upsertCollectionSetEntry(tempSet, db);
					tempSet.setUpdate(false);
				}
			}
			
			db.close();
		}
		
		/**
		 * Persists the collection and, for every set entry that was updated, the set entry with all its cards.
		 * @param col
		 */
		public synchronized void upsertEntireCollectionDirtyOnly(MTGCollection col)
		{
			SQLiteDatabase db = this.getWritableDatabase();
						
			db.execSQL("INSERT OR REPLACE INTO " + colColTable + " (" + cct_colID + ", " +  cct_colName + ", " 
						+ cct_colCurrntQty + ", " +  cct_colTotalQty + ", " +  cct_colCurrentValue + " ) "
						+ "VALUES ('" + dbSanetizeInputString(col.getCollectionID()) + "', '" + dbSanetizeInputString(col.getCollectionName()) + "', '" + col.getCollectionCurrentQty() 
						+ "', '" + col.getCollectionTotalQty() + "', '" + col.getCollectionValue() + "')");			 
			
			Iterator<MTGCollectionSetEntry> setsIter = col.getCollectionSets().iterator();
			MTGCollectionSetEntry tempSet;
			
			while(setsIter.hasNext())
			{
				tempSet = setsIter.next();
				if(tempSet.wasUpdated()) 
				{
					// Unlike upsertCollection, this also writes every card entry of each flagged
					// set, and the flag is still cleared afterwards.
					upsertCollectionEntireSetEntry(tempSet, db);
					tempSet.setUpdate(false);
				}
			}
			
			db.close();
		}
		
		/**
		 * Persists all the created/modified entries in the collection and all set entries... without checking if they are dirty
		 * @param col
		 */
		public synchronized void upsertEntireCollection(MTGCollection col)
		{
			SQLiteDatabase db = this.getWritableDatabase();
						
			db.execSQL("INSERT OR REPLACE INTO " + colColTable + " (" + cct_colID + ", " +  cct_colName + ", " 
						+ cct_colCurrntQty + ", " +  cct_colTotalQty + ", " +  cct_colCurrentValue + " ) "
						+ "VALUES ('" + dbSanetizeInputString(col.getCollectionID()) + "', '" + dbSanetizeInputString(col.getCollectionName()) + "', '" + col.getCollectionCurrentQty() 
						+ "', '" + col.getCollectionTotalQty() + "', '" + col.getCollectionValue() + "')");			 
			
			Iterator<MTGCollectionSetEntry> setsIter = col.getCollectionSets().iterator();
			MTGCollectionSetEntry tempSet;
			
			while(setsIter.hasNext())
			{
				tempSet = setsIter.next();
				// Every set and all its cards are written. wasUpdated flags are neither checked
				// nor cleared.
				upsertCollectionEntireSetEntry(tempSet, db);
			}
			
			db.close();
		}

		public synchronized void upsertCollectionSetEntry(MTGCollectionSetEntry setEntry, SQLiteDatabase db) 
		{
			// The hidden flag is stored as 1 or 0, and the other numbers are bound as strings that
			// column affinity converts. The caller owns the handle and closes it.
			db.execSQL("INSERT OR REPLACE INTO " + colSetTable + " (" + cst_colId + ", " +  cst_setName + ", " 
					+ cst_setCurrentQty + ", " +  cst_setTotalQty + ", " +  cst_setCurrentValue + ", " + cst_setDate + ", " + cst_setHidden +" ) "
					+ " VALUES (?, ?, ?, ?, ?, ?, ?) ",
					new Object[] { dbSanetizeInputString(setEntry.getCollectionID()), dbSanetizeInputString(setEntry.getSetName()), String.valueOf(setEntry.getCurrentQty()),
					String.valueOf(setEntry.getTotalQty()), String.valueOf(setEntry.getCurrentValue()), String.valueOf(setEntry.getSetDate()), (setEntry.isHidden() ? 1 : 0) });
		}
		
		public synchronized void upsertCollectionEntireSetEntry(MTGCollectionSetEntry setEntry, SQLiteDatabase db) 
		{
			// A closed handle is replaced with a new writable one, so the set row and its cards
			// can still be written.
			if(!db.isOpen()) db = this.getWritableDatabase();
			
			db.execSQL("INSERT OR REPLACE INTO " + colSetTable + " (" + cst_colId + ", " +  cst_setName + ", " 
					+ cst_setCurrentQty + ", " +  cst_setTotalQty + ", " +  cst_setCurrentValue + ", " + cst_setDate + ", " + cst_setHidden +" ) "
					+ " VALUES (?, ?, ?, ?, ?, ?, ?) ",
					new Object[] { dbSanetizeInputString(setEntry.getCollectionID()), dbSanetizeInputString(setEntry.getSetName()), String.valueOf(setEntry.getCurrentQty()),
					String.valueOf(setEntry.getTotalQty()), String.valueOf(setEntry.getCurrentValue()), String.valueOf(setEntry.getSetDate()), (setEntry.isHidden() ? 1 : 0) });
			
			// Each card entry is upserted by card id, so an entry already stored under that id is
			// overwritten, even one saved from another set.
			Iterator<MTGCollectionCardEntry> iter = setEntry.getCardsInSetEntry().iterator();
			
			while(iter.hasNext())
			{
				upsertCollectionCardEntry(iter.next(), db);
			}
		}
		
		public synchronized void upsertCollectionEntireSetEntry(MTGCollectionSetEntry setEntry) 
		{
			SQLiteDatabase db = this.getWritableDatabase();
			
			upsertCollectionEntireSetEntry(setEntry, db);
			
			db.close();
		}
		
		public synchronized void upsertCollectionSetEntryOnly(MTGCollectionSetEntry setEntry)
		{
			// Writes only the set row, without its card entries.
			SQLiteDatabase db = this.getReadableDatabase();
			
			if(!db.isOpen()) db = this.getReadableDatabase();
			
			db.execSQL("INSERT OR REPLACE INTO " + colSetTable + " (" + cst_colId + ", " +  cst_setName + ", " 
						+ cst_setCurrentQty + ", " +  cst_setTotalQty + ", " +  cst_setCurrentValue + ", " + cst_setDate + ", " + cst_setHidden + " ) "
						+ " VALUES (?, ?, ?, ?, ?, ?, ?) ",
						new Object[] { dbSanetizeInputString(setEntry.getCollectionID()), dbSanetizeInputString(setEntry.getSetName()), String.valueOf(setEntry.getCurrentQty()),
						String.valueOf(setEntry.getTotalQty()), String.valueOf(setEntry.getCurrentValue()), String.valueOf(setEntry.getSetDate()), (setEntry.isHidden() ? 1 : 0) });
		}
		
		public synchronized void upsertCollectionSetEntry(MTGCollectionSetEntry setEntry)
		{
			SQLiteDatabase db = this.getWritableDatabase();
			
			upsertCollectionSetEntry(setEntry, db);
			
			db.close();
		}
		
		/**
		 * The eight bound values follow the column list in this statement, not the table's
		 * declared order. Example: the quantity at position 5 goes to CardQty, even though the
		 * table declares CardSet between CardName and CardQty.
		 */
		public synchronized void upsertCollectionCardEntry(MTGCollectionCardEntry cardEntry, SQLiteDatabase db)
		{
			//Includes Foil things
			db.execSQL("INSERT OR REPLACE INTO " + colCardEntryTable + " (" + ccet_cardId + ", " +  ccet_cardName + ", " 
					+ ccet_cardSet + ", " +  ccet_cardRarity + ", " +  ccet_cardQty + ", " + ccet_cardFoilQty + ", " 
					+ ccet_cardValue + ", " + ccet_cardCollectorNumber + ") " 
					+ " VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )",
					new Object[] { String.valueOf(cardEntry.getMultiverseID()), dbSanetizeInputString(cardEntry.getCardName()),
					dbSanetizeInputString(cardEntry.getCardSet()), String.valueOf(cardEntry.getCardRarity()), String.valueOf(cardEntry.getCardQty()),
					String.valueOf(cardEntry.getCardFoilQty()), String.valueOf(cardEntry.getCardPrice()), String.valueOf(cardEntry.getCardCollectorNumber()) });

		}
		
		public synchronized void upsertCollectionCardEntry(MTGCollectionCardEntry cardEntry)
		{
			SQLiteDatabase db = this.getWritableDatabase();
					
			upsertCollectionCardEntry(cardEntry, db);
			
			db.close();
		}

		/**
		 * Finds one card entry by exact id, or returns null. The finally block closes cursor and
		 * handle even if the query throws.
		 */
		public synchronized MTGCollectionCardEntry getCollectionCardEntry(String cardId) 
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			MTGCollectionCardEntry tempEntry = null;
			
			try{
				cursor = db.rawQuery("SELECT * FROM " + colCardEntryTable + " WHERE " + ccet_cardId + " =?", new String[] {cardId});
				if (cursor.getCount() > 0)
				{
					 cursor.moveToFirst();
					 tempEntry = buildCollectionCardEntryFromCursor(cursor);
				}
			}
			finally
			{
				if(cursor != null) cursor.close();
				db.close();
			}
			
			return tempEntry;
		}
		
		/**
		 * The filter component writes its own SQL condition into the builder, which is appended
		 * after WHERE as written, with no bound arguments. Only the first matching row is turned
		 * into an entry, and none gives null.
		 */
		public synchronized MTGCollectionCardEntry getCollectionCardEntry(SearchFilterComponent searchFilterComponent)
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			MTGCollectionCardEntry tempEntry = null;
			
			try
			{
				StringBuilder filterBuilder = new StringBuilder();
				searchFilterComponent.getSQLFilterString(filterBuilder);
				
				cursor = db.rawQuery("SELECT * FROM " + colCardEntryTable + " WHERE " + filterBuilder.toString(), null);
				if (cursor.getCount() > 0)
				{
					 cursor.moveToFirst();
					 tempEntry = buildCollectionCardEntryFromCursor(cursor);
				}
			}
			finally
			{
				if(cursor != null) cursor.close();
				db.close();
			}
			
			return tempEntry;
		}

		/**
		 * Reads by position from SELECT *, which follows the declared column order: 0 id, 1 name,
		 * 2 qty, 3 set, 4 foil qty, 5 rarity, 7 collector number. The value at 6 is not read. The
		 * collection id is the literal "col1" for every row.
		 */
		private MTGCollectionCardEntry buildCollectionCardEntryFromCursor(Cursor cursor)
		{
			MTGCollectionCardEntry tempEntry = new MTGCollectionCardEntry("col1", cursor.getString(0), dbUnSanetizInputString(cursor.getString(1)), 
					 										   dbUnSanetizInputString(cursor.getString(3)), cursor.getString(5), cursor.getInt(2), cursor.getInt(4));
			tempEntry.setCardCollectorNumber(cursor.getString(7));
			
			return tempEntry;
		}
	
		/**
		 * Adds each stored card entry whose set name matches to the given entry and returns it. A
		 * null entry comes back as null without touching the database. The match is on set name
		 * alone, so entries of that set from any collection are added.
		 */
		public synchronized MTGCollectionSetEntry loadSetEntry(MTGCollectionSetEntry setEntry) 
		{
			if (setEntry != null)
			{
				SQLiteDatabase db = this.getReadableDatabase();
				Cursor cursor = db.query(colCardEntryTable, new String [] { ccet_cardId, ccet_cardName, ccet_cardSet, ccet_cardRarity, ccet_cardQty, ccet_cardFoilQty, ccet_cardValue, ccet_cardCollectorNumber}, ccet_cardSet + "=?", new String[] { dbSanetizeInputString(setEntry.getSetName())}, null, null, null);
				MTGCollectionCardEntry tempEntry;
				
				while(cursor.moveToNext())
				{
					// Positions follow the explicit column list here: 0 id, 1 name, 2 set, 3
					// rarity, 4 qty, 5 foil qty, 7 collector number. The constructor arguments
					// come out in the same order as in buildCollectionCardEntryFromCursor.
					tempEntry = new MTGCollectionCardEntry("col1", cursor.getString(0), dbUnSanetizInputString(cursor.getString(1)), 
														   dbUnSanetizInputString(cursor.getString(2)), cursor.getString(3), cursor.getInt(4), cursor.getInt(5));
					tempEntry.setCardCollectorNumber(cursor.getString(7));
					setEntry.addEntryToSet(tempEntry);
				}
				
				cursor.close();
				db.close();
			}
			return setEntry;
		}
		
		/**
		 * Answers whether a set row exists. It returns null when no row has the set name,
		 * otherwise a new entry with the stored quantities and hidden flag that keeps the given
		 * collection id and set name. If several collections hold the same set name, only the
		 * first row returned is used.
		 */
		public synchronized MTGCollectionSetEntry hasSetEntry(MTGCollectionSetEntry setEntry) 
		{
			if (setEntry != null)
			{
				SQLiteDatabase db = this.getReadableDatabase();
				Cursor cursor = db.query(colSetTable, new String [] { cst_setName, cst_colId, cst_setTotalQty, cst_setCurrentQty, cst_setCurrentValue, cst_setDate, cst_setHidden}, cst_setName + "=?", new String[] { dbSanetizeInputString(setEntry.getSetName())}, null, null, null);
				
				int cursorSize = cursor.getCount();
				if (cursorSize == 0)
				{
					setEntry = null;
				}
				else
				{
					cursor.moveToNext();
					// Positions 2 and 3 of the column list are total quantity and then current
					// quantity, passed in that order. The stored value and date are not copied.
					setEntry = new MTGCollectionSetEntry(setEntry.getCollectionID(), setEntry.getSetName(), cursor.getInt(2), cursor.getInt(3));
					// Only a stored 1 counts as hidden. Any other number, including the 0 default
					// from onUpgrade, means visible.
					setEntry.setHidden(cursor.getInt(6) == 1);
				}
				
				cursor.close();
				db.close();
			}
			return setEntry;
		}
		
	    /**
	     * Returns null when no deck has the name. Otherwise it returns the deck with description,
	     * commander id and the cards of both boards.
	     */
	    public MTGDeck loadDeck( String deckName)
	    {
	    	synchronized (this) 
	    	{
		    	MTGDeck deck = null;
		    		SQLiteDatabase db = this.getReadableDatabase();
		    		ContentValues cv = new ContentValues();
		    		String commanderId = null;
		    		String sanitizedName = dbSanetizeInputString(deckName);
		    		cv.put(deckcolDeckName, sanitizedName);
		    		String[] columns = new String[] {deckcolDeckName,deckcolDeckDescription, deckcolCommanderId };
		
		    		Cursor cursor =  db.query(deckTable,columns,deckcolDeckName + "=?", new String[] {sanitizedName},null,null,null);
		
		    		if (cursor.getCount() <= 0)
		    		{
		    			cursor.close();
		    			db.close();
		    			deck = null;
		    		}
		    		else
		    		{
		    			cursor.moveToNext();
		    			String name = dbUnSanetizInputString(cursor.getString(0));
		    			String deckDesc = dbUnSanetizInputString(cursor.getString(1));
		    			commanderId = cursor.getString(2);
		    		
		    			deck = new MTGDeck(name, deckDesc);
		    			// Cursor and handle are closed before loadCardsIntoDeck, which opens
		    			// handles of its own for each board table.
		    			cursor.close();
		    			db.close();
		    			loadCardsIntoDeck(deck);
		    			// A NULL commander column becomes an empty string, so callers of loadDeck
		    			// do not receive null.
		    			if( commanderId==null) commanderId = "";
		    			deck.setCommanderId(commanderId);
		    		}
		    	
		    		return deck;
	    	}
	    }
		
	    /**
	     * Builds decks with name, description and commander only, without card rows, for lists. An
	     * empty deck table gives an empty list.
	     */
	    public ArrayList<MTGDeck> loadAllDecksInfoOnly()
	    {
	    	synchronized (this) 
	    	{
	    		ArrayList<MTGDeck> allDecks = null;
	
		   		SQLiteDatabase db = this.getReadableDatabase();
		   		Cursor cursor =  db.query(deckTable,new String[] {deckcolDeckName, 
		   															deckcolDeckDescription, deckcolCommanderId },null,null,null,null,null);
		   		
		   		if (cursor.getCount() < 0)
		   		{
		   			cursor.close();
		   			db.close();
		   			allDecks = null;
		   		}
		   		else
		   		{
		   			allDecks = new ArrayList<MTGDeck>();
		   			
		   			while(cursor.moveToNext())
		   			{
		   				String deckName =dbUnSanetizInputString(cursor.getString(0));
		   				String deckDesc = dbUnSanetizInputString(cursor.getString(1));
		   				String deckCommander = cursor.getString(2);
		   				
		   				MTGDeck tempDeck = new MTGDeck(deckName, deckDesc);
		   				tempDeck.setCommanderId(deckCommander);
		   				allDecks.add(tempDeck);
		   			}
		   			cursor.close();
		   			db.close();
		   		} 			
	
		   		return allDecks;
	    	}
	    }
	    
	    /**
	     * Collects all names first and closes the cursor before loading each deck in full through
	     * loadDeck. Each loadDeck call then opens the database again for the deck row and for both
	     * board tables.
	     */
	    public ArrayList<MTGDeck> loadAllDecks()
	    {
	    	ArrayList<MTGDeck> list = null;
	    	SQLiteDatabase db = this.getReadableDatabase();
	    	
	    	Cursor cursor =  db.query(deckTable,new String[] {deckcolDeckName},null,null,null,null,null);
	    	
	    	if (cursor.getCount() < 0)
	    	{
	    		cursor.close();
	    		db.close();
	    	}
	    	else
	    	{
	    		ArrayList<String> deckNames = new ArrayList<String>();
	    		
	    		while(cursor.moveToNext())
	    		{
	    			String deckName = dbUnSanetizInputString(cursor.getString(0));
	    			deckNames.add(deckName);
	    		}
	    		
	    		
	    		cursor.close();
	    		db.close();
	    		
	    		ArrayList<MTGDeck> allDecks = new ArrayList<MTGDeck>();
	    		
	    		for(String name : deckNames)
	    		{
	    			// The name was unsanitized while being collected and is sanitized back here.
	    			// loadDeck sanitizes it once more, which changes nothing.
	    			name = dbSanetizeInputString(name);
	    			MTGDeck tempDeck = loadDeck(name);
	    			allDecks.add(tempDeck);
	    		}
	    		list = allDecks;
	    	}
	    	return list;
	    }
	    
	    /**
	     * Main-deck rows are loaded before sideboard rows, so a listener sees the main deck first.
	     */
	    private void loadCardsIntoDeck(MTGDeck deck)
	    {
	    	if(deck != null)
	    	{
	    		loadCardsIntoDeck(deck, deckToCardTable);
	    		loadCardsIntoDeck(deck, sideBoardToCardTable);
	    	}
	    }
	    
	    /**
	     * For each mapping row, card data comes from MTGLocalDatabaseHelper by multiverse id and
	     * the thumbnail from this database's card table. The amount is then set on the main board
	     * or side board, depending on which table is read.
	     */
	    private void loadCardsIntoDeck(MTGDeck deck, String table)
	    {
	    	if(deck != null)
	    	{
	    		SQLiteDatabase db = this.getReadableDatabase();
	    		String deckName = null;
	    		String cardID = null;
	    		int cardAmount = 0;
	    		int currCard = 0;
	    			
	    		String[] columns = new String[] {deckcolDeckName,cardcolMultiverseID, colCardAmount};
	    		
	    		deckName = dbSanetizeInputString(deck.getName());
	    		
	    		Cursor cursor =  db.query(table,columns,deckcolDeckName + "=?", new String[] {deckName},null,null,null);
	    		
	    		if (cursor.getCount() <= 0)
	    		{
	    			cursor.close();
	    			db.close();
	    		}
	    		else
	    		{
	    			// totalCard counts rows in this one table only, so progress starts again from
	    			// 1 when the sideboard is read.
	    			int totalCard = cursor.getCount();
			
	    			MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(m_context);
	    			localHelper.tryDBOpen();
	    			
	    			boolean isSideDeck = table.equalsIgnoreCase(sideBoardToCardTable);

				
	    			while (cursor.moveToNext())
	    			{
	    				// The counter is raised before the lookup can fail, so a skipped row still
	    				// uses up a number. Example: three rows where the second is unknown to the
	    				// local database report 1 of 3 and then 3 of 3.
	    				currCard++;
	    				cardAmount = cursor.getInt(2);
	    				cardID = cursor.getString(1);
	    				
	    				//The card data comes from the local DB, the thumbnail from this one
		    			List<MTGCard> cards = new ArrayList<MTGCard>();
						localHelper.getCardsByMultiverseID(new String[] {cardID }, cards);
						MTGCard card;
						try
						{
							// An empty result makes get(0) throw. The id is attached to a silent
							// ACRA report and the row is skipped, so the deck loads without that
							// card.
							card = cards.get(0);	
						}
						catch(Exception e)
						{
			 				ErrorReporter.getInstance().putCustomData("CardID:",cardID);
			 				ErrorReporter.getInstance().handleSilentException(e);
			 				continue;
						}
						
						if(card instanceof MTGDualCard)
						{
						}
	    			
	    				// This opens and closes the database once per card. A card missing from
	    				// the card table keeps only the data the local lookup gave it.
	    				MTGCard tempCard = loadCardByMultiverseID(cardID);
	    				if(tempCard != null)
	    				{
	    					card.setDBCardBitmapThumbnail(tempCard.getThumbnilInBytes());
	    					card.SetDBReference(this);
	    					if(card instanceof MTGDualCard)
	    					{
	    						((MTGDualCard)card).setFlipped(true);
	    						((MTGDualCard)card).SetDBReference(this);
	    						// With the card flipped, the calls target its back face. The back
	    						// thumbnail comes from the stored back face when this database
	    						// knows the card as dual; otherwise the front thumbnail is used
	    						// for the back as well.
	    						if(tempCard instanceof MTGDualCard)
	    						{
		    						MTGDualCard dual = ((MTGDualCard)tempCard); 
		    						dual.setFlipped(true);
		    						((MTGDualCard)card).setDBCardBitmapThumbnail(dual.getThumbnilInBytes());
		    						dual.setFlipped(false);
	    						}
	    						else
	    						{
	    							((MTGDualCard)card).setDBCardBitmapThumbnail(tempCard.getThumbnilInBytes());
	    						}
	    						
	    						((MTGDualCard)card).setFlipped(false);
	    					}
	    					
	    				}
            	    			
	    				if(isSideDeck)
	    					deck.setSideBoardCardAmount(card, cardAmount);
				    	else
				    		deck.setDeckCardAmount(card, cardAmount);
				    	
				    	//Support For a UI progress
				    	if(m_loadDeckListener != null)
				    	{
				    		// currCard is 1-based and totalCard is the row count of the table
				    		// being read.
				    		m_loadDeckListener.onLoadCard(isSideDeck, currCard, totalCard, card);
				    	}
			      			
	    			}
			
	    			localHelper.close();
	    			cursor.close();
	    			db.close();
		    	}
		    }
	    }
	    
	    
	    /**
	     * Returns the main-deck amount for the card, or -1 when either argument is null or no row
	     * exists. Sideboard amounts are not looked at.
	     */
	    public int getCardAmountInDeck(MTGDeck deck, MTGCard card)
	    {
	    	int amount = -1;
	    	
	    	if(deck != null && card != null)
	    	{
	    		SQLiteDatabase db = this.getReadableDatabase();
	    		
	    		String[] columns = new String[] {deckcolDeckName, cardcolMultiverseID, colCardAmount};
	    		//Make sure we only grab the thing by the deck name 
	    		String deckName = dbSanetizeInputString(deck.getName());
			
	    		Cursor cursor =  db.query(deckToCardTable, columns, deckcolDeckName + "=? AND " + cardcolMultiverseID + "=?", new String[] {deckName, card.getMultiverseID()},null,null,null);
			
	    		if (cursor.getCount() <= 0)
	    		{
	    			cursor.close();
	    		}
	    		else
	    		{
				
	    			cursor.moveToNext();			    	
		    	            	    
		    	    amount = cursor.getInt(2);
				
				    cursor.close();
				    db.close();
	    		}
		    }
	    	
	    	return amount;
	    }
		
	    /**
	     * Returns 1 when the card table has the id and -1 when it does not. It never returns 0.
	     */
	    public int isCardInDB(String multiverseID)
	    {
	    	int result = -1;
		
	    	SQLiteDatabase db = this.getReadableDatabase();
		    	
	    	String[] columns = new String[] {cardcolMultiverseID};
		   
	    	Cursor cursor =  db.query(cardTable,columns,cardcolMultiverseID + "=?", new String[] {multiverseID},null,null,null);
		    	
	    	if (cursor.getCount() <= 0)
	    	{
	    		cursor.close();
	    		db.close();
		    		   
	    		result = -1;
	    	}
	    	else
	    	{
	    		cursor.close();
	    		db.close();
		    		   
	    		result = 1;
	    	}
		    return result;
	    }

	    /**
	     * Removes the deck row and its main and sideboard mapping rows in three deletes. The
	     * history row keyed by the same name is left in place.
	     */
	    public void deleteDeck(MTGDeck deck)
	    {
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	String deckName = dbSanetizeInputString(deck.getName());
	    	db.delete(deckTable, deckcolDeckName + "=?", new String [] { deckName });
	    	db.delete(deckToCardTable, deckcolDeckName + "=?", new String [] { deckName });
	    	db.delete(sideBoardToCardTable, deckcolDeckName + "=?", new String [] { deckName });
	    	db.close();
	    }
	    /**
	     * Renames a deck and rewrites its description and commander. The deck row is found by the
	     * old name, and then both mapping tables are repointed to the new name. It returns -1 when
	     * no deck had the old name; otherwise it returns the count of sideboard rows renamed,
	     * which is 0 for a deck with no sideboard.
	     */
	    public int updateDeckInformation(MTGDeck deck, String oldName)
	    {
		    SQLiteDatabase db = getWritableDatabase();
		    ContentValues cv = new ContentValues();	
		    
		    String deckName = dbSanetizeInputString(deck.getName());
		    String deckDesc = dbSanetizeInputString(deck.getDescription());
			
		    cv.put(deckcolDeckName, deckName);
		    cv.put(deckcolDeckDescription, deckDesc);
		    cv.put(deckcolCommanderId, deck.getCommanderId());
			
		    oldName = dbSanetizeInputString(oldName);
			
		    // The deck-name column is NOCASE, so the old name matches regardless of letter case.
		    int result = db.update(deckTable, cv ,deckcolDeckName + "=?", new String[] { String.valueOf(oldName)  });
			
		    if (result <= 0)
		    {
			  	db.close();
				result = -1;
			 }
			 else
			 {
				 ContentValues cv2 = new ContentValues(); 
				 cv2.put(deckcolDeckName, deckName);
				 db.update(deckToCardTable, cv2 ,deckcolDeckName + "=?", new String[] { String.valueOf(oldName)  });
				 result = db.update(sideBoardToCardTable, cv2 ,deckcolDeckName + "=?", new String[] { String.valueOf(oldName)  });

				 db.close();
			 }
		    return result;
	    }
	    
	    /**
	     * Rewrites description and commander for the deck under its current name. It returns the
	     * number of rows changed, or -1 when no row has that name.
	     */
	    public int updateDeckInformation(MTGDeck deck)
	    {
		    SQLiteDatabase db = getWritableDatabase();
		    ContentValues cv = new ContentValues();	
		    
		    String deckName = dbSanetizeInputString(deck.getName());
		    String deckDesc = dbSanetizeInputString(deck.getDescription());
			
		    cv.put(deckcolDeckName, deckName);
		    cv.put(deckcolDeckDescription, deckDesc);	
		    cv.put(deckcolCommanderId, deck.getCommanderId());
	
			
		    int result = db.update(deckTable, cv ,deckcolDeckName + "=?", new String[] { String.valueOf(deckName)  });
			
		    if (result <= 0)
		    {
			  	db.close();
				result = -1;
			 }
			 else
			 {
				 db.close();
			 }
		    
		    return result;
	    }
	    
		/**
		 * Copies the database bundled at assets/data/<dbName>.db over the file at DB_PATH, in the
		 * default folder and not at the external copy. It returns true only when the copy
		 * completes. Any exception, including a missing asset, prints its stack trace and returns
		 * false.
		 */
		public boolean loadDefaultDatabase()
		{
			boolean loaded = false;
			InputStream defaultDB = null;
			OutputStream out = null;
			try
			{
				// open the default DB shipped in the assets
				defaultDB = m_context.getAssets().open("data/" + dbName + ".db");
	
				if (defaultDB != null)
				{
					// output stream of the DB
					out = new FileOutputStream(DB_PATH + dbName);
	
					// write the output file
					byte[] buffer = new byte[1024];
					int length;
					// Copies in chunks of up to 1024 bytes until read reports no more data.
					while ((length = defaultDB.read(buffer)) > 0)
					{
						out.write(buffer, 0, length);
					}
	
					out.flush();
					
					// Close streams
					defaultDB.close();
					out.close();
					loaded = true;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// closeStream ignores null, so these calls work whether the try failed before or
				// after the streams were opened. Closing a stream already closed above has no
				// further effect.
				closeStream(defaultDB);
				closeStream(out);
			}
			return loaded;
		}
	    
	    /**
	     * Closes a stream, ignoring null and printing any IOException instead of rethrowing it.
	     */
	    private static void closeStream(Closeable stream)
	    {
	    	if(stream == null) return;
	    	try
	    	{
	    		stream.close();
	    	}
	    	catch(IOException e)
	    	{
	    		e.printStackTrace();
	    	}
	    }
	    
	    //Free bytes on the external storage, 0 if it is not available
	    private long getBytesInSD()
	    {
	    	// Free space, block size times available block count. For example, 4096-byte
	    	// blocks × 1,000,000 free blocks = 4,096,000,000 bytes. Both values are held as long, so
	    	// the product does not overflow int.
	    	long bytes = 0L;
	    	// Returns 0 when there is no external files directory.
	    	if(!isSDCardPresent()) return 0;
	    	
	        // Free space is measured on the primary external storage root, not on the app's own
	        // external files directory.
	        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
	        long blockSize = stat.getBlockSize();
	        long blockCount = stat.getAvailableBlocks();

	        bytes = blockSize * blockCount;
	        
	        return bytes;
	    }  
	    
		/**
		 * Moves the database file to the app's external files directory and records the move in
		 * preferences. It returns true if the file is already there or the copy succeeds. The old
		 * file is deleted only after the flag is committed. This helper keeps the name it computed
		 * when constructed, so only helpers built afterwards open the external copy.
		 */
		public boolean exportDatabaseToSD()
		{
			boolean exported = false;
	    	if(!isSDCardPresent())
	    	{
	    		exported =  false;
	    	}
	    	else
	    	{		
	    		//If the value is true the database was already moved, so there is nothing to do. 
	    		SharedPreferences settings = m_context.getSharedPreferences("MTG_DOCTOR_PREFS",Context.MODE_PRIVATE);
				boolean isDbOnSD = settings.getBoolean(PREF_KEY_DB, false);
				File sb_Db_file;
				if(isDbOnSD)
				{
					exported = true;
				}
				else
				{
					// The current file is taken to be in the databases folder under the app's data
					// directory, the location used while the flag is false.
					String currPath = m_context.getApplicationInfo().dataDir + "/databases/" + MTGDatabaseHelper.dbName;
					File currDb = new File(currPath);
					// Free space must exceed the file size. Example: 10,000,000 free bytes against
					// a 12,000,000-byte file fails because 10,000,000 <= 12,000,000, and equal
					// sizes fail as well.
					if(getBytesInSD() <= currDb.length())
					{
						//Not enough room on the SD card for the current database
						exported = false;
					}
					else
					{
						sb_Db_file = new File(m_context.getExternalFilesDir(null).getAbsolutePath() + "/" + MTGDatabaseHelper.dbName);
						// When no current file exists, nothing is copied and the method returns
						// false.
						if (currDb.exists())
						{
								InputStream in = null;
								OutputStream out = null;
								try
								{
									in = new FileInputStream(currDb);
									out = new FileOutputStream(sb_Db_file);
	
				                    // Transfer bytes from in to out
				                    byte[] buf = new byte[1024];
				                    int len;
				                    
				                    while ((len = in.read(buf)) > 0)
				                    {
				                        out.write(buf, 0, len);
				                    }
				                    out.flush();
				                    out.close();
				                    in.close();
				                    exported = true;
				                    
				                    //Update that we moved over
				                    SharedPreferences.Editor editor = settings.edit();
				            		editor.putBoolean(PREF_KEY_DB, true);
				            		editor.commit();
				            		
				            		//Delete the db.
				            		currDb.delete();
								} catch (FileNotFoundException e) 
								{
									exported =  false;
									e.printStackTrace();
								} catch (IOException e)
								{
									exported =  false;
									e.printStackTrace();
								}
								finally
								{
									closeStream(in);
									closeStream(out);
								}
						}
							
						}
					}
				}
			return exported;
		}
		
		/**
		 * Does nothing.
		 */
		@Deprecated
		public void transferDatabaseToSD()
		{
		}
		
		/**
		 * Every name that is stored or used in a WHERE clause goes through this, so stored and
		 * searched text match. For example, "Urza's; Saga" becomes "Urza@s&#59 Saga". Applying it
		 * twice gives the same result, because its output holds none of the three replaced
		 * characters. That is why callers can sanitize an already sanitized name. Throws
		 * NullPointerException on null.
		 */
		public static String dbSanetizeInputString(String stringText)
		{
			String cleanText = stringText; 
			// Apostrophes are replaced first. The later replacements introduce only &, # and
			// digits, so no step brings back a character an earlier step removed.
			cleanText = cleanText.replace("'", "@" );
			cleanText = cleanText.replace(";", "&#59" );
			cleanText	= cleanText.replace("\\", "&#92");
			return cleanText;
		}
		
		/**
		 * Turns the three markers back, so "Urza@s&#59 Saga" reads as "Urza's; Saga". Meant for
		 * values read from the database. Throws NullPointerException on null.
		 */
		public static String dbUnSanetizInputString(String dbOutString)
		{
			String cleanText = dbOutString; 
			// The mapping is not one-to-one. An @ already in the original text reads back as an
			// apostrophe, and a literal &#59 or &#92 in the original reads back as ; or \.
			cleanText = cleanText.replace("@", "'");
			cleanText = cleanText.replace("&#59", ";");
			cleanText	= cleanText.replace("&#92", "\\");
			return cleanText;
		}
		
	    /**
	     * Set rows are keyed on card name plus set name, so storing the same card for the same set
	     * replaces its number, artist and rarity. A closed handle is replaced with a new writable
	     * one.
	     */
	    private void storeCardSearch(MTGCardSearchInfo card, SQLiteDatabase db)
	    {
	    	if(!db.isOpen()) db = this.getWritableDatabase();
			db.execSQL("INSERT OR REPLACE INTO  " + setCardTable 
					 + " (" + setcolName + ", " +  setcolCardNumber 
					 + ", " + setcolArtist + ", " +  setcolRarity + ", " +  setcolSetName + ")" 
					 + " VALUES ( ?, ?, ?, ?, ? )",
					 new Object[] { dbSanetizeInputString(card.getCardName()), String.valueOf(card.getID()),
					 dbSanetizeInputString(card.getSetCardArtist()), String.valueOf(card.getRarity()), dbSanetizeInputString(card.getSetName()) });
	    }
		
		public void storeSearchInfo(List<MTGCardSearchInfo> info)
		{
	    	// One handle serves the whole list. An empty list opens and closes the database
	    	// without writing anything.
	    	SQLiteDatabase db = this.getWritableDatabase();

			for(int index = 0; index < info.size(); index++)
			{
				storeCardSearch(info.get(index), db);
			}
			
			if(db.isOpen()) db.close();
		}

		/**
		 * Returns every stored search row for the set, or an empty list when there are none. Card
		 * name, artist and set name are unsanitized; number and rarity are returned as stored.
		 */
		public List<MTGCardSearchInfo> loadSetInformationFromDB(String setName)
		{
			List<MTGCardSearchInfo> listOut = new ArrayList<MTGCardSearchInfo>();

			SQLiteDatabase db = this.getReadableDatabase();
			String[] colunms2 = new String[] {setcolName,setcolCardNumber,setcolArtist,setcolRarity,setcolSetName};
			
			String[] valueToCheck = new String[] {dbSanetizeInputString(setName)};
	    
			Cursor cursor =  db.query(setCardTable,colunms2, setcolSetName + "=?", valueToCheck,null,null,null);
			
			
	    	if (cursor.getCount() <= 0)
	    	{
	    		cursor.close();
	    		if(db.isOpen()) db.close();
	    		return listOut;
	    	}
	    	else
	    	{
	    		
	    		// The first moveToNext lands on a row known to exist from the count check. The
	    		// loop then reads a row and advances, stopping once moveToNext finds no further
	    		// row.
	    		cursor.moveToNext();
	    	         
	    		boolean end = false;
	    		
	    		while (!end) 
	    		{
	    				String cardName = dbUnSanetizInputString(cursor.getString(0));
	    				String number = cursor.getString(1);
	    				String artist = dbUnSanetizInputString(cursor.getString(2));
	    				
	    				String rarity  = cursor.getString(3);
	    				String nameSet  = dbUnSanetizInputString(cursor.getString(4));
	    				MTGCardSearchInfo tempInfo = new MTGCardSearchInfo(cardName, number, rarity, artist, nameSet);
	    				listOut.add(tempInfo);
	    			
	    			if(cursor.moveToNext())
	    			{
	    				end = false;
	    			}
	    			else
	    			{
	    				end = true;
	    			}
	    				
	    		}
	    		
	    		if(!cursor.isClosed())
	    		{
	    			cursor.close();
	    		}

	    		if(db.isOpen()) db.close();
	    	}
			
			return listOut;
			
		}
		
		/**
		 * Only one listener is held. Setting another replaces it, and null switches progress
		 * reports off.
		 */
		public void setOnLoadDeckListner(OnLoadMTGDeckDBListener listner)
		{
			m_loadDeckListener = listner;
		}
		
	    /**
	     * Replaces the row for the sanitized deck name, so the stored counters become the given
	     * values rather than being added to earlier ones. The values are spliced into the SQL
	     * inside quotes, and after sanitizing the name holds no apostrophe.
	     */
	    public synchronized void upsertDeckHistory(MTGDeckHistory deckHistory)
	    {
			if(deckHistory != null)
	    	{
	    		SQLiteDatabase db = this.getWritableDatabase();
	    		String deckName = deckHistory.getDeckName();
	    		deckName = dbSanetizeInputString(deckName);
	    		int amountWins = deckHistory.getWins();
	    		int amountLoss = deckHistory.getLosses();
	    		int amountDraws = deckHistory.getDraws();
	    		
	    			db.execSQL("INSERT OR REPLACE INTO  " + deckHistoryTable + " (" + dht_deckName + ", " +  dht_wins + ", " +  dht_losses + ", " + dht_draws + ") "
							   + "VALUES ( '" + deckName + "', '" + amountWins + "', '" + amountLoss + "', '" + amountDraws + "' )");

	    		db.close();
	    	}
	    }
	    
	    /**
	     * Returns an array one longer than the deck count, with a fixed prompt in slot 0 for a
	     * selection list. Example: decks A and B give {"Select Deck...", "A", "B"}.
	     */
	    public synchronized String[] getDecksNames()
	    {
	    	SQLiteDatabase db = this.getReadableDatabase();
	    	
	    	Cursor cursor =  db.query(deckTable,new String[] {deckcolDeckName},null,null,null,null,null);
	    	
			String[] decksName = new String[cursor.getCount() + 1];
			decksName[0] = "Select Deck...";
			int index = 1;
	    	while(cursor.moveToNext())
	    	{
	    			decksName[index] = (dbUnSanetizInputString(cursor.getString(0)));
	    			index++;
	    	}
	    	
	    	cursor.close();
	    	db.close();
	    	
	    	return decksName;
	    }

		/**
		 * A deck with no history row gets a new history of 0 wins, 0 losses and 0 draws instead of
		 * null. The result carries the name as passed in, not its stored form.
		 */
		public synchronized MTGDeckHistory loadDeckHistory(String deckName)
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(deckHistoryTable, new String [] { dht_deckName, dht_wins, dht_losses, dht_draws }, dht_deckName + "=?", new String[] { dbSanetizeInputString(deckName) }, null, null, null);
			MTGDeckHistory outHistory = null;
			
			if(cursor.getCount() <= 0)
			{
				outHistory = new MTGDeckHistory(deckName,0,0,0);
			}
			else
			{
				cursor.moveToNext();
				int wins = cursor.getInt(1);
				int losses = cursor.getInt(2);
				int draws = cursor.getInt(3);
				outHistory = new MTGDeckHistory(deckName,wins,losses,draws);
			}
			
			cursor.close();
			db.close();
			
			return outHistory;
		}
		
		
		public void setTransferToSDListener(DBTransferToSDListener listener)
		{
			m_transferListener = listener;
		}
		
		/**
		 * The visitor receives a readable handle and this helper and runs its own queries. The
		 * handle is closed once visit returns, so the visitor cannot keep cursors from it.
		 */
		public void visit(SearchVisitor visitor)
		{
			SQLiteDatabase db = this.getReadableDatabase();
			visitor.visit(db, this);
			db.close();
		}
		
		
		/**
		 * Returns the profile's row id on success and -1 on failure. A UID of -1 leads to an
		 * insert whose new row id is written back into the profile; any other UID updates the row
		 * with that rowid. The zip-code column is not among the values written.
		 */
		public long upsertUserProfile(UserProfile profile)
		{
			long rowID = -1;
			
			if(profile != null)
			{
				SQLiteDatabase db = this.getWritableDatabase();
				
				ContentValues cv = new ContentValues();
				cv.put(upt_colDCI, profile.getDCINumber());
				cv.put(upt_colName, profile.getName());
				cv.put(upt_colCity, profile.getCity());
				cv.put(upt_colState, profile.getState());
				cv.put(upt_colCountry, profile.getCountry());
				
				//A UID of -1 means the profile has no row yet
				if(profile.getUID() == -1)
				{					
					// insert gives -1 on failure, and row ids start at 1, so <= 0 catches the
					// failure case.
					rowID =  db.insert(userProfileTable, null, cv);
					
					if(rowID <= 0)
					{
						rowID = -1;
					}
					else
					{
						profile.setUID(rowID);
					}
				}
				else
				{
					// An update that matches no row, such as one for a UID whose row was deleted,
					// yields -1 and inserts nothing.
					int rowsAffected = db.update(userProfileTable, cv, "_ROWID_=?", new String[] {profile.getUID() + ""});
					if(rowsAffected <= 0) rowID = -1;
					else rowID = profile.getUID();
				}
				
				db.close();
			}
			
			return rowID;
		}
		
		/**
		 * Returns the deleted profile's UID, or -1 when no row had it. The UID held by the profile
		 * object is not reset.
		 */
		public long deleteUserProfile(UserProfile profile)
		{
			long result = -1;
			
			if(profile != null)
			{
				SQLiteDatabase db = this.getWritableDatabase();
				
				int rowsAffected = db.delete(userProfileTable, "_ROWID_=?", new String[] {profile.getUID() + ""});
				if(rowsAffected <= 0) result = -1;
				else result = profile.getUID();
			
				db.close();
			}
			
			return result;
		}
		
		/**
		 * Appends profiles sorted by player name after whatever the list already holds. A null
		 * list is ignored without opening the database.
		 */
		public void loadAllProfiles(ArrayList<UserProfile> profilesOut)
		{
			if(profilesOut != null)
			{
				SQLiteDatabase db = this.getReadableDatabase();
				
				Cursor cursor = db.query(userProfileTable, upt_SearchColumns, null, null, null, null, upt_colName + " ASC");
				
				while(cursor.moveToNext())
				{
					// Positions follow upt_SearchColumns: 0 rowid, 1 upt_colDCI, 2 name, 3 city, 4
					// state, 5 country. The constructor takes the name first and the upt_colDCI
					// value second, and the zip code at 6 is not read.
					UserProfile profile = new UserProfile(cursor.getString(2), cursor.getString(1), cursor.getString(3), cursor.getString(4), cursor.getString(5));
					profile.setUID(cursor.getLong(0));
					profilesOut.add(profile);
				}
				
				cursor.close();
				db.close();
			}
		}
	
	
	
	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------
    private static final int DATABASE_VERSION = 13;
    /**
     * Read only by loadDefaultDatabase, which writes the bundled copy into this folder under the
     * device data directory.
     */
    private static String DB_PATH = Environment.getDataDirectory() + "/data/gdg.mtg.mtgdoctor/databases/";
  	/**
  	 * The same file name is used in the default folder and, after export, in the external files
  	 * directory. loadDefaultDatabase reads the asset with this name plus ".db".
  	 */
  	public static final String dbName = "MGTDoctorDB";
	
  	//Card Table
  	public static final String cardTable = "MTGCardTable";
  	public static final String cardcolName = "CardName";
  	/**
  	 * Ids are stored as TEXT, so every lookup compares them as strings.
  	 */
  	public static final String cardcolMultiverseID = "MultiverseID";
  	public static final String cardcolBlackMana = "BlackM";
  	public static final String cardcolWhiteMana = "WhiteM";
  	public static final String cardcolRedMana = "RedM";
  	public static final String cardcolBlueMana = "BlueM";
  	public static final String cardcolGreenMana = "GreenM";
  	public static final String cardcolColorlessMana = "ColorlessM";
  	public static final String cardcolConvertedCost = "ConvertedCost";
  	public static final String cardcolType = "CardType";
  	/**
  	 * Holds the JPEG bytes written by storeCardHelper. They are read raw by loadCardHelper and
  	 * getCardImage and decoded by loadCardImageFromDB.
  	 */
  	public static final String cardcolCardImageBlob = "CardImage";
  	public static final String cardcolPower = "Power";
  	public static final String cardcolToughness = "Toughness";
  	
  	//Dual Card Table
  	public static final String dualCardTable = "MTGDualCardTable";
  	/**
  	 * In the dual table, the id column holds the front id and this column holds the back face's
  	 * id.
  	 */
  	public static final String flippedCardcolMultiverseID = "MultiverseIDFlipped";
  	
  	//Deck Table
  	public static final String deckTable = "MTGDeckTable";
  	public static final String deckcolDeckName = "DeckName";
    public static final String deckcolDeckDescription = "DeckDescription" ;
    /**
     * onUpgrade appends this to older deck tables with '' as the default, and loadDeck turns a
     * NULL value into "".
     */
    public static final String deckcolCommanderId = "CommanderMultiverse" ;
    
    //Deck and Card Table Col Name
  	public static final String deckToCardTable = "MTGDeckHasCardTable";
    /**
     * This quantity column is shared by the main-deck and sideboard mapping tables.
     */
    public static final String colCardAmount = "CardQuantity"; 
     
    //SideBoard Table
    public static final String sideBoardToCardTable = "MTGDeckSideBoardHasCardTable";
    
    //Set Table
    public static final String setCardTable = "MTGSetTable";
    public static final String setcolName = "SetCardName";
    public static final String setcolCardNumber = "SetNumber";
    public static final String setcolArtist = "SetCardArtist";
    public static final String setcolRarity = "SetCardRarity";
    public static final String setcolSetName = "SetSetName";
    
    //Deck History Table
    public static final String deckHistoryTable = "DeckHistory";
    /**
     * The text is the same as deckcolDeckName, so the history and deck tables both name their key
     * column DeckName.
     */
    public static final String dht_deckName = "DeckName";
    public static final String dht_wins = "DeckWins";
    public static final String dht_losses = "DecksLoss";
    public static final String dht_draws = "DeckDraws";
    
 
    //Collection Tables
    public static final String colColTable = "ColCollectionTable";
    public static final String colCardEntryTable = "ColCardEntry";
    public static final String colSetTable = "ColSetEntry";
    
    //------------------------------------
    // User Profile Table
    //------------------------------------
    public static final String userProfileTable = "UserProfileTable";
    /**
     * SQLite's implicit row id. The profile table declares no key, so this is how its rows are
     * addressed.
     */
    public static final String upt_colUID = "_ROWID_";
    public static final String upt_colDCI = "DCINumber";
    public static final String upt_colName = "PlayerName";
    public static final String upt_colCity = "City";
    public static final String upt_colState = "State";
    public static final String upt_colCountry = "Country";
    public static final String upt_colZipCode = "ZipCode";
    /**
     * The order here defines the positions loadAllProfiles reads.
     */
    public static final String[] upt_SearchColumns = new String[] {upt_colUID, upt_colDCI, upt_colName, upt_colCity, upt_colState, upt_colCountry, upt_colZipCode}; 
    
  //Collection Card Entry
  	public static final String ccet_cardId = "CardID";
  	public static final String ccet_cardName = "CardName";
  	public static final String ccet_cardQty = "CardQty";	//Amount of That Card		
  	public static final String ccet_cardSet = "CardSet";
  	public static final String ccet_cardFoilQty = "CardFoilQty";
  	public static final String ccet_cardRarity = "CardRarity";
  	public static final String ccet_cardValue = "CardValue";
  	/**
  	 * This must remain the eighth column of ColCardEntry, because both card-entry readers fetch it
  	 * at index 7.
  	 */
  	public static final String ccet_cardCollectorNumber = "CardCollectorNum";
  	

  	//Collection Set Entry
  	public static final String cst_colId = "CollectionID";
  	public static final String cst_setName = "SetName";
  	public static final String cst_setCurrentQty = "SetCurrentQty";
  	public static final String cst_setTotalQty = "SetTotalQty";//Total amount of Cards in the set
  	public static final String cst_setCurrentValue = "SetCurrentValue";	
  	public static final String cst_setDate = "SetDate";
  	public static final String cst_setHidden = "SetHidden";
  	
  	//Collection Entry 
  	public static final String cct_colID = "CollectionID";
  	public static final String cct_colName = "CollectionName";
  	public static final String cct_colCurrntQty = "CollectionCurrentQty";
  	public static final String cct_colTotalQty = "CollectionTotalQty";
  	public static final String cct_colCurrentValue = "CollectionCurrentValue";
	
	public ArrayList<MTGCard> m_CardsToRestore = null;
	
	/**
	 * Set by setOnLoadDeckListner. When it is null, loadCardsIntoDeck reports no progress.
	 */
	private OnLoadMTGDeckDBListener m_loadDeckListener;
	
	private DBTransferToSDListener m_transferListener = null;
	
	/**
	 * Set once in the constructor and used for preferences, storage paths, bundled assets and the
	 * local card helper created while loading decks.
	 */
	private Context m_context;
	
}
