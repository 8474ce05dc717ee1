package gdg.mtg.mtgdoctor.mtgrules.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;
import gdg.mtg.mtgdoctor.mtgrules.baseimp.BasicGlossaryItem;
import gdg.mtg.mtgdoctor.mtgrules.baseimp.BasicRule;
import gdg.mtg.mtgdoctor.mtgrules.baseimp.BasicSubrule;
import gdg.mtg.mtgdoctor.mtgrules.baseimp.BasicSubtopic;
import gdg.mtg.mtgdoctor.mtgrules.baseimp.BasicTopic;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.IRule;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.ISubtopic;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.ITopic;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mtg.pwc.utils.DebugManager;

import org.acra.ErrorReporter;

/**
 * A class containing all the information for the MTG Rules DB Helper.
 *
 */
public class MTGRulesDBHelper extends SQLiteOpenHelper {
	
	/*
	 *  Each Time The Database is Changed, up this. This will cause the Old database to be cleared out.
	 */
	public static int m_nCurrVersion = 10;
	
	// The name of the rules database.
	public static final String DB_NAME = "mtg_rules.db";
	
	// The rules database input name
	public static final String DB_NAME_INPUT = "mtg_rules.jpg";

	// A flag that denotes the need to update the rules database.
	private boolean m_bNeedsUpdate = true;
	
	// A pointer to the current database.
	private SQLiteDatabase myDataBase; 
	
	/**
	 * The app context for the rules database.
	 */
	private Context mAppContext;
	
	/**
	 * Default Constructor for MTG Rules DB Helper
	 * @param context a pointer to the app context
	 */
	public MTGRulesDBHelper(Context context) {
		// The helper is built on the application context so it never holds on to an Activity; the
		// version passed here makes SQLiteOpenHelper call onUpgrade when the file on disk is
		// older.
		super( context.getApplicationContext(), DB_NAME, null, m_nCurrVersion );
		mAppContext = context.getApplicationContext();
	}

	/**
	 * Method is called during creation of the database
	 */
	@Override
	public void onCreate( SQLiteDatabase db ) { 
	}
	
	/**
	 * Initializes the database
	 */
	public void initDB() {
		// Opening once makes SQLiteOpenHelper run onCreate or onUpgrade; the handle itself is not
		// kept.
		SQLiteDatabase db = this.getWritableDatabase();
		db.close();
	}
	
	/**
	 * Method to attempt to open the database.
	 */
	public synchronized boolean tryDBOpen() {
		//Try Creating The Data Base
		try {
			this.createDataBase();
		}
		catch( IOException ioe ) {
			// Reported silently first, then turned into an Error because the app cannot go on
			// without the rules.
			ErrorReporter.getInstance().putCustomData( "Unable To Copy Data Base: ", DB_NAME );
			ErrorReporter.getInstance().handleSilentException( ioe );
			throw new Error( "Unable to create database" );
		}
		
		//Try Opening The Data Base
		try {
			this.openDataBase();
		}
		catch( SQLException sqle ) {
			throw sqle;
		}
		return true;
	}

