/*
 * Manages a read-only card database that ships as a zipped asset and is unpacked into internal
 * storage or the app's external files directory, as a stored preference decides. The constructor
 * picks the directory. tryDBOpen must run before any query: createDataBase deletes a stale or
 * table-less file, unzips a fresh copy and records its version, and openDataBase then sets the
 * shared myDataBase handle that the query methods read. Results come back as MTGCard objects, as
 * MTGCardSearchInfo summaries, or as raw Cursors that the caller closes; two-sided cards get their
 * other side from a second lookup. Stored text has double quotes replaced by underscores and
 * apostrophes by at-signs, so arguments pass through sanetizeString and results through
 * unSanetizeString.
 */
package mtg.pwc.utils.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;
import gdg.mtg.mtgdoctor.search.decorators.SearchFilterComponent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mtg.pwc.utils.DebugManager;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGSet;

import org.acra.ErrorReporter;

public class MTGLocalDatabaseHelper extends SQLiteOpenHelper implements MTGCardDatabaseAdapter {
	// Zipped database asset, stored with a .jpg extension
	public static final String DB_NAME_INPUT = "mtg_doctor_db.jpg";
	/**
	 * File name of the unpacked database; every file operation joins it to DB_PATH.
	 */
	public static final String DB_NAME = "mtg_doctor_db.db";
	/**
	 * Boolean key in the "MTG_DOCTOR_PREFS" preferences; true means the database lives in the
	 * external files directory. The constructor, getDBPath and getDatabaseName read it, and
	 * transferToSDCard writes it.
	 */
	public static final String PREF_KEY_DB = "CARDS_DB_SD";
	/**
	 * Passed to SQLiteOpenHelper as the schema version and compared with the version the
	 * application stored after the last copy; raising it makes needsUpdate true, so the next
	 * createDataBase deletes and re-unpacks the file.
	 */
	public static int m_nCurrVersion = 142;
	
	
	// Hard code in other fields
	public static final String cards_tableName = "cards";
	/**
	 * The multiverse id is stored in the _id column, the name Android cursor adapters expect, so
	 * cursors over this table can feed list adapters directly.
	 */
	public static final String cards_colMultiverseID = "_id";
	public static final String cards_colName = "cardName"; 
	public static final String cards_colRarity = "cardRarity"; 
	public static final String cards_colMana = "mana"; 
	public static final String cards_colType = "cardTypePrinted";
	public static final String cards_colPower = "cardPower"; 
	public static final String cards_colToughness = "cardToughness"; 
	public static final String cards_colRules = "cardRulesPrinted"; 
	public static final String cards_colFlavor = "cardFlavorText"; 
		
	public static final String cards_colCMC = "convertedManaCost"; 
	public static final String cards_colSetName = "setName"; 
	public static final String cards_colSetShortName = "setShortName"; 
	public static final String cards_colCardNumber = "cardNumber"; 
	public static final String cards_colArtistName = "artistName";
	
	public static final String cards_colCardFrontId = "frontMulId";	
	public static final String cards_colCardBackId = "backMulId";
	
	/**
	 * Order is load-bearing: getCardFromCursor reads positions 0 to 11 by index (0 id, 1 name, 2
	 * rarity, 3 mana, 4 type, 5 power, 6 toughness, 7 rules, 8 flavor, 10 set name, 11 short set
	 * name), and getCardNames and getCardTypes read indexes 1 and 4, so reordering these entries
	 * changes what those methods read.
	 */
	public static final String[] query_cards_cols = {
		cards_colMultiverseID, 
		cards_colName, 
		cards_colRarity, 
		cards_colMana, 
		cards_colType,
		cards_colPower, 
		cards_colToughness, 
		cards_colRules, 
		cards_colFlavor, 
		cards_colCMC, 
		cards_colSetName, 
		cards_colSetShortName, 
		cards_colCardNumber,
		cards_colArtistName ,
		cards_colCardFrontId,
		cards_colCardBackId 
	};
	
	/**
	 * Maps each full set name to its short name; getCardsFromDBNarrowed uses it to turn a full
	 * name into the short key of set_has_card.
	 */
	public static final String sets_tableName = "sets";
	public static final String sets_colName = "set_name";
	public static final String sets_colShortName = "set_short_name";
	public static final String sets_colNumCards = "num_of_cards";
	public static final String sets_colDate = "date";
	
	/**
	 * getCardsFromDBNarrowed reads index 1 of this projection as the short set name.
	 */
	public static final String[] query_sets_cols = {
		sets_colName,
		sets_colShortName,
		sets_colNumCards,
		sets_colDate
	};

	/**
	 * Link table from short set name to card id; getCardsFromDBNarrowed reads column 1 of
	 * query_setHasCard_cols as the card id.
	 */
	public static final String setHasCard_tableName = "set_has_card";
	public static final String setHasCard_colShortName = "set_short_name";
	public static final String setHasCard_colCardID = "cardMultiverseID";
	
	public static final String[] query_setHasCard_cols = {
		setHasCard_colShortName,
		setHasCard_colCardID
	};

	/**
	 * The type text itself is the _id column, so a type cursor has the _id column adapters need
	 * with no extra column.
	 */
	public static final String types_tableName = "card_types";
	public static final String types_colType = "_id";
	public static final String[] query_cardTypes_cols = {
		types_colType
	};

	/**
	 * As with card_types, the subtype text is the _id column.
	 */
	public static final String subtypes_tableName = "card_subtypes";
	public static final String subtypes_colSubtype = "_id";
	public static final String[] query_cardSubtypes_cols = {
		subtypes_colSubtype
	};
	
	/**
	 * Directory with a trailing slash. It is set by the constructor and replaced by
	 * transferToSDCard; checkDataBase, copyDataBase, createDataBase and openDataBase all use
	 * DB_PATH + DB_NAME.
	 */
	private String DB_PATH;
	/**
	 * Set true by onUpgrade and cleared after a successful copy in createDataBase.
	 */
	private boolean m_bNeedsUpdate = false;
	private int m_nPrevVersion = 0;
	private DBTransferToSDListener m_transferListener = null;
	
    /**
     * Read-only handle opened by openDataBase and shared by all query methods; it stays null until
     * openDataBase runs, and close() closes it but keeps the reference.
     */
    private SQLiteDatabase myDataBase; 
    private Context m_context;
    
    /**
     * The full path from getDatabaseName becomes the helper's database name, so SQLiteOpenHelper
     * opens the same file that createDataBase copies into. Only the application context is kept,
     * so the helper does not keep a shorter-lived context reachable.
     */
    public MTGLocalDatabaseHelper(Context context){
    
    	super(context.getApplicationContext(), getDatabaseName(context), null, m_nCurrVersion);
    	m_context = context.getApplicationContext();
    	
    	// The preference file name must match the one used in getDBPath, getDatabaseName and
    	// transferToSDCard, or the location choices will disagree.
    	SharedPreferences settings = context.getSharedPreferences("MTG_DOCTOR_PREFS", Context.MODE_PRIVATE);
    	boolean isDbOnSD = settings.getBoolean(PREF_KEY_DB, false);
    	
    	// If the preference says external but storage is not mounted, the internal directory is
    	// used. No file may exist there, so createDataBase unpacks a new internal copy.
    	if (isDbOnSD && isSDCardPresent() ) {
    		DB_PATH = context.getExternalFilesDir(null).getAbsolutePath() + "/";
		}
		else {
			DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		}
    }
    
    /**
     * Recomputes the directory from the current preference on each call, unlike DB_PATH, which is
     * fixed until transferToSDCard changes it; copyDataBase uses this for zip directory entries.
     */
    private String getDBPath() {
    	SharedPreferences settings = m_context.getSharedPreferences("MTG_DOCTOR_PREFS", Context.MODE_PRIVATE);
    	boolean isDbOnSD = settings.getBoolean(PREF_KEY_DB, false);
    	
    	if (isDbOnSD && isSDCardPresent() ) {
    		return m_context.getExternalFilesDir(null).getAbsolutePath() + "/";
		}
		else {
			return m_context.getApplicationInfo().dataDir + "/databases/";
		}
    }
    
