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

/**
 * Card artist cursor adapter for populating the artist autocomplete view when
 * searching for cards.
 */
public class CardArtistCursorAdapter extends CursorAdapter {

    private MTGLocalDatabaseHelper localDB = null;

    /**
     * Constructor initializes the card artist autocomplete adapter.
     * 
     * @param context
     *            - activity/application context
     * @param c
     *            - cursor object
     */
    public CardArtistCursorAdapter(Context context, Cursor c) {
        // The true flag makes the adapter requery its cursor when the underlying data changes.
        super(context, c, true);

        // This adapter owns the database helper; call close when the autocomplete is done with it.
        localDB = new MTGLocalDatabaseHelper(context);
        localDB.tryDBOpen();
    }

    @Override
    public void bindView(View view, Context arg1, Cursor cursor) {
        String item = createItem(cursor);
        ((TextView) view).setText(item);
    }

    /**
     * Turns "@" back into an apostrophe and "_" into a double quote, e.g. "Jace@s _Mind_" becomes
     * Jace's "Mind". A null string throws NullPointerException.
     */
    private String processName(String item) {
        return item.replace("@", "'").replace("_", "\"");
    }

    @Override
    public View newView(final Context context, final Cursor cursor,
            final ViewGroup parent) {

        final TextView view = (TextView) LayoutInflater.from(context)
                .inflate(android.R.layout.simple_dropdown_item_1line, parent,
                        false);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);

        String item = createItem(cursor);
        view.setText(item);

        return view;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The filter calls this on a worker thread; a null constraint queries with an empty string
        // and whitespace around the input is dropped.
        String args = "";
        if (constraint != null) {
            args = constraint.toString().trim();
        }

        localDB.tryDBOpen();

        return localDB.getCardArtistCursor(args);
    }

    /**
     * Creates the card artist string item for the cursor object.
     * 
     * @param cursor
     *            - cursor object
     * @return <code>String</code> card artist item
     */
    public String createItem(final Cursor cursor) {
        // The artist is read from column 1 of the query result.
        String item = cursor.getString(1);

        return processName(item);
    }

    /**
     * Closes the local database connection for the auto-complete adapter.
     */
    public void close() {
        localDB.close();
    }

    @Override
    public CharSequence convertToString(final Cursor cursor) {
        String item = createItem(cursor);
        // This second pass changes nothing, since the first leaves no "@" or "_" behind.
        return processName(item);
    }

}