	/**
	 * Method is called during an upgrade of the database,
	 * example from v0 to v1
	 */
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, 
			int newVersion ) 
	{
		// onCreate does nothing because the database file is replaced by a copy from the assets.
		m_bNeedsUpdate = true;
	}

	/**
	 * Method that returns true if this RulesDBHelper needs to be updated
	 * @return boolean that is true if the stored rules database version is older than the current one
	 */
	private synchronized boolean needsUpdate() {
		// Opening and closing runs onCreate or onUpgrade if needed; the answer itself comes from
		// the version stored by the application, not from m_bNeedsUpdate.
		getReadableDatabase();
		close();			
		// The application context must be an MTGDoctorApplication or this cast throws
		// ClassCastException.
		MTGDoctorApplication m_mtgDoctor = ( MTGDoctorApplication )
				mAppContext.getApplicationContext();
		return ( m_mtgDoctor.getPreviousRulesDBVersion() < m_nCurrVersion );
	}
	
	/**
	 * Creates a empty database on the system and rewrites it with the database
	 * @throws IOException an input/output exception
	 */
	public synchronized void createDataBase() throws IOException {

		//If the rules db needs to be up dated, then remove the old rules database
		if( needsUpdate() ) {
			System.out.println( "Rules Database needs update. Deleting old database..." );
			// Deleting the file makes checkDataBase return false below, so a fresh copy is made
			// from the assets.
			File oldFile = mAppContext.getDatabasePath( DB_NAME );
			if( oldFile.exists() ) {
				boolean deleted = oldFile.delete();
				System.out.println( "File Deleted ? " + deleted  );
			}
		}
		
		boolean dbExist = checkDataBase();
		if( dbExist ) {
			if( DebugManager.getInstance().isDebugOn() )
				System.out.println( "DB Already Exists" );
		}
		else{
			if( DebugManager.getInstance().isDebugOn() )
				System.out.println( "Transfering Database" );
			//By calling this method and empty database will be created into the default system path
			//of your application so we are going to be able to overwrite that database with the routine
			//below
			this.getReadableDatabase().close();
			try {
				copyDataBase();
				m_bNeedsUpdate = false;
				
				MTGDoctorApplication m_mtgDoctor = ( MTGDoctorApplication )
						mAppContext;
				// The version is stored only after the copy succeeds, so a failed copy is deleted
				// and copied again on the next call.
				m_mtgDoctor.storeRulesDBVersion( m_nCurrVersion );
			} catch (IOException e) {
				System.out.println( "Error Transfering DB" );
				throw e;
			}
			finally {
				if( DebugManager.getInstance().isDebugOn() )
					System.out.println( "Done Copying Rules" );
				// Runs on success and failure, releasing the database the helper opened before the
				// copy.
				close();
			}
		}
	}
	
	/**
	 * Checks to see if the particular database exists on the machine
	 * @return boolean that is true if the database exists
	 */
	private synchronized boolean checkDataBase(){

		File dbFile = mAppContext.getDatabasePath( DB_NAME );
		return dbFile.exists();
	}

	/**
	 * Copies the Database from the local assets-folder to the just created
	 * empty database in the system folder, from where it can be 
	 * accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	private synchronized void copyDataBase() throws IOException{

		//Open your local db as the input stream
		InputStream myInput = mAppContext.getAssets().open( "data/" + DB_NAME_INPUT );
		
		// The asset is read as a zip archive, whatever its file name.
		ZipInputStream zip = new ZipInputStream( new BufferedInputStream( 
				myInput ) );
		ZipEntry ze = null;
		OutputStream myOutput = null;
		try {
		
		//Open the empty db as the output stream
		myOutput = new FileOutputStream( 
				mAppContext.getDatabasePath( DB_NAME ) );
		
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length = 0;
		int kbsWritten = 0;
		
		// Every file entry is appended to the same output file, so the archive is expected to hold
		// a single database file.
		while( (ze = zip.getNextEntry()) != null) {
			String filename = ze.getName();
			if (ze.isDirectory()) {
	            File fmd = new File(getDBPath() + filename);
	            fmd.mkdirs();
	            continue;
	        }
			
			// Each pass writes at most 1024 bytes, so a flush every 100 writes happens after at
			// most 102400 bytes.
			while ((length = zip.read(buffer))>0){
				kbsWritten++;
				myOutput.write( buffer, 0, length );
				if( kbsWritten % 100 == 0 ) {
					//Flush the stream once every 100 buffer writes
					myOutput.flush();
				}
			}
			zip.closeEntry();	    		
	    	
	    }
		
		} finally {
		//Close the streams
		if( myOutput != null ) {
			// Errors while closing are ignored; on success the copy has already been written by this point.
			try{
				myOutput.flush();
				myOutput.close();
			}
			catch( Exception e ) {}
		}
		if( myInput != null ) {
			try{
	    		myInput.close();
	    	}
	    	catch( Exception e ) {}
		}
		if( zip != null ) {
			try {
				zip.close();
			}
			catch( Exception e ) {}
		}
		}
	}

	public synchronized void openDataBase() throws SQLException {
		
		//Open the database
	    String myPath = mAppContext.getDatabasePath( DB_NAME ).getPath();
	    // An existing open handle is reused, so repeated calls open the file only once.
	    if( myDataBase == null ||
	    		!myDataBase.isOpen() ) {
	    	// Opened read-only; the rules are only ever queried, never written here.
	    	myDataBase = SQLiteDatabase.openDatabase( myPath, null, SQLiteDatabase.OPEN_READONLY );
	    }
	}
	
	private String getDBPath() {
		return mAppContext.getDatabasePath( DB_NAME ).getPath();
	}
	
	public List<ITopic> getAllTopics() {
		List<ITopic> outTopics = new ArrayList<ITopic>();
		
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.query( "topics",
				new String[] { "_id",
					"text" },
				null,
				null, 
				null, 
				null, 
				null );
		
		while( cursor.moveToNext() ) {
			ITopic tempTopic = getTopicFromCursor( cursor );
			outTopics.add( tempTopic );
		}
		
		cursor.close();
		db.close();
		return outTopics;
	}
	
	/**
	 * Returns a "unsanetized" String from this rules database.
	 * @param input the string
	 * @return a unsanetized input with _ changed to \" and @ changed to '
	 */
	public static String unSanetizeString( String input ) {
		// Neither _ nor @ is special in a regex or in its replacement, so both are replaced
		// literally. Any _ or @ that was in the text before sanitizing also comes back as a quote.
		return input.replaceAll( "_", "\"" ).replaceAll( "@", "'" );
	}
	
	/**
	 * Returns a "sanitized" String to be used in this rules database.
	 * @param input the string
	 * @return a sanitized input with " changed to _ and ' character changed to @
	 */
	public static String sanetizeString( String input ) {
		// For example, Jace's "ward" becomes Jace@s _ward_. The output holds no " or ', so
		// sanitizing a second time changes nothing.
		return input.replaceAll( "\"", "_" ).replaceAll( "'", "@" );
	}
	
	private ITopic getTopicFromCursor( Cursor cursor ) {
		
		// A missing column leaves its field as an empty string instead of failing.
		String id = "";
		String text = "";
		
		//Get The ID
		int colIndex = cursor.getColumnIndex( "_id" );
		// Only the text is unsanitized; the id is returned as stored.
		if( colIndex >= 0 ) {
			id = cursor.getString( colIndex );
		}
		
		colIndex = cursor.getColumnIndex( "text" );
		if( colIndex >= 0 ) {
			text = unSanetizeString( cursor.getString( colIndex ) );
		}
		
		ITopic outTopic = new BasicTopic( id, text );
		
		return outTopic;
	}
	
	/**
	 * Method used to get all the subtopics.
	 * @return Map<String, List<ISubtopic>> map of all the subtopics for this rules database
	 */
	public Map<String, List<ISubtopic>> getAllSubtopics() {
		
		Map<String, List<ISubtopic>> subtopicsMap = new HashMap<String, List<ISubtopic>>();
		
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.query( "subtopics",
				new String[] { "_id",
					"text",
					"parent" },
				null,
				null, 
				null, 
				null, 
				null );
		
		while( cursor.moveToNext() ) {
			ISubtopic tempSubtopic = getSubtopicFromCursor( cursor );
			// Subtopics are grouped by parent id, each list keeping the order the cursor returned
			// them in.
			if( !subtopicsMap.containsKey( tempSubtopic.getParentID() ) ) {
				subtopicsMap.put( tempSubtopic.getParentID(), 
						new ArrayList<ISubtopic>() );
			}
			subtopicsMap.get( tempSubtopic.getParentID() ).add( tempSubtopic );
		}
		
		cursor.close();
		db.close();
		return subtopicsMap;
	}
	
	private ISubtopic getSubtopicFromCursor( Cursor cursor ) {
		
		String id = "";
		String text = "";
		String parent = "";
		
		//Get The ID
		int colIndex = cursor.getColumnIndex( "_id" );
		if( colIndex >= 0 ) {
			id = cursor.getString( colIndex );
		}
		
		//Get the Text
		colIndex = cursor.getColumnIndex( 
				"text" );
		if( colIndex >= 0 ) {
			// Subtopic text and parent are returned as stored, without unsanitizing.
			text = cursor.getString( colIndex );
		}
		
		colIndex = cursor.getColumnIndex( 
				"parent" );
		if( colIndex >= 0 ) {
			parent = cursor.getString( colIndex );
		}
		
		ISubtopic outSubtopic = new BasicSubtopic( id, text, parent );
		
		return outSubtopic;
	}
	
	/**
	 * Method to get a list of all Rules, Subrules for a corresponding topic and subtopic
	 * @param topicID the topic id
	 * @param subtopicID the subtopic id
	 * @param outRules the output list
	 * @return	the output list of all rules and subrules for a particular 
	 * 	topic and subtopic
	 */
	public synchronized List<IRule> getRules( String topicID, String subtopicID, List<IRule> outRules ) {
		
		//Get The DB Connection
		SQLiteDatabase db = getReadableDatabase();
		
		// The stored topic and subtopic are in sanitized form, so the arguments are sanitized
		// before being compared.
		String sanetizedTopic = sanetizeString( topicID );
		String sanetizedSubtopic = sanetizeString( subtopicID );
		//Build the selection clause
		
		StringBuilder selectionSubBuilder = new StringBuilder();
		selectionSubBuilder.append( "topic" );
		selectionSubBuilder.append( "=?" );
		selectionSubBuilder.append( " AND " );
		selectionSubBuilder.append( "subtopic" );
		selectionSubBuilder.append( "=?" );
		
		// Values are passed as selection arguments, so quotes in them cannot change the SQL.
		Cursor cursor = db.query( "rules",
				new String[] { "_id",
					"text",
					"topic",
					"subtopic",
					"refs",
				},
				selectionSubBuilder.toString(),
				new String[] {  sanetizedTopic,
						sanetizedSubtopic },
				null, 
				null, 
				null );
		List<IRule> rules = new ArrayList<IRule>();
		while( cursor != null && cursor.moveToNext() ) {
			IRule tempRule = getRuleFromCursor( cursor );
			// Rows with an empty id are skipped along with their subrules.
			if( tempRule.getID().length() > 0 ) {
				rules.add( tempRule );
			}
		}
		if( cursor != null ) {
			cursor.close();
		}
		for( IRule tempRule : rules ) {
			outRules.add( tempRule );
			// The subrules are appended right after their rule, so the list reads rule, its
			// subrules, next rule. The values passed in are already sanitized, and sanitizing
			// them again inside getSubrules changes nothing.
			getSubrules( sanetizedTopic, 
					sanetizedSubtopic, 
					tempRule.getID(),
					outRules );
		}

		db.close();
		return outRules;
	}
	
	private IRule getRuleFromCursor( Cursor cursor ) {
				
		String id = "";
		String text = "";
		String topic = "";
		String subTopic = "";
		String refs = "";
		
		//Get The ID
		int colIndex = cursor.getColumnIndex( "_id" );
		if( colIndex >= 0 ) {
			id = unSanetizeString( cursor.getString( colIndex ) );
		}
		
		colIndex = cursor.getColumnIndex( "text" );
		if( colIndex >= 0 ) {
			text = unSanetizeString( cursor.getString( colIndex ) );
		}
		
		colIndex = cursor.getColumnIndex( "topic" );
		if( colIndex >= 0 ) {
			topic = unSanetizeString( cursor.getString( colIndex ) );
		}
		colIndex = cursor.getColumnIndex( "subtopic" );
		if( colIndex >= 0 ) {
			subTopic = unSanetizeString( cursor.getString( colIndex ) );
		}
		colIndex = cursor.getColumnIndex( "refs" );
		if( colIndex >= 0 ) {
			refs = unSanetizeString( cursor.getString( colIndex ) );
		}
		
		IRule outRule = new BasicRule( id, text, topic, subTopic, refs );
		
		return outRule;
	}
	
	/**
	 * Method to get a list of all Subules, for a corresponding topic and subtopic
	 * @param topicID the topic id
	 * @param subtopicID the subtopic id
	 * @param ruleID the rule id
	 * @param outSubrules the output list
	 * @return	the output list of all Subrules for a particular 
	 * 	topic, subtopic and rule
	 */
	public synchronized List<IRule> 
		getSubrules( String topicID, String subtopicID, String ruleID, List<IRule> outSubrules ) {
		
		//Get The DB Connection
		SQLiteDatabase db = getReadableDatabase();
		
		String sanetizedTopic = sanetizeString( topicID );
		String sanetizedSubtopic = sanetizeString( subtopicID );
		//Build the selection clause
		StringBuilder selectionSubBuilder = new StringBuilder();
		selectionSubBuilder.append( "topic" );
		selectionSubBuilder.append( "=?" );
		selectionSubBuilder.append( " AND " );
		selectionSubBuilder.append( "subtopic" );
		selectionSubBuilder.append( "=?" );
		selectionSubBuilder.append( " AND " );
		selectionSubBuilder.append( "rule" );
		selectionSubBuilder.append( "=?" );
		// ruleID is compared as given, without sanitizing.
		Cursor cursor = db.query( "subrules",
				new String[] { "_id",
					"text",
					"rule",
					"topic",
					"subtopic",
					"refs",
				},
				selectionSubBuilder.toString(),
				new String[] {  sanetizedTopic,
						sanetizedSubtopic,
						ruleID },
				null, 
				null, 
				null );
		while( cursor != null && cursor.moveToNext() ) {
			IRule tempRule = getSubruleFromCursor( cursor );
			// Rows with an empty id are skipped.
			if( tempRule.getID().length() > 0 ) {
				outSubrules.add( tempRule );
			}
		}
		if( cursor != null ) {
			cursor.close();
		}
		db.close();
		return outSubrules;
	}
	
	private IRule getSubruleFromCursor( Cursor cursor ) {
		
		String id = "";
		String text = "";
		String rule = "";
		String topic = "";
		String subTopic = "";
		String refs = "";
		
		//Get The ID
		int colIndex = cursor.getColumnIndex( "_id" );
		if( colIndex >= 0 ) {
			id = unSanetizeString( cursor.getString( colIndex ) );
		}
		colIndex = cursor.getColumnIndex( "text" );
		if( colIndex >= 0 ) {
			text = unSanetizeString( cursor.getString( colIndex ) );
		}
		colIndex = cursor.getColumnIndex( "topic" );
		if( colIndex >= 0 ) {
			topic = unSanetizeString( cursor.getString( colIndex ) );
		}
		colIndex = cursor.getColumnIndex( "rule" );
		if( colIndex >= 0 ) {
			rule = unSanetizeString( cursor.getString( colIndex ) );
		}
		colIndex = cursor.getColumnIndex( "subtopic" );
		if( colIndex >= 0 ) {
			subTopic = unSanetizeString( cursor.getString( colIndex ) );
		}
		colIndex = cursor.getColumnIndex( "refs" );
		if( colIndex >= 0 ) {
			refs = unSanetizeString( cursor.getString( colIndex ) );
		}
		IRule outRule = new BasicSubrule( id, text, topic, subTopic, rule, refs );
		
		return outRule;
	}
	
	/**
	 * Method to get all the glossary subtopics
	 * @param subtopicsMap the container of subtopics
	 * @return the new map 
	 */
	public Map<String, List<ISubtopic>> getGlossarySubtopics( Map<String, List<ISubtopic>> subtopicsMap ) {

		//Get The DB Connection
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.query( "glossary",
				new String[] { "_id",
					"text",
					"refs",
				},
				null,
				null, 
				null, 
				null, 
				null );
		
		while( cursor.moveToNext() ) {
			ISubtopic tempSubtopic = getGlossaryItemFromCursor( cursor );
			// A list that already exists under the key is added to, not replaced, so calling this
			// twice on one map adds each item twice.
			if( !subtopicsMap.containsKey( tempSubtopic.getParentID() ) ) {
				subtopicsMap.put( tempSubtopic.getParentID(), new ArrayList<ISubtopic>() );
			}
			subtopicsMap.get( tempSubtopic.getParentID() ).add( tempSubtopic );
		}
		
		cursor.close();
		db.close();
		return subtopicsMap;
	}
	
	private ISubtopic getGlossaryItemFromCursor( Cursor cursor ) {

		String id = "";
		String text = "";
		String references = "";
		// Every glossary item has the same parent, so all of them end up in one list under the
		// "Glossary" key.
		String parent = "Glossary";
		
		//Get The ID
		int colIndex = cursor.getColumnIndex( "_id" );
		if( colIndex >= 0 ) {
			id = unSanetizeString( cursor.getString( colIndex ) );
		}
		
		colIndex = cursor.getColumnIndex( 
					"text" );
		if( colIndex >= 0 ) {
			text = unSanetizeString( cursor.getString( colIndex ) );
		}
		
		colIndex = cursor.getColumnIndex( "refs" );
		if( colIndex >= 0 ) {
			references = unSanetizeString( cursor.getString( colIndex ) );
		}
		
		ISubtopic outSubtopic = new BasicGlossaryItem( id, text, parent, references );
		
		return outSubtopic;
	}
	

}
