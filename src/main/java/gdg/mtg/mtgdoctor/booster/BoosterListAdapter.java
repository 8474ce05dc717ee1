/*
 * Lists booster packs, one row each showing its 1-based position, an opened or sealed label, and
 * the set name. The adapter keeps its own reference to the array that getView reads, and
 * setBoosterPacks replaces only that array.
 */
package gdg.mtg.mtgdoctor.booster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.List;

import mtg.pwc.utils.MTGBoosterPack;

public class BoosterListAdapter extends ArrayAdapter<MTGBoosterPack> {
    private final Context context;
    /**
     * The same array goes to the superclass, and getBoosters hands it out, so changing a pack's
     * state through it shows on the next redraw.
     */
    private MTGBoosterPack[] boosterToDisplay;

    public BoosterListAdapter(Context context, MTGBoosterPack[] objects) {
        super(context, R.layout.deckviewlistitem, objects);
        this.boosterToDisplay = objects;
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater 
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        @SuppressLint("ViewHolder")
        View rowView = inflater.inflate(R.layout.deckviewlistitem, parent, false);
        TextView rowIDView = (TextView) rowView.findViewById(R.id.rowid);
        // Positions start at 0 but rows are numbered from 1: position 0 shows "1".
        rowIDView.setText(""+(position+1));

        TextView view = (TextView) rowView.findViewById(R.id.rowidcolon);

        // 3. Get name & description views from the rowView 
        TextView deckName = (TextView) rowView.findViewById(R.id.row_deck_name);
        deckName.setText(this.boosterToDisplay[position].isBoosterOpen() ? "(Opened)" : "(Sealed)");

        TextView deckDesc = (TextView) rowView.findViewById(R.id.row_deck_description);
        deckDesc.setText(this.boosterToDisplay[position].getSetName());

        // 4. return rowView
        return rowView;
    }
    public MTGBoosterPack[] getBoosters() { return boosterToDisplay; }
    public void setBoosterPacks(List<MTGBoosterPack> packs) {
        if(packs != null) {
            // A null list leaves the current array in place; the zero-length argument makes
            // toArray return a new array sized to the list.
            boosterToDisplay = packs.toArray(new MTGBoosterPack[0]);
        }
    }
}
