/*
 * Shared base for card searches run as an AsyncTask. Subclasses implement doInBackground and store
 * their filter in mSearchFilter. This class forwards start, cancellation and completion to a
 * weakly held listener on the UI thread, and keeps only the application context.
 */
package gdg.mtg.mtgdoctor.search.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import mtg.pwc.utils.MTGCardSearchInfo;

public abstract class ATaskCardSearch extends AsyncTask<String, Void, List<MTGCardSearchInfo> > {

    protected Context mContext;
    protected WeakReference<CardSearchListener> mListener;

    /**
     * Set by subclasses in doInBackground and read in onPostExecute, so the listener receives the
     * filter that produced the results; it stays null until a subclass sets it.
     */
    protected String mSearchFilter;

    public ATaskCardSearch(Context context, CardSearchListener listener) {
        mContext = context.getApplicationContext();
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        CardSearchListener listener = mListener.get();
        // AsyncTask skips onPostExecute after cancellation, so the listener gets onSearchCanceled
        // instead of onSearchCompleted.
        if(listener != null) listener.onSearchCanceled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CardSearchListener listener = mListener.get();
        if(listener != null) listener.onSearchStarted();
    }

    @Override
    protected void onPostExecute(List<MTGCardSearchInfo> mtgCardSearchInfos) {
        super.onPostExecute(mtgCardSearchInfos);
        CardSearchListener listener = mListener.get();
        if(listener != null) listener.onSearchCompleted(mSearchFilter, mtgCardSearchInfos);
    }

}
