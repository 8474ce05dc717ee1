/*
 * Supplies card-name suggestions for an autocomplete field from the local card database. Filtering
 * calls runQueryOnBackgroundThread, which trims the typed text and asks the database helper for a
 * cursor. Each row's first four columns are read as multiverse id, name, text and set. newView
 * inflates and fills a row, bindView refills a reused row, and convertToString decides that only
 * the name goes into the field when a suggestion is picked.
 */
package mtg.pwc.utils.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * <code>CardNameCursorAdapter</code> displays all card name matches based on
 * the partial search when searching for cards.
 */
public class CardNameCursorAdapter extends CursorAdapter {
	
	/**
	 * Opened in the constructor and again before each query through tryDBOpen.
	 */
	private MTGLocalDatabaseHelper localDB = null;
	
	public CardNameCursorAdapter(Context context, Cursor c) {
		// The third argument makes CursorAdapter requery automatically when the cursor's data
		// changes.
		super(context, c, true);
		
		localDB = new MTGLocalDatabaseHelper(context);
		localDB.tryDBOpen();
		
	}
	@Override
	public void bindView(View childView, Context arg1, Cursor cursor) {
		
		// Column order 0 to 3 must match the cursor returned by getCardNamesCursor.
		String multiverseId = cursor.getString(0);
		String item = cursor.getString(1);
		String text = cursor.getString(2);
		String set = cursor.getString(3);
		
		// multi verse id
		TextView cardIdView = (TextView) childView.findViewById(R.id.card_id);
        cardIdView.setBackgroundColor(Color.BLACK);
        cardIdView.setTextColor(Color.WHITE);
        cardIdView.setText(multiverseId);
        
        // card name
		TextView view = (TextView) childView.findViewById(R.id.item);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setText(processName(item));
        
        // card modifier text
		TextView cardText = (TextView) childView.findViewById(R.id.card_text);
		cardText.setBackgroundColor(Color.BLACK);
		cardText.setTextColor(Color.WHITE);
		// Card text is kept to one line with a trailing ellipsis, so long rules text does not grow
		// the row.
		cardText.setSingleLine();
		cardText.setEllipsize(TextUtils.TruncateAt.END);
		cardText.setText(processName(text));
		
		// card set
		TextView cardSet = (TextView) childView.findViewById(R.id.card_set);
		cardSet.setBackgroundColor(Color.BLACK);
		cardSet.setTextColor(Color.WHITE);
		cardSet.setText(processName(set));
	}
	
	/**
	 * Turns stored placeholders back into punctuation: "Urza@s _Tower_" displays as Urza's
	 * "Tower". A null column value throws NullPointerException here.
	 */
	private String processName(String item) {
		return item.replace("@", "'").replace("_", "\"");
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		
		String multiverseId = cursor.getString(0);
		String item = cursor.getString(1);
		String text = cursor.getString(2);
		String set = cursor.getString(3);
		
		View childView = LayoutInflater.from(context).inflate(R.layout.auto_complete_cards_item, parent, false);
		
        // multi verse id
		TextView cardIdView = (TextView) childView.findViewById(R.id.card_id);
        cardIdView.setBackgroundColor(Color.BLACK);
        cardIdView.setTextColor(Color.WHITE);
        
        // card name
		TextView view = (TextView) childView.findViewById(R.id.item);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        
        // card modifier text
		TextView cardText = (TextView) childView.findViewById(R.id.card_text);
		cardText.setBackgroundColor(Color.BLACK);
		cardText.setTextColor(Color.WHITE);
		
		// card set
		TextView cardSet = (TextView) childView.findViewById(R.id.card_set);
		cardSet.setBackgroundColor(Color.BLACK);
		cardSet.setTextColor(Color.WHITE);
        
        cardIdView.setText(multiverseId);
        view.setText(processName(item));
        cardText.setText(processName(text));
        cardSet.setText(processName(set));
        
        return childView;
    }
	
	/**
	 * The method is synchronized, so two filter passes on the same adapter cannot use the shared
	 * helper at the same time.
	 */
	@Override
	public synchronized Cursor runQueryOnBackgroundThread(
	        final CharSequence constraint) {

	    // A null constraint becomes an empty string, so the helper always receives a non-null
	    // argument.
	    String args = "";
	    if (constraint != null) {
	        args = constraint.toString().trim();
	    }
	    
	    localDB.tryDBOpen();
	    
	    final Cursor currentCursor =
	            localDB.getCardNamesCursor(args);
	    
	    return currentCursor;
	}
	
	public String createItem(final Cursor cursor) {
	    String item = cursor.getString(1);
	    return processName(item);
	}
	
	/**
	 * Builds a two-line label: the name, " - " and the card text on the first line and the set on
	 * the second, all passed through processName.
	 */
	public String createItem2(final Cursor cursor) {
        String item = cursor.getString(1);
        
        item += " - " + cursor.getString(2);
        item += "\n" +   cursor.getString(3);
        
        return processName(item);
    }
	
	@Override
    public int getCount() {
        return super.getCount();
    }

	@Override
	public CharSequence convertToString(final Cursor cursor) {

		// Only the name goes into the text field, not the id, text or set shown in the row.
		return createItem(cursor);
	}

	
}
