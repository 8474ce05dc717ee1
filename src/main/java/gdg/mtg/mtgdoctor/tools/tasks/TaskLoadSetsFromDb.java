/*
 * Reads the list of card sets from the local database on a background thread and delivers it to a
 * weakly held listener. If opening the database fails or reading throws, onSetsLoadFailed is
 * called from the worker thread. onSetsLoadFinished still follows with whatever list was built,
 * which is empty when opening failed.
 */
package gdg.mtg.mtgdoctor.tools.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGSet;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class TaskLoadSetsFromDb extends AsyncTask<Void, Void, List<MTGSet>> {

    private WeakReference<LoadSetListener> mListener;
    private MTGLocalDatabaseHelper mDatabaseHelper;

    public TaskLoadSetsFromDb(MTGLocalDatabaseHelper dbHelper,
                              LoadSetListener listener) {

        mListener = new WeakReference<>(listener);
        mDatabaseHelper = dbHelper;
    }

    @Override
    protected void onPreExecute() {

        if (mListener != null) {

            LoadSetListener listener = mListener.get();

            if(listener != null) {

                listener.onSetsLoadStarted();
            }
        }
    }

    @Override
    protected List<MTGSet> doInBackground(Void... voids) {

        // Created before the try so that the listener always receives a non-null list, even after
        // a failure.
        List<MTGSet> setsLoaded = new ArrayList<>();

        try {

            boolean opened = mDatabaseHelper.tryDBOpen();

            if(!opened) {

                notifyFailure();
            }
            else {

                // getSets fills the supplied list rather than returning a new one.
                mDatabaseHelper.getSets(setsLoaded);
            }
        }
        catch(Exception e) {

            e.printStackTrace();
            notifyFailure();
        }

        return setsLoaded;
    }

    @Override
    protected void onPostExecute(List<MTGSet> mtgSets) {

        if(mListener != null) {

            LoadSetListener listener = mListener.get();

            if(listener != null) {

                listener.onSetsLoadFinished(mtgSets);
            }
        }
    }

    /**
     * When called from doInBackground, this runs on the worker thread rather than the UI thread.
     */
    private void notifyFailure() {

        if (mListener != null) {

            LoadSetListener listener = mListener.get();

            if (listener != null) {

                listener.onSetsLoadFailed();
            }
        }
    }

    public interface LoadSetListener {

        void onSetsLoadStarted();
        void onSetsLoadFailed();
        void onSetsLoadFinished(List<MTGSet> sets);
    }
}
