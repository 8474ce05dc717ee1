/*
 * Supplies subtype suggestions for an autocomplete field from the local card database. Each filter
 * pass trims the typed text and asks the helper for a subtypes cursor. That cursor's first column
 * is shown in white-on-black dropdown rows and is inserted into the field when picked. The helper
 * is opened in the constructor and before each query, and close releases it when the owner is
 * finished.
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

/**
 * Card subtype cursor adapter for populating the type autocomplete view when
 * searching for cards.
 */
public class CardSubtypeCursorAdapter extends CursorAdapter {

    private MTGLocalDatabaseHelper localDB = null;

    /**
     * Constructor method for creating the cursor adapter object.
     * 
     * @param context
     *            - activity/application context
     * @param c
     *            - cursor object since this is doing direct database querying.
     */
    public CardSubtypeCursorAdapter(Context context, Cursor c) {
        // true enables automatic requery when the cursor's content changes.
        super(context, c, true);

        localDB = new MTGLocalDatabaseHelper(context);
        localDB.tryDBOpen();
    }

    @Override
    public void bindView(View view, Context arg1, Cursor cursor) {
        String item = createItem(cursor);
        ((TextView) view).setText(item);
    }

    /**
     * Turns '@' into an apostrophe and '_' into a double quote; a null value throws
     * NullPointerException.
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
        // A null constraint becomes an empty string, and any other constraint is trimmed before
        // the query.
        String args = "";
        if (constraint != null) {
            args = constraint.toString().trim();
        }

        localDB.tryDBOpen();

        return localDB.getCardSubtypesCursor(args);
    }

    public String createItem(final Cursor cursor) {
        // The subtype is in column 0, whereas the name adapter reads its name from column 1.
        String item = cursor.getString(0);

        return processName(item);
    }

    /**
     * Closes the localDB connection for the cursor adapter
     */
    public void close() {
        localDB.close();
    }

    @Override
    public CharSequence convertToString(final Cursor cursor) {
        String item = createItem(cursor);
        return processName(item);
    }

}