    /**
     * Static because it runs inside the super(...) call, before any field exists; for the same
     * reason it checks the mount state directly instead of calling the instance method
     * isSDCardPresent.
     */
    private static String getDatabaseName(Context context) {
    	SharedPreferences settings = context.getSharedPreferences("MTG_DOCTOR_PREFS", Context.MODE_PRIVATE);
    	boolean isDbOnSD = settings.getBoolean(PREF_KEY_DB, false);
    	
    	File sd = isDbOnSD && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalFilesDir(null) : null;
    	// Internal case example: getDatabasePath("mtg_doctor_db.db") yields the app data dir +
    	// "/databases/mtg_doctor_db.db", the same file as the constructor's internal DB_PATH +
    	// DB_NAME.
    	return sd != null ? sd.getAbsolutePath() + "/" + DB_NAME : context.getApplicationContext().getDatabasePath(DB_NAME).getPath();
	}

    /**
     * Nothing is created here: the schema and data come from the asset copy, and the empty file
     * SQLiteOpenHelper makes on first open is overwritten by copyDataBase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    
    /**
     * Opening a writable handle makes SQLiteOpenHelper run onCreate or onUpgrade against the
     * file's stored version, which can set m_bNeedsUpdate; the handle is closed at once.
     */
    public void initDB() {
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.close();
    }

	/**
	 * No migration is done; the whole file is replaced from the asset instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		m_bNeedsUpdate = true;
	}

	
	/**
     * Creates a empty database on the system and rewrites it
     */
    public synchronized boolean tryDBOpen() {
    	// An IOException while copying is sent to the error reporter with the target directory as
    	// custom data and rethrown as an Error, which catch blocks for Exception do not catch. The
    	// method either returns true or throws.
    	try{
	    	createDataBase();
	    	
    	}catch (IOException ioe){    		
    		ErrorReporter.getInstance().putCustomData("Unable To Copy Data Base: ", DB_PATH);
    		ErrorReporter.getInstance().handleSilentException(ioe);
    		
    		throw new Error("Unable to create database");
        }
         
        // A SQLException from opening the file propagates unchanged to the caller.
        try {         
	    	openDataBase();	      
	    	return true;
    	}catch(SQLException sqle){
    		throw sqle;
        }
    }
    /**
     * The open and close first run SQLiteOpenHelper's version callbacks and create the file if it
     * is missing. Example: the application's stored version is 141 and m_nCurrVersion is 142, so
     * 141 < 142 gives true. On a first run the just-created empty file has no cards table, so
     * isDatabaseCorrupted also gives true.
     */
    private synchronized boolean needsUpdate() {
    	getReadableDatabase();
    	close();
    	
    	// Set the needs Update
    	boolean needsUpdate = false;
    	MTGDoctorApplication app = (MTGDoctorApplication) m_context.getApplicationContext();
    	needsUpdate |= (app.getPreviousDBVersion() < MTGLocalDatabaseHelper.m_nCurrVersion);
    	needsUpdate |= isDatabaseCorrupted();
    	
    	return needsUpdate;
    }
    
    /**
     * Any file without a table named cards counts as corrupted, including an empty file that
     * getReadableDatabase has just created. The close() call at the end also closes myDataBase, so
     * openDataBase has to run again before further queries.
     */
    public boolean isDatabaseCorrupted() {
    	SQLiteDatabase db = this.getReadableDatabase();
    	
    	boolean isCorrupted = true;
    	Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'cards'", null);
    	
    	if(cursor != null) {
    		if(cursor.getCount() > 0) {
    			cursor.close();
    			isCorrupted = false;
    		}
    		cursor.close();
    	}
    	
    	close();
    	
    	Log.d("CardsDB", "Corrupted DB: " + isCorrupted);
    	
    	return isCorrupted;
    }
    
    /**
     * Steps must run in this order: a stale file is deleted first so that checkDataBase reports it
     * missing, and the version is stored only after copyDataBase returns. If a copy fails, the
     * stored version stays old and the next call deletes the partial file and tries again.
     */
    public synchronized void createDataBase() throws IOException{
    	if (needsUpdate()) {
    		System.out.println("Database needs update. Deleting old database...");
    		// Only the file at the current DB_PATH is deleted; a copy in the other storage
    		// location is left as it is.
    		File file = new File(DB_PATH + DB_NAME);
    		if (file.exists()) {
    			boolean didDelete = file.delete();
    			System.out.println("File Deleted ? " + didDelete);
    		}
    		
    	}
    	
    	boolean dbExist = checkDataBase();
    	
    	if (!dbExist){
    		if(DebugManager.getInstance().isDebugOn()) { System.out.println("Transfering Database"); }
    		
    		
    		 //By calling this method an empty database will be created into the default system path
    		 //can override the database
        	SQLiteDatabase readDB = getReadableDatabase();
        	readDB.close();
    		
        	try {
    			copyDataBase();
    			m_bNeedsUpdate = false;
    			
    			MTGDoctorApplication app = (MTGDoctorApplication) m_context.getApplicationContext();
    			// Recording m_nCurrVersion is what makes later needsUpdate calls return false for
    			// this build.
    			app.storeDBVersion(m_nCurrVersion);    			

    		} catch (IOException e) {
    			System.out.println("Error Transfering DB");
    			throw e;
        	}finally{
        		if(DebugManager.getInstance().isDebugOn()) { System.out.println("Done Copying"); }
        		// Runs on success and on failure, releasing both the helper's connection and
        		// myDataBase before tryDBOpen reopens read-only.
        		close();
        	}	 
    	}
    	else{
    		if(DebugManager.getInstance().isDebugOn()) { System.out.println("DB Already Exists"); }    		
    	}  	
    }
    
