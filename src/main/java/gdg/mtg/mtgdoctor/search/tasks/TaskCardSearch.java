/*
 * Searches the local card database with the first string passed to execute and returns every match
 * unfiltered, after storing that string for the completion callback.
 */
package gdg.mtg.mtgdoctor.search.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class TaskCardSearch extends ATaskCardSearch {

    public TaskCardSearch(Context context, CardSearchListener listener) {
        super(context, listener);
    }

    @Override
    protected List<MTGCardSearchInfo> doInBackground(String... params) {

        ArrayList<MTGCardSearchInfo> searchInfo = new ArrayList<>();

        // Only params[0] is read; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String searchFilter = params[0];
        mSearchFilter = searchFilter;
        MTGLocalDatabaseHelper helper = new MTGLocalDatabaseHelper(mContext);
        helper.tryDBOpen();
        helper.getCardsInfoFromDB(searchFilter, searchInfo);
        helper.close();

        return searchInfo;
    }

}
