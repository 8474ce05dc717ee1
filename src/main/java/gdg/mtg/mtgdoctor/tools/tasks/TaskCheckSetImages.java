/*
 * Marks, on a background thread, which card sets already have complete images by reading a per-set
 * flag from shared preferences, then hands the same list back to a weakly held listener. The
 * caller passes exactly one list to execute. onCheckEnd receives the updated list, or null when
 * the list was null or the task was cancelled.
 */
package gdg.mtg.mtgdoctor.tools.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import mtg.pwc.utils.MTGSet;

public class TaskCheckSetImages extends AsyncTask<List<MTGSet>, Void, List<MTGSet>> {

    private WeakReference<CheckListener> mListener;
    private SharedPreferences mPrefs;

    public TaskCheckSetImages(SharedPreferences sharePrefs,
                              CheckListener listener) {

        mListener = new WeakReference<>(listener);
        mPrefs = sharePrefs;
    }

    @Override
    protected void onCancelled() {

        super.onCancelled();

        if (mListener != null) {

            CheckListener listener = mListener.get();

            if (listener != null) {

                listener.onCheckEnd(null);
            }
        }
    }

    @Override
    protected void onPreExecute() {

        if (mListener != null) {

            CheckListener listener = mListener.get();

            if (listener != null) {

                listener.onCheckStart();
            }
        }

    }

    @Override
    protected List<MTGSet> doInBackground(List<MTGSet>... mtgSets) {

        // Only the first argument is used; calling execute with no argument throws here.
        List<MTGSet> sets = mtgSets[0];

        if (sets == null) {

            return null;
        }

        // Image completeness per set is stored in the preferences under the set's short name.
        for(MTGSet set : sets) {

            // A set with no stored flag reads as false. The set objects are changed in place, so
            // the returned list is the input list.
            set.setImagesComplete(mPrefs.getBoolean(set.getShortName(), false));
        }

        return sets;
    }

    @Override
    protected void onPostExecute(List<MTGSet> sets) {

        if (mListener != null) {

            CheckListener listener = mListener.get();

            if (listener != null) {

                listener.onCheckEnd(sets);
            }
        }
    }

    public interface CheckListener {

        void onCheckStart();
        void onCheckEnd(List<MTGSet> outSets);
    }
}