    /**
     * Both conditions are needed: getExternalFilesDir can return null, and a non-null directory is
     * unusable unless the state is MEDIA_MOUNTED.
     */
    public synchronized boolean isSDCardPresent() {
    	File sd_card = m_context.getExternalFilesDir(null);
		String state = Environment.getExternalStorageState();
    	
    	if (sd_card != null && Environment.MEDIA_MOUNTED.equals( state) )
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Returns 0 when storage is absent, so the size check in transferToSDCard fails for any
     * database file that has content.
     */
    private long getBytesInSD() {
    	if (!isSDCardPresent()) {
    		return 0;
    	}
    	    	
    	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    	// Casting one factor to long makes the whole product long: with 4096-byte blocks and
    	// 1,000,000 free blocks the result is 4,096,000,000, which would overflow int.
    	long sdAvailableBytes = stat.getBlockSize() * (long)stat.getAvailableBlocks();
    	 
    	return sdAvailableBytes;
    }
    
    /**
     * Moves the database by unpacking a fresh copy from the assets into the external directory,
     * not by copying the internal file. It returns false when storage is absent or space is short,
     * and leaves the preference false in those cases.
     */
    public synchronized boolean transferToSDCard() {
    	boolean success = false;

		if (isSDCardPresent())
    	{    		
			String db_path = m_context.getExternalFilesDir(null).getAbsolutePath() + "/";
			
			// Check if we have one in the new path
			File file = new File(db_path + DB_NAME);
			// Any earlier external copy is removed so that checkDataBase reports it missing and
			// createDataBase unpacks a new one.
			if (file.exists()) {
				// out with the old
				file.delete();
			}
			
			
    		String internal_db_path = m_context.getApplicationInfo().dataDir + "/databases/";
			File old_db = new File(internal_db_path + DB_NAME);
			    		
    		// The internal file's size is the space estimate; if that file does not exist,
    		// length() is 0 and any free space above zero passes.
    		if (getBytesInSD() > old_db.length()) {    		
    			SharedPreferences settings = m_context.getSharedPreferences("MTG_DOCTOR_PREFS", Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = settings.edit();
            	// The preference is written before the copy because copyDataBase creates zip
            	// directory entries under getDBPath(), which reads this preference, so it then
            	// resolves to the same external directory as DB_PATH.
            	editor.putBoolean(PREF_KEY_DB, true);
            	editor.commit();
            	
            	DB_PATH = db_path;
            	success = this.tryDBOpen();
            	
        		if (success) {
        			// Delete the db on phone
        			if (old_db.exists()) {
        				old_db.delete();
        			}
        		}
        		else {
        			// Puts the preference back so that the next construction chooses the internal
        			// directory again.
        			SharedPreferences.Editor editor2 = settings.edit();
                	editor2.putBoolean(PREF_KEY_DB, false);
                	editor2.commit();
        		}
    		}
    	}
    	
		return success;
    }
   
    
    //Check that the database exists here: DB_PATH (the databases folder, or the SD card once moved)
    private synchronized boolean checkDataBase(){ 	
    	// Only existence is checked; whether the content is usable is decided by
    	// isDatabaseCorrupted inside needsUpdate.
    	File dbFile = new File(DB_PATH + DB_NAME);
    	return dbFile.exists();
    }
    
    //Copy the database from assets
    private synchronized void copyDataBase() throws IOException {
    	// Every file entry in the archive is appended to the same output file, so the asset is
    	// expected to hold a single file entry; directory entries are only created under
    	// getDBPath().
    	InputStream myInput = m_context.getAssets().open("data/" + DB_NAME_INPUT);
    	ZipInputStream zip = new ZipInputStream(new BufferedInputStream(myInput));
    	OutputStream myOutput = null;
    	// Read or write failures propagate as IOException to createDataBase; the finally block
    	// closes the streams and ignores any error from closing.
    	try {

        //Open the empty db as the output stream
    	myOutput = new FileOutputStream(DB_PATH + DB_NAME);

        //Transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
        int length = 0;
        int kbsWritten = 0;

        for (ZipEntry ze = null; (ze = zip.getNextEntry()) != null;) {
            String filename = ze.getName();
            if (ze.isDirectory()) {
                File fmd = new File(getDBPath() + filename);
                fmd.mkdirs();
                continue;
            } else {

                // Each pass reads up to 1024 bytes, and the counter counts passes, so the flush
                // every 100 passes happens roughly every 100 KB; it is fewer bytes when reads come
                // back short.
                while( (length = zip.read(buffer) ) > 0 ) {
                    //Write each byte from the buffer
                    kbsWritten++;
                    myOutput.write(buffer, 0, length);
                    if(kbsWritten%100 == 0) {
                    	myOutput.flush();
                    }
                }
            }
            zip.closeEntry();
        }

    	} finally {
        //Close the streams
        if (myOutput != null) { try{ myOutput.flush(); myOutput.close(); }catch (Exception e){} }
        if (myInput != null)  { try{ myInput.close(); }catch (Exception e){} }
        if (zip != null)      { try{ zip.close();     }catch (Exception e){} }    	
    	}
    }

 	//Open the database, so we can query it
    public synchronized void openDataBase() throws SQLException{
    	//Open the database
    	String myPath = DB_PATH + DB_NAME;
    	
    	// An already-open handle is reused, so repeated calls are cheap. The file is opened
    	// directly, outside SQLiteOpenHelper's version handling, and read-only, so writes through
    	// myDataBase fail.
    	if (myDataBase == null || myDataBase.isOpen() == false) {
    		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}

	}
    
	/**
	 * Closes the direct handle first and then the helper's own connection; because myDataBase
	 * keeps its closed reference, openDataBase's isOpen check reopens it later.
	 */
	@Override
	public synchronized void close(){
    	if(myDataBase != null){
    		myDataBase.close();	
    	}
		super.close();		
	}

	/**
	 * Matches full set names against cards.setName, not short names; cards are returned in input
	 * set order, name-sorted within each set.
	 */
	public synchronized List<MTGCard> getCardsFromSets(String[] setNames){
                List<MTGCard> setCards = new ArrayList<MTGCard>();
    
                SQLiteDatabase db = this.myDataBase;

                getCardsBySetName(setNames, setCards);
                
                return setCards;
        }

	/**
	 * Requires a cursor built with query_cards_cols and positioned on a row. Returns a plain
	 * MTGCard, or an MTGDualCard whose other side is a placeholder holding only a multiverse id,
	 * to be filled by handleLoadingOfDualCards.
	 */
	private synchronized MTGCard getCardFromCursor(Cursor cursor) {
		MTGCard cardOut = new MTGCard();
		
	    cardOut.setMultiverseId(cursor.getString(0));

	    cardOut.setCardName(unSanetizeString(cursor.getString(1)));
	    
	    cardOut.setCardRarity(cursor.getString(2));
	    cardOut.populateMana(cursor.getString(3));
	    cardOut.setCardType(cursor.getString(4));
	    
	    // Power and toughness are read as floats and turned into text, so a stored 2 becomes
	    // "2.0", and text SQLite cannot read as a number, such as "*", becomes "0.0".
	    cardOut.setPower(""+cursor.getFloat(5));
	    cardOut.setToughness(""+cursor.getFloat(6));
	    cardOut.setCardText(unSanetizeString(cursor.getString(7)));
	    cardOut.setCardFlavorText(cursor.getString(8));
	    
	    cardOut.setCardSetName(unSanetizeString(cursor.getString(10)));
	    cardOut.setCardSetShortName(unSanetizeString(cursor.getString(11)));
	   
	    int index = cursor.getColumnIndex(cards_colCardNumber);
	    int cardNumber = -1;
	    // The stored number is truncated to int, and -1 means the column is not in the cursor.
	    cardNumber = index >= 0? (int)(cursor.getFloat(index)) : -1;
	    cardOut.setCardNumber(cardNumber);
	    
	    index = cursor.getColumnIndex(cards_colArtistName);
	    String artistName = "";
	    artistName = index >= 0? cursor.getString(index) : "";
	    artistName = unSanetizeString(artistName);
	    cardOut.setCardArtistName(artistName);
	    
	    // This overwrites the set names taken by position above with the value looked up by name;
	    // with query_cards_cols both lookups hit the same column.
	    index = cursor.getColumnIndex(cards_colSetName);
	    String setName = "";
	    setName = index >= 0? cursor.getString(index) : "";
	    setName = unSanetizeString(setName);	    
	    cardOut.setCardSetName(setName);
	    
	    index = cursor.getColumnIndex(cards_colSetShortName);
	    String setShortName = "";
	    setShortName = index >= 0? cursor.getString(index) : "";
	    setShortName = unSanetizeString(setShortName);
	    cardOut.setCardSetShortName(setShortName);
	    
	    String multiverseID = cardOut.getMultiverseID();
	    index = cursor.getColumnIndex(cards_colCardFrontId);
	    String frontFlipId = "";
	    frontFlipId = index >= 0? cursor.getString(index) : "";
	    
	    index = cursor.getColumnIndex(cards_colCardBackId);
	    String backFlipId = "";
	    backFlipId = index >= 0? cursor.getString(index) : "";
	    
	    // The front and back id columns must hold text, empty for a one-sided card; a SQL NULL
	    // would make length() throw. Example: row 100 with backMulId 101 becomes a dual card with
	    // this row as the front and a placeholder back with id 101.
	    if(backFlipId.length() > 0 && !backFlipId.equals(multiverseID)) {
	    	MTGCard front = cardOut;
	    	
	    	MTGDualCard tempDual = new MTGDualCard();
			// The front of the card has the id == id of front card
			tempDual.setFronSide(front);			
			
			MTGCard back = new MTGCard();
			back.setMultiverseId(backFlipId);

			tempDual.setFlippedSide(back);
			
			cardOut = tempDual; 
	    } else {
		    // Example: row 101 with frontMulId 100 is a back face. It becomes a dual card with
		    // this row as the flipped side, a placeholder front with id 100, and flipped set true.
		    // When both ids are empty or equal the row's own id, a plain MTGCard is returned.
		    if(frontFlipId.length() > 0 && !frontFlipId.equals(multiverseID)) {
		    	MTGCard back = cardOut;
		    	
		    	MTGDualCard tempDual = new MTGDualCard();
				// This card is the back side; the front is only known by id
				tempDual.setFlippedSide(back);			
				
				MTGCard front = new MTGCard();
				front.setMultiverseId(frontFlipId);

				tempDual.setFronSide(front);
				tempDual.setFlipped(true);
				

				cardOut = tempDual;
				
		    } 
	    }
	    
	    return cardOut;
	}
	
	
	
	/**
	 * Runs one query per id, so output follows input order; ids with no row are skipped, and only
	 * the first row of each result is used. The single-element selectionArgs array is reused for
	 * each query.
	 */
	public synchronized void getCardsByMultiverseID(String[] multiverseIDs, List<MTGCard> cardsOutList){
            SQLiteDatabase db = this.myDataBase;
                
            Cursor cursor = null;
	    
            String[] selectionArgs = new String[]{""};
		
            for (int i = 0; i < multiverseIDs.length; i++) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                
                selectionArgs[0]= multiverseIDs[i];
                 
                cursor = db.query(cards_tableName, query_cards_cols, cards_colMultiverseID + "=?", selectionArgs, null, null, cards_colName);
                
                if (cursor.getCount() > 0) {
            		cursor.moveToNext();
					
                	MTGCard cardOut = getCardFromCursor(cursor);
		    
                	if(cardOut instanceof MTGDualCard) {
                		// Fills the placeholder side with a second lookup.
                		cardOut = handleLoadingOfDualCards(cardOut);
                                        
                	}
			
                	
                	cardsOutList.add(cardOut);
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
            }
	}
	
	
	
	
	/**
	 * Each name goes through sanetizeString so that it matches the encoded value stored in
	 * setName; cards are appended set by set, name-sorted within a set.
	 */
	public synchronized void getCardsBySetName(String[] setName, List<MTGCard> cardsOutList){
		SQLiteDatabase db = this.myDataBase;
		    
		Cursor cursor = null;
	    
		String[] selectionArgs = new String[]{""};
		
		for(int i = 0; i < setName.length; i++){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			
			selectionArgs[0]= sanetizeString(setName[i]);
			System.out.println("setName " + selectionArgs[0]);
			cursor = db.query(cards_tableName, query_cards_cols, cards_colSetName + "=?", selectionArgs, null, null, cards_colName);
            if (cursor.getCount() > 0) {
            		while(cursor.moveToNext()) {
                	MTGCard cardOut = getCardFromCursor(cursor);
                	
                	if(cardOut instanceof MTGDualCard) {
                		cardOut = handleLoadingOfDualCards(cardOut);
                	}
                
                	cardsOutList.add(cardOut);
            		}
            }
		}

		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
	}
	
	   
	
	/**
	 * Mutates the given dual card in place and returns the same object. It uses the private
	 * single-id getCardsByMultiverseID, which does not resolve dual cards itself, so the lookup
	 * stops after one level. Both faces must exist in the cards table, or tempList.get(0) throws.
	 */
	private MTGCard handleLoadingOfDualCards(MTGCard cardOut) {
	 MTGDualCard dualCard = (MTGDualCard) cardOut;
		
		boolean isFlippedSide = dualCard.getFlipped();
		
		
		if (isFlippedSide ) {
			// And the back has a flipped id
		
			String backID = dualCard.getFlippedSide().getMultiverseID();
		
			// Then load the front card
			String frontMultiverseId = dualCard.getMultiverseID();
			List<MTGCard> tempList = new ArrayList<MTGCard>();
			// Looks up the row whose id is dualCard.getMultiverseID() and stores a copy made with
			// the MTGCard copy constructor as the front side.
			this.getCardsByMultiverseID(frontMultiverseId, tempList);
			
			MTGCard frontSide = tempList.get(0);
			MTGCard frontSide1 = new MTGCard(frontSide);
			dualCard.setFronSide(frontSide1);
		}
		else {
			String backMultiverseId = dualCard.getFlippedSide().getMultiverseID();
			List<MTGCard> tempList = new ArrayList<MTGCard>();
			this.getCardsByMultiverseID(backMultiverseId, tempList);
			
			
			// Example: front 100, back 101. Looking up 101 returns a row whose frontMulId is 100,
			// which getCardFromCursor turns into an MTGDualCard whose flipped side is the real
			// back card, so the cast holds and that side is taken. A back row without a differing
			// frontMulId would come back as a plain MTGCard and the cast would throw.
			MTGCard backSide = ((MTGDualCard)tempList.get(0)).getFlippedSide();
			dualCard.setFlippedSide(backSide);
		}
		
		return cardOut;
	}
	
	/**
	 * searchQuery is raw SQL for the WHERE clause; values in it must already be encoded with
	 * sanetizeString. Each card becomes a search summary with empty artist and set name, and power
	 * and toughness are left blank unless the card is a creature.
	 */
	public synchronized void getCardsFromDBByQuery(String searchQuery, List<MTGCardSearchInfo> cardsOutList){
		SQLiteDatabase db = this.myDataBase;
            
        String[] selectionArgs = new String[]{""};
            
        Cursor cursor = null;
            
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        
        ArrayList<MTGCard> cardsOutMTG = new ArrayList<MTGCard>();
        this.getCardsByQuery(searchQuery, cardsOutMTG);
        
        for(MTGCard cardOut : cardsOutMTG) {
                                                
        	MTGCardSearchInfo cardOutInfo = new MTGCardSearchInfo(cardOut.getCardName(), cardOut.getMultiverseID(), cardOut.getCardRarity(),
        				"", "", cardOut.getCardText(),  cardOut.getManaString(), cardOut.getCardType(), ""+(( !cardOut.isCardCreature()) ? "" : cardOut.getPower()), 
        				""+((!cardOut.isCardCreature()) ? "" : cardOut.getToughness()));
        	
        	cardsOutList.add(cardOutInfo);
        }
        
        if (cursor != null && !cursor.isClosed()) {
        	cursor.close();
        }
	}
	
	/**
	 * getCardInfoCursorAll returns null when no rows match, so the null check covers the empty
	 * result; columns are read by name in getSearchInfoFromCursor.
	 */
	public synchronized void getCardsInfoFromDB(String searchQueryFilter, List<MTGCardSearchInfo> cardsOutList) {
		SQLiteDatabase db = this.myDataBase;
		Cursor outCursor = getCardInfoCursorAll(searchQueryFilter);
		
		if (outCursor != null && outCursor.getCount() > 0) {
			
	
	        
	        
	        while (outCursor.moveToNext()) {
	        	MTGCardSearchInfo cardOutInfo = getSearchInfoFromCursor(outCursor);
	        	
	        	cardsOutList.add(cardOutInfo);
	        }
	        
	        if(!outCursor.isClosed()){
	                        outCursor.close();
	        }
		}
	}
	
	/**
	 * Reads every field by column name, so it works with any cursor that has these columns and
	 * gives "" for a missing column. Unlike getCardFromCursor, power and toughness are read as
	 * strings, so a stored 2 stays "2".
	 */
	private MTGCardSearchInfo getSearchInfoFromCursor(Cursor cursor) {
		
		// Card Name
		int index = cursor.getColumnIndex(cards_colName);
		String cardName = "";
		cardName = index >= 0? cursor.getString(index) : "";
		cardName = unSanetizeString(cardName);
		
		// ID
		index = cursor.getColumnIndex(cards_colMultiverseID);
		String cardID = "";
		cardID = index >= 0? cursor.getString(index) : "";
	    
		// Rarity
		index = cursor.getColumnIndex(cards_colRarity);
		String cardRarity = "";
		cardRarity = index >= 0? cursor.getString(index) : "";
	
		// Artist Name
		index = cursor.getColumnIndex(cards_colArtistName);
		String artistName = "";
		artistName = index >= 0? cursor.getString(index) : "";
		artistName = unSanetizeString(artistName);
		
		// Set Name
		index = cursor.getColumnIndex(cards_colSetName);
		String cardSetName = "";
		cardSetName = index >= 0? cursor.getString(index) : "";
		cardSetName = unSanetizeString(cardSetName);
		
		// Rules Text
		index = cursor.getColumnIndex(cards_colRules);
		String cardText = "";
		cardText = index >= 0? cursor.getString(index) : "";
		cardText = unSanetizeString(cardText);
		
		// Card Mana
		index = cursor.getColumnIndex(cards_colMana);
		String cardMana = "";
		cardMana = index >= 0? cursor.getString(index) : "";
		
		// Card Type
		index = cursor.getColumnIndex(cards_colType);
		String cardType = "";
		cardType = index >= 0? cursor.getString(index) : "";
		cardType = unSanetizeString(cardType);
		
		
		// Power
		index = cursor.getColumnIndex(cards_colPower);
		String cardPower = "";
		cardPower = index >= 0? cursor.getString(index) : "";
		
		// Toughness
		index = cursor.getColumnIndex(cards_colToughness);
		String cardToughness = "";
		cardToughness = index >= 0? cursor.getString(index) : "";
		
		
		// Card Number
		index = cursor.getColumnIndex(cards_colCardNumber);
		if(index >= 0) {
			int cardNumber = (int)cursor.getFloat(index);
		}
	    
		
	    MTGCardSearchInfo info = new MTGCardSearchInfo(cardName, cardID, cardRarity, artistName, cardSetName, cardText, cardMana, cardType, cardPower, cardToughness);
	    
		return info;
	}
	
	/**
	 * searchQuery is raw SQL appended after WHERE. The two branches read different column layouts:
	 * with a set the cursor comes from getCardInfoCursorWithSet (artist 7, rarity 8, power 9,
	 * toughness 10, set name 11); without it, from getCardInfoCursor (artist 7, rarity 8, power 5,
	 * toughness 6).
	 */
	public synchronized void getCardsFromDB(String searchQuery,List<MTGCardSearchInfo> cardsOutList, boolean setSelected){
		SQLiteDatabase db = this.myDataBase;
            
        String[] selectionArgs = new String[]{""};
            
        Cursor cursor = null;
            
        if(cursor != null && !cursor.isClosed()){
        	cursor.close();
        }
        
        double startTime = System.currentTimeMillis();
        
        if(setSelected){
        	if(DebugManager.getInstance().isDebugOn()) { System.out.println("Query: " + searchQuery); }
        	cursor = getCardInfoCursorWithSet(searchQuery);	
        }
        else{
        	cursor = getCardInfoCursor(searchQuery);	
        }
        if(cursor != null && cursor.getCount() > 0){
            
        	double endTime = System.currentTimeMillis();
                        	
            while (cursor.moveToNext()) {
                                        
            	MTGCardSearchInfo cardOutInfo;
            	if(setSelected){
                    // Argument order is name, id, rarity, artist, set name, rules text, mana,
                    // type, power, toughness.
                    cardOutInfo = new MTGCardSearchInfo(unSanetizeString(cursor.getString(1)), cursor.getString(0),
                        								cursor.getString(8), unSanetizeString(cursor.getString(7)), unSanetizeString(cursor.getString(11)),
                        								unSanetizeString(cursor.getString(2)),  cursor.getString(4), cursor.getString(3), cursor.getString(9), cursor.getString(10));
            	}
            	else{
                	cardOutInfo = new MTGCardSearchInfo(unSanetizeString(cursor.getString(1)), cursor.getString(0),
        				cursor.getString(8), cursor.getString(7), "", unSanetizeString(cursor.getString(2)),  cursor.getString(4), cursor.getString(3), 
        				cursor.getString(5), cursor.getString(6));	
            	}
            	
            	// Duplicate removal relies on MTGCardSearchInfo equality; each contains check
            	// scans the whole list.
            	if(!cardsOutList.contains(cardOutInfo)){
            		cardsOutList.add(cardOutInfo);
            	}
            }
                        	
            if(cursor != null && !cursor.isClosed()){
            	cursor.close();
            }
        }
	}
	
	/**
	 * Fills each summary from the cards table by exact name. When several rows share a name, for
	 * example reprints, the loop overwrites the fields, so the last row's values are the ones
	 * kept.
	 */
	public synchronized void populateMissingInfoFromDB(List<MTGCardSearchInfo> cardsOutList){
		SQLiteDatabase db = this.myDataBase;
                    
        String[] selectionArgs = new String[]{""};
            
        Cursor cursor = null;
                
        if(cursor != null && !cursor.isClosed()){
        	cursor.close();
        }
            
        for(MTGCardSearchInfo searchInfo : cardsOutList){
        	// Encoding turns any apostrophe in the name into @, so the name cannot end the quoted
        	// SQL literal early.
        	cursor = getCardInfoCursor("cards." + cards_colName+" ='"+sanetizeString(searchInfo.getCardName())+"'");
		
        	if(cursor != null && cursor.getCount() > 0){
        		while (cursor.moveToNext()) {
        			searchInfo.setCardRarity(cursor.getString(8));
        			searchInfo.setCardArtist(cursor.getString(7));
        			searchInfo.setCardText(unSanetizeString(cursor.getString(2)));
        			searchInfo.setCardMana(cursor.getString(4));
        			searchInfo.setCardType(cursor.getString(3));
        			searchInfo.setCardPower(cursor.getString(5));
        			searchInfo.setCardToughness(cursor.getString(6));
        		}
        		
        		if(cursor != null && !cursor.isClosed()){
        			cursor.close();
        		}
        	}
        }
	}
	
	/**
	 * Resolves the full set name to its short name, lists the set's card ids from set_has_card,
	 * then loads each card with searchQuery ANDed on as extra raw SQL. Example: a searchQuery of
	 * cardRarity = 'R' gives "_id = ?  AND cardRarity = 'R'", and an empty searchQuery adds
	 * nothing.
	 */
	public synchronized void getCardsFromDBNarrowed(String set, String searchQuery,List<MTGCardSearchInfo> cardsOutList){
		SQLiteDatabase db = this.myDataBase;
            
        String[] selectionArgs = new String[]{""};
            
        Cursor cursor = null;
            
        // Apostrophes are removed from the set name rather than encoded before the match.
        cursor = db.query(sets_tableName, query_sets_cols, sets_colName + " = ?", new String[]{set.replace("'", "")}, null, null, null);
        
        if(cursor.getCount() <= 0){
        	cursor.close();
        }
        else{
        	cursor.moveToNext();
        	String shortName = cursor.getString(1);
        	cursor.close();
                	
        	Cursor cursor2 = null;
                
        	cursor = db.query(setHasCard_tableName, query_setHasCard_cols, setHasCard_colShortName + "=?", new String[]{shortName}, null, null, null);
                            
        	if(cursor.getCount() <= 0){
        		cursor.close();
        	}
        	else{
        		while(cursor.moveToNext()){
        			String multiverseID = cursor.getString(1);
        			if(cursor2 != null && !cursor2.isClosed()){
        				cursor2.close();
        			}
                                    
        			cursor2 = db.query(cards_tableName, query_cards_cols, cards_colMultiverseID+" = ? "+((searchQuery.length() <= 0) ? "" : " AND "+searchQuery), new String[]{multiverseID}, null, null, null);
                                    
        			// Cards in the set that fail the extra filter are skipped; only the first
        			// matching row for each id becomes a summary of name, id and rarity.
        			if(cursor2.getCount() <= 0){
        				continue;
        			}
                                    
        			if(!cursor2.moveToNext()){
        				break;
        			}

        			MTGCard cardOut = getCardFromCursor(cursor2);
        			MTGCardSearchInfo cardOutInfo = new MTGCardSearchInfo(cardOut.getCardName(), cardOut.getMultiverseID(), cardOut.getCardRarity(), "", "");
                                    
        			cardsOutList.add(cardOutInfo);
        		}
                            
        		if(cursor2 != null && !cursor2.isClosed()){
        			cursor2.close();
        		}
        		if(cursor != null && !cursor.isClosed()){
        			cursor.close();
        		}
        	}
        }
	}
	
	
	/**
	 * Returns at most one card and does not resolve dual cards, which is why
	 * handleLoadingOfDualCards uses it.
	 */
	private synchronized void getCardsByMultiverseID(String multiverseIDs, List<MTGCard> cardsOutList){
                
                SQLiteDatabase db = this.myDataBase;
                
                Cursor cursor = null;
                
                String[] selectionArgs = new String[]{""};
                
                
                if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                }
                
                selectionArgs[0]= multiverseIDs;
                 
                cursor = db.query(cards_tableName, query_cards_cols, cards_colMultiverseID + "=?", selectionArgs, null, null, null);
                
                if(cursor.getCount() > 0){
                	cursor.moveToNext();
                	MTGCard cardOut = getCardFromCursor(cursor);
                	cardsOutList.add(cardOut);
                }
                if(cursor != null && !cursor.isClosed()){
                	cursor.close();
                }
        }
		
	
	
	/**
	 * cardTextQuery is passed as raw selection SQL with no arguments; a null or empty value
	 * selects every row. Duplicates are checked with MTGCard equality before the dual side is
	 * loaded.
	 */
	public synchronized void getCardsByQuery(String cardTextQuery, List<MTGCard> cardsOutList){
                
                SQLiteDatabase db = this.myDataBase;
                
                Cursor cursor = null;
                
                String[] selectionArgs = new String[]{""};
                
                
                if(cursor != null && !cursor.isClosed()){
                	cursor.close();
                }
                
                cursor = db.query(cards_tableName, query_cards_cols, cardTextQuery, null, null, null, null);
                
                if (cursor.getCount() > 0) {                                        
                        
                        while(cursor.moveToNext()) {
                        	MTGCard cardOut = getCardFromCursor(cursor);
                                
                        	if(!cardsOutList.contains(cardOut)){
                        		if(cardOut instanceof MTGDualCard) {
                        			cardOut = handleLoadingOfDualCards(cardOut);
                                }
                        		cardsOutList.add(cardOut);
                        	}
                        }
                        
                }
                if(cursor != null && !cursor.isClosed()){
                        cursor.close();
                }
        }
	
	
	/**
	 * Works in two passes: each name is resolved to the id of its first row, then the cards are
	 * loaded by id so that dual cards are completed. Names with no row are skipped, so the output
	 * can be shorter than the input, and a name given twice yields two cards.
	 */
	public synchronized void getCardsByName(String[] cardNames, List<MTGCard> cardsOutList){
		SQLiteDatabase db = this.myDataBase;
            
		String[] selectionArgs = new String[]{""};
		Cursor cursor = null;
		// Multiverse IDs of the first card found for each name
		List<String> cardsMultiverseID = new ArrayList<String>();
            
		for(int i = 0; i < cardNames.length; i++){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			
			selectionArgs[0] = sanetizeString(cardNames[i]);
            
			cursor = db.query(cards_tableName, query_cards_cols, cards_colName + "=?", selectionArgs, null, null, null);
            
			if(cursor.getCount() > 0){
				cursor.moveToNext();
           
				String multiverseID = cursor.getString(0);
        
				cardsMultiverseID.add(multiverseID);
			}
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}

		String[] ids = new String[0];
		// A zero-length array lets toArray allocate an array of the right size.
		this.getCardsByMultiverseID(cardsMultiverseID.toArray(ids), cardsOutList);
	}
	
	
	/**
	 * Expects a flattened array of pairs, name then short set name:
	 * {"nameA","SETA","nameB","SETB"} runs two queries. An odd length makes the last i+1 index out
	 * of bounds.
	 */
	public synchronized void getCardsByNameAndSet(String[] cardNamesAndSet, List<MTGCard> cardsOutList){
		SQLiteDatabase db = this.myDataBase;
            
		String[] selectionArgs = new String[]{"",""};
		Cursor cursor = null;
		
		// Multiverse IDs of the first card found for each name and set pair
		List<String> cardsMultiverseID = new ArrayList<String>();
            
		for(int i = 0; i < cardNamesAndSet.length; i+= 2){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			selectionArgs[0] = sanetizeString(cardNamesAndSet[i]);
			selectionArgs[1] = sanetizeString(cardNamesAndSet[i+1]);
            
			cursor = db.query(cards_tableName, query_cards_cols, cards_colName + "=? AND " + cards_colSetShortName + "=?", selectionArgs, null, null, null);
            
			if(cursor.getCount() > 0){
				cursor.moveToNext();
           
				String multiverseID = cursor.getString(0);
        		cardsMultiverseID.add(multiverseID);
        		Log.d("FOUND", "Multiverse: " +  multiverseID);
			}
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}

		String[] ids = new String[0];
		this.getCardsByMultiverseID(cardsMultiverseID.toArray(ids), cardsOutList);
	}
	
	/**
	 * Same pairing as getCardsByNameAndSet, but the second element of each pair is matched against
	 * the full set name in cards.setName.
	 */
	public synchronized void getCardsByNameAndSetFullname(String[] cardNamesAndSet, List<MTGCard> cardsOutList){
		SQLiteDatabase db = this.myDataBase;
            
		String[] selectionArgs = new String[]{"",""};
		Cursor cursor = null;
		
		// Multiverse IDs of the first card found for each name and set pair
		List<String> cardsMultiverseID = new ArrayList<String>();
            
		for(int i = 0; i < cardNamesAndSet.length; i+= 2){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			selectionArgs[0] = sanetizeString(cardNamesAndSet[i]);
			selectionArgs[1] = sanetizeString(cardNamesAndSet[i+1]);
            
			cursor = db.query(cards_tableName, query_cards_cols, cards_colName + "=? AND " + cards_colSetName + "=?", selectionArgs, null, null, null);
            
			if(cursor.getCount() > 0){
				cursor.moveToNext();
           
				String multiverseID = cursor.getString(0);
        		cardsMultiverseID.add(multiverseID);
        		Log.d("FOUND", "Multiverse: " +  multiverseID);
			}
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}

		String[] ids = new String[0];
		this.getCardsByMultiverseID(cardsMultiverseID.toArray(ids), cardsOutList);
	}
	

	/**
	 * Uses the same pairs of name and full set name, but stops at the first pair that matches and
	 * returns that card's id; it returns "" if no pair matches.
	 */
	public synchronized String getCardIdFromNameAndSet(String[] cardNamesAndSet){
		SQLiteDatabase db = this.myDataBase;
            
		String[] selectionArgs = new String[]{"",""};
		Cursor cursor = null;
		
		List<String> cardsMultiverseID = new ArrayList<String>();
            
		for(int i = 0; i < cardNamesAndSet.length; i+= 2){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			selectionArgs[0] = sanetizeString(cardNamesAndSet[i]);
			selectionArgs[1] = sanetizeString(cardNamesAndSet[i+1]);
            
			cursor = db.query(cards_tableName, query_cards_cols, cards_colName + "=? AND " + cards_colSetName + "=?", selectionArgs, null, null, null);
            
			if(cursor.getCount() > 0){
				cursor.moveToNext();
           
				String multiverseID = cursor.getString(0);

				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				
				return multiverseID;
			}
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}

		return "";
	}
	
	
	/**
	 * The filter component writes a WHERE condition into the builder, and that condition must be
	 * non-empty for the SQL to be valid. Column 0 of SELECT * is the table's first defined column,
	 * which is returned as the id; "" means no row matched.
	 */
	public synchronized String getCardId(SearchFilterComponent searchFilterComponent){
		SQLiteDatabase db = this.myDataBase;
            
		String[] selectionArgs = new String[]{"",""};
		Cursor cursor = null;
		StringBuilder filterBuilder = new StringBuilder();
		searchFilterComponent.getSQLFilterString(filterBuilder);
		String query = "SELECT * FROM " + cards_tableName + " WHERE " + filterBuilder.toString();
		cursor = db.rawQuery(query, null);
            
		if(cursor.getCount() > 0){
			cursor.moveToNext();
       
			String multiverseID = cursor.getString(0);	

			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			
			return multiverseID;
		}
		else {
			cursor.close();
			return "";
		}
	}
	
	
	public static String unSanetizeString(String str){
                // Reverses sanetizeString, so "A@s _B_" becomes "A's \"B\"". Any underscore or
                // at-sign in stored text comes back as a quote or apostrophe, and a null argument
                // throws.
                return str.replaceAll("_", "\"").replaceAll("@","'");
	}
        
        public static String sanetizeString(String str){
                // Example: Bob's "x" becomes Bob@s _x_. The result holds no quote or apostrophe,
                // so encoding it a second time changes nothing.
                return str.replaceAll("\"", "_").replaceAll("'","@");
        }
        
        public synchronized String[] getCardNames(){
                SQLiteDatabase db = this.myDataBase;

                SortedMap<String, Integer> m_CardNames = new TreeMap<String, Integer>();
                
                //Query for card names
                Cursor cursor = db.query(cards_tableName, query_cards_cols, "", null, null, null, null);
                
                // Scans the whole table; the TreeMap keeps one entry per decoded name, sorted in
                // case-sensitive String order, so names starting in capitals come before those
                // starting in lower case.
                while(cursor.moveToNext()) {
                        String name = cursor.getString(1);
                        // Same decoding as unSanetizeString; the two mappings do not overlap, so
                        // their order does not matter.
                        name = name.replace("@", "'");
                        name = name.replace("_", "\"");
                        
                        if(!m_CardNames.containsKey(name)){
                                m_CardNames.put(name, 1);
                        }
                }
                
                if(cursor != null && !cursor.isClosed()){
                        cursor.close();
                }
                
                String[] names = new String[0];
                return m_CardNames.keySet().toArray(names);
        }
        
        public synchronized Cursor getCardNamesCursor(String args){
                SQLiteDatabase db = this.myDataBase;
                
                String s = sanetizeString(args);
                
                SortedMap<String, Integer> m_CardNames = new TreeMap<String, Integer>();
                
                
                // Prefix match: "%" is added after the encoded input, and SQLite's LIKE ignores
                // case for ASCII letters by default. The caller must close the returned cursor.
                Cursor cursor = db.query("cards", new String[]{"_id","cardName","cardRulesPrinted", "setName"}, "cardName LIKE ? ", new String[]{s + "%"}, null, null, null, null);
            	
                return cursor;
        }
        
    
        public synchronized Cursor getCardNamesCursorSlow(String args){
                SQLiteDatabase db = this.myDataBase;
                
                String s = sanetizeString(args);
                
                SortedMap<String, Integer> m_CardNames = new TreeMap<String, Integer>();
                //Query for card names

                Cursor cursor = db.rawQuery("SELECT cards._id, cards.cardName, sets.set_name, cards.cardRulesPrinted, set_has_card.set_short_name FROM cards, sets, set_has_card WHERE cards._id = set_has_card.cardMultiverseID AND sets.set_short_name = set_has_card.set_short_name AND cards.cardName LIKE ? ", new String[]{s + "%"});
                
                // Joins cards, sets and set_has_card so that each printing appears with its full
                // and short set names; the columns are id, name, set name, rules, short name. The
                // caller closes the cursor.
                return cursor;
        }
        
        public synchronized Cursor getCardCursorByNameSlow(String args){
            SQLiteDatabase db = this.myDataBase;
            
            String s = sanetizeString(args);
            
            SortedMap<String, Integer> m_CardNames = new TreeMap<String, Integer>();
            //Query for card names

            Cursor cursor = db.rawQuery("SELECT cards._id, cards.cardName, cards.setName, cards.cardRulesPrinted FROM cards WHERE cards.cardName = ? ", new String[]{s});
            
            // Exact, case-sensitive name match with columns id, name, setName and rules; the
            // caller closes the cursor.
            return cursor;
        }
        
        public synchronized void loadSetsIntoCard(MTGCard cardToLoadSetsFor) {
        	if(cardToLoadSetsFor != null) {
        		
                // The name is encoded here and again inside getCardCursorByNameSlow; a second
                // encoding leaves it unchanged, so the match still works.
                Cursor cardCur =  getCardCursorByNameSlow(sanetizeString(cardToLoadSetsFor.getCardName()));
                
                if(cardCur.getCount() > 0){           
                    ArrayList<String> cardSetNames = new ArrayList<String>();
                    while(cardCur.moveToNext()) {
                    	// Column 2 holds the set name
                    	cardSetNames.add(unSanetizeString(cardCur.getString(2)));
                    }
                    
                    // setCardSets is only reached when at least one row matched; with no match the
                    // card's set list is left untouched.
                    if (cardSetNames.size() <= 0 ) cardSetNames = null;
                    
                    cardToLoadSetsFor.setCardSets(cardSetNames);
                    
                }
                cardCur.close();
        	}
        	
        }
        
        public void getSets(List<MTGSet> outSets) {
        	SQLiteDatabase db = this.myDataBase;
        	
        	// Sets are sorted by full name; only the name and short name are used to build each
        	// MTGSet.
        	Cursor cursor = db.rawQuery("SELECT sets.set_name, sets.set_short_name, sets.num_of_cards FROM sets ORDER BY sets.set_name ASC", null );
        	
        	while(cursor.moveToNext()) {
        		String setName = unSanetizeString(cursor.getString(0));
        		String setShortName = cursor.getString(1);
        		MTGSet tempSet = new MTGSet(setName, setShortName);
        		
        		outSets.add(tempSet);
        	}
        	
        	cursor.close();
        	
        }
        
        public synchronized Cursor getCardInfoCursor(String searchQuery){
        	SQLiteDatabase db = this.myDataBase;
        	
        	SortedMap<String, Integer> m_CardNames = new TreeMap<String, Integer>();
        	// searchQuery is raw SQL placed after WHERE. Columns: 0 id, 1 name, 2 rules, 3 type, 4
        	// mana, 5 power, 6 toughness, 7 artist, 8 rarity, 9 set name, sorted by name.
        	Cursor cursor = db.rawQuery("SELECT cards._id, cards.cardName, cards.cardRulesPrinted, cards.cardTypePrinted, cards.mana, " +
        			"cards.cardPower, cards.cardToughness, cards.artistName, cards.cardRarity, cards.setName FROM cards WHERE " + searchQuery + " ORDER BY  cards.cardName ASC", null );
       
        	// No rows gives null instead of an empty cursor, so callers must null-check; a
        	// non-null cursor is theirs to close.
        	if(cursor.getCount()<=0){
        		cursor.close();
        		cursor = null;
        	}
        	
        	return cursor;
        }
        
        public synchronized Cursor getCardInfoCursorWithSet(String searchQuery){
        	SQLiteDatabase db = this.myDataBase;
        	
        	SortedMap<String, Integer> m_CardNames = new TreeMap<String, Integer>();
        	// Power and toughness appear twice, at 5 and 6 and again at 9 and 10, and the set name
        	// moves to 11; rows are not sorted, and no rows gives null.
        	Cursor cursor = db.rawQuery("SELECT cards._id, cards.cardName, cards.cardRulesPrinted, cards.cardTypePrinted, cards.mana, " +
        			"cards.cardPower, cards.cardToughness, cards.artistName, cards.cardRarity, cards.cardPower, cards.cardToughness, cards.setName FROM cards WHERE " + searchQuery, null );
        	
        	if(cursor.getCount()<=0){
        		cursor.close();
        		cursor = null;
        	}
        	
        	return cursor;
        }
        
        public synchronized Cursor getCardInfoCursorAll(String searchQueryFilter){
        	SQLiteDatabase db = this.myDataBase;
        	
        	SortedMap<String, Integer> m_CardNames = new TreeMap<String, Integer>();
        	// Same columns as getCardInfoCursorWithSet plus convertedManaCost at 12; no rows gives
        	// null.
        	Cursor cursor = db.rawQuery("SELECT cards._id, cards.cardName, cards.cardRulesPrinted, cards.cardTypePrinted, cards.mana, " +
        			"cards.cardPower, cards.cardToughness, cards.artistName, cards.cardRarity, cards.cardPower, cards.cardToughness, cards.setName, cards.convertedManaCost FROM cards " +
        			"WHERE " + searchQueryFilter, null );
        	
        	if(cursor.getCount()<=0){
        		cursor.close();
        		cursor = null;
        	}
        	
        	return cursor;
        }

        
        public synchronized String getSetsForCard(String cardMultiverser){
        	SQLiteDatabase db = this.myDataBase;
        	
        	// Returns the name of the first set that is listed for the card
        	Cursor cursor = db.query(setHasCard_tableName, new String[] { setHasCard_colShortName }, setHasCard_colCardID + " = ? ", new String[] { cardMultiverser }, null, null, null);
        	
        	// For each set_has_card row, looks up the full name of its short name and returns the
        	// first one found; "" means the card has no link row with a matching set.
        	while(cursor.moveToNext()){        			
            	Cursor cursorNames = db.query(sets_tableName, new String[] { sets_colName }, sets_colShortName + " = ? ", new String[] { cursor.getString(0) }, null, null, null);
                                                
            	if(cursorNames.getCount() > 0){
            		cursorNames.moveToNext();
            		String setName = cursorNames.getString(0);
            		cursorNames.close();
            		cursor.close();
            		return setName;
            	}
            	cursorNames.close();
        	}
        	cursor.close();
        
        	return "";
        }
        

        
        public synchronized Cursor getCardTypesCursor(String args){
        	SQLiteDatabase db = this.myDataBase;
        	// Distinct substring match, grouped and sorted by the type text. The argument is not
        	// encoded, and a % in it acts as a wildcard.
        	Cursor cursor = db.query(true, types_tableName, query_cardTypes_cols, types_colType+" LIKE ? ", new String[] { "%"+args+"%" }, types_colType, null, types_colType, null);
        	
        	return cursor;        	
        }
        
        
        public synchronized Cursor getCardSubtypesCursor(String args) {
        	SQLiteDatabase db = this.myDataBase;
        	Cursor cursor = db.query(true, subtypes_tableName, query_cardSubtypes_cols, subtypes_colSubtype+" LIKE ? ", new String[] { "%"+args+"%" }, subtypes_colSubtype, null, subtypes_colSubtype, null);
        	
        	return cursor;        	
        }
        
        public synchronized Cursor getCardArtistCursor(String args){
        	SQLiteDatabase db = this.myDataBase;
        	
        	// Grouping by artist yields one row per artist; the _id column then comes from one row
        	// of that artist's group, as SQLite does for a bare column in a GROUP BY.
        	Cursor cursor = db.query(true, cards_tableName, new String[]{cards_colMultiverseID, cards_colArtistName}, cards_colArtistName+" LIKE ? ", new String[] { "%"+args+"%" }, cards_colArtistName, null, cards_colArtistName, null);
        	
        	return cursor;
        }
        
        public synchronized String[] getCardTypes(){
                SQLiteDatabase db = this.myDataBase;

                HashMap<String, Integer> m_types = new HashMap<String, Integer>();
                
                //Query for card types
                Cursor cursor = db.query(cards_tableName, query_cards_cols, "", null, null, null, null);
                
                while(cursor.moveToNext()) {
                        // Index 4 is cardTypePrinted, the whole printed type line, undecoded; the
                        // HashMap removes duplicates, and the returned order is not defined.
                        String type = cursor.getString(4);
                        
                        if(!m_types.containsKey(type)){
                                m_types.put(type, 1);
                        }
                }
                
                if(cursor != null && !cursor.isClosed()){
                        cursor.close();
                }
                
                String[] names = new String[0];
                return m_types.keySet().toArray(names);
        }
        
       

		public void setTransferToSDListener(DBTransferToSDListener listener) {
			m_transferListener = listener;
		}

		/**
		 * Hands the raw handle and this helper to the visitor; the handle must already be open
		 * through openDataBase.
		 */
		public void visit(SearchVisitor searchVisitor) {
			searchVisitor.visit(myDataBase, this);
		}
		
		@Override
	    public boolean isPartOfACardName(String word){
	            String sql = "SELECT _id FROM cards WHERE cardName LIKE ?";
	            try {
	                    // Substring match on the encoded word; SQLite LIKE ignores ASCII case, so
	                    // a partial word in any case counts.
	                    Cursor mCursor =  myDataBase.rawQuery(sql, new String[]{"%" + sanetizeString(word) + "%"});
	                    boolean found = (mCursor.getCount() > 0);
	                    mCursor.close();
	                    return found;
	                    
	            } catch (SQLiteException e) {
	                    throw e;
	            } catch (IllegalStateException e){
	                    throw e;
	            }
	    }
       
		@Override
	public boolean isValidCardName(String resultString)
	{
		String sql = "SELECT _id FROM cards WHERE cardName = ?";
		try
		{
			// Exact match with "=", which under SQLite's default collation is case-sensitive.
			Cursor mCursor = myDataBase.rawQuery(sql, new String[]{sanetizeString(resultString)});
			boolean found = (mCursor.getCount() > 0);
			mCursor.close();
			return found;
		}
		catch (SQLiteException e)
		{
			throw e;
		}
		catch (IllegalStateException e)
		{
			throw e;
		}
	}
		
		/**
		 * Collects every distinct space-separated word from the decoded card names and writes one
		 * per line, in HashSet order, to cardOutFolder/cardsOut.txt under the external storage
		 * root. It queries through the helper's own connection, not myDataBase.
		 */
		public void WriteDatabaseCardsToFile(){
			String tableName = "cards";
			String sortOrder = null;
			String groupBy = null;
			String filter = null; 
			String having = null;
			String limit = null;
			String[] columns = {"cardName"};
			
			SQLiteOpenHelper dbHelper = this;
			
			SQLiteDatabase db = dbHelper.getReadableDatabase(); 
			
			Cursor cur = db.query(tableName, columns, filter, null, groupBy, having, sortOrder);
			
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/cardOutFolder");
			dir.mkdirs();
			File file = new File(dir, "cardsOut.txt");
			
			HashSet<String> cardNames = new HashSet<String>();
			FileWriter f = null;
			while (cur.moveToNext()){
				String [] splitNames = unSanetizeString(cur.getString(0)).split(" ");
				for (int i = 0; i < splitNames.length; i++) {
					cardNames.add(splitNames[i]);
				}
			}
			cur.close();
			try {
				// FileWriter replaces any existing file; write errors are printed and not passed
				// to the caller.
				f = new FileWriter(file);
				Iterator<String> iter = cardNames.iterator();
				while (iter.hasNext()) {
					String holder = iter.next();
					f.write(holder+"\n");
				}
				f.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (f != null) { try { f.close(); } catch (IOException e) {} }
			}
		}


		/**
		 * Null before openDataBase has run, and a closed handle after close().
		 */
		public SQLiteDatabase getDatabase() {
			return myDataBase;
		}

}
