/*
 * Feeds a list view from the caller's list of wishlist cards, which it shares rather than copies,
 * and hands row building to each card's getView.
 */
package gdg.mtg.mtgdoctor.wishlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class WishlistCardListAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<WishlistCardInfo> m_cardsFound;

    public WishlistCardListAdapter(Context context, ArrayList<WishlistCardInfo> cardsInfo){
        this.context = context;
        m_cardsFound = cardsInfo;
    }

    @Override
    public int getCount() {
        return m_cardsFound.size();
    }

    @Override
    public Object getItem(int position) {
        return m_cardsFound.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item id is 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored; each call inflates a new row, which the card then keeps for
        // later price updates.
        return m_cardsFound.get(position).getView(parent, context);
    }

}
