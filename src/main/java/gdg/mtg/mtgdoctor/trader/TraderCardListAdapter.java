/*
 * Adapter that shows a list of TraderCardInfo entries, letting each entry build its own row view
 * with the adapter's context.
 */
package gdg.mtg.mtgdoctor.trader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class TraderCardListAdapter extends BaseAdapter {
    
    private final Context context;
    private ArrayList<TraderCardInfo> m_cardsFound;
    public TraderCardListAdapter(Context context, ArrayList<TraderCardInfo> cardsInfo) {
        super();
        this.context = context;
        this.m_cardsFound = cardsInfo;
    }
    
    @Override
    public int getCount() {
        return this.m_cardsFound.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.m_cardsFound.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        // Ignores the recycled view arg1, so each call inflates a fresh row through
        // TraderCardInfo.getView.
        return this.m_cardsFound.get(arg0).getView(arg2, context);
    }

}
