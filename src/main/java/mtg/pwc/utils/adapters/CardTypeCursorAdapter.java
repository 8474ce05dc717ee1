/*
 * Supplies autocomplete suggestions of card types from the local database.
 * runQueryOnBackgroundThread fetches a cursor filtered by the typed text, and newView and bindView
 * show each row in a white-on-black dropdown line. Stored names are decoded by turning "@" into an
 * apostrophe and "_" into a double quote. The database helper opened in the constructor stays open
 * until the owner calls close().
 */
package mtg.pwc.utils.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class CardTypeCursorAdapter extends CursorAdapter {

	private MTGLocalDatabaseHelper localDB = null;
	
	public CardTypeCursorAdapter(Context context, Cursor c) {
		super(context, c, true);
		localDB = new MTGLocalDatabaseHelper(context);
		localDB.tryDBOpen();
	}

	@Override
	public void bindView(View view, Context arg1, Cursor cursor) {
		String item = createItem(cursor);
		TextView tv = (TextView) view;
		tv.setText(item);
	}
	
	private String processName(String item) {
		// Example: a stored value "Urza@s" is shown as "Urza's".
		return item.replace("@", "'").replace("_", "\"");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {		
		LayoutInflater inflater = LayoutInflater.from(context);
		TextView view = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		view.setBackgroundColor(Color.BLACK);
		view.setTextColor(Color.WHITE);
		String item = createItem(cursor);
		view.setText(item);
		return view;
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A null constraint becomes an empty filter string, so the query always receives a string.
        String args = "";
        if (constraint != null) {
            args = constraint.toString().trim();
        }
        // tryDBOpen runs again here on every filter pass, not only in the constructor.
        localDB.tryDBOpen();
        Cursor outCur = localDB.getCardTypesCursor(args);
		return outCur; 
	}
	
	/**
	 * Reads column 0 of the current row, so any query feeding this adapter must put the type name
	 * first.
	 */
	public String createItem(Cursor cursor) {
		String item = cursor.getString(0);
		return processName(item);
	}
	
	public void close() {
		localDB.close();
	}
	
	@Override
	public CharSequence convertToString(Cursor cursor) {
		String item = createItem(cursor);
		return processName(item);
	}

}
