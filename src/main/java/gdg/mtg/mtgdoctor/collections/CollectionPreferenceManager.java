/*
 * Reads and writes the collection's playset size in the private "coll_prefs" preferences through
 * one eagerly created shared instance.
 */
package gdg.mtg.mtgdoctor.collections;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manages the Shared Preferences specific to MTG Collection
 *
 */
public class CollectionPreferenceManager {
	
	private static final CollectionPreferenceManager INSTANCE = new CollectionPreferenceManager();
	
	private CollectionPreferenceManager() {	}
	
	public static CollectionPreferenceManager getInstance() {
		return INSTANCE;
	}
	
	public int getPlaysetCount(Context context) { 
		
		SharedPreferences sharedPref = context.getSharedPreferences("coll_prefs", Context.MODE_PRIVATE);
		// Falls back to 4 when no size has been stored yet.
		return sharedPref.getInt("coll_playset_size", 4);
	}
	
	public void updatePlaySet(Context context, int updatedPlayset) {
		
		// Zero or negative sizes become 4, the getter's default, so this method never stores a
		// size below 1.
		if (updatedPlayset <= 0) {
			updatedPlayset = 4;
		}
		
		SharedPreferences prefs = context.getSharedPreferences("coll_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("coll_playset_size", updatedPlayset );
		// commit writes synchronously and returns only after the preference is saved.
		ed.commit(); 
	}

}
