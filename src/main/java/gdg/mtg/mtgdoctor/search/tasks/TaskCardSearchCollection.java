/*
 * Runs the same local database search as the plain search, then keeps only cards that have a
 * collection entry with a nonzero regular or foil quantity. Both quantities are copied onto each
 * result that is kept.
 */
package gdg.mtg.mtgdoctor.search.tasks;

import android.content.Context;

import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class TaskCardSearchCollection extends ATaskCardSearch {

    public TaskCardSearchCollection(Context context, CardSearchListener listener) {
        super(context, listener);
    }

    @Override
    protected List<MTGCardSearchInfo> doInBackground(String... params) {
        ArrayList<MTGCardSearchInfo> searchInfo = new ArrayList<>();

        String searchFilter = params[0];
        mSearchFilter = searchFilter;

        MTGLocalDatabaseHelper helper = new MTGLocalDatabaseHelper(mContext);
        helper.tryDBOpen();
        helper.getCardsInfoFromDB(searchFilter, searchInfo);
        helper.close();

        // Filter stuff.
        MTGDatabaseHelper collHelper = new MTGDatabaseHelper(mContext);
        // Iterates backwards so that removing index i does not shift entries still to be visited;
        // with 3 results, removing index 2 leaves indices 0 and 1 in place.
        for (int i = searchInfo.size() - 1; i >= 0; i--) {
            MTGCardSearchInfo tempInfo = searchInfo.get(i);
            MTGCollectionCardEntry colEntry = collHelper.getCollectionCardEntry(tempInfo.getID());
            // A card is dropped only when it has no entry or both counts are zero, so 0 regular
            // and 1 foil keeps it.
            if (colEntry == null || (colEntry.getCardFoilQty() == 0
                    && colEntry.getCardQty() == 0)) // not in collection or no qty then remove
                searchInfo.remove(i);
            else {
                // Each kept result carries both available counts from the collection entry.
                tempInfo.setRegularCountAvailable(colEntry.getCardQty());
                tempInfo.setFoilCountAvailable(colEntry.getCardFoilQty());
            }
        }

        return searchInfo;
    }

}
