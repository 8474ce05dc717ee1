package gdg.mtg.mtgdoctor.profiles.tasks;

import android.os.AsyncTask;

import gdg.mtg.mtgdoctor.profiles.PlaneswalkerInfo;
import gdg.mtg.mtgdoctor.profiles.PlaneswalkerInfoRetriever;
import gdg.mtg.mtgdoctor.profiles.UserProfile;

import java.lang.ref.WeakReference;

/**
 * Asynchronous task for fetching a user's planeswalker info.
 */
public class TaskFetchPlaneswalkerInfo extends AsyncTask<UserProfile, Void, PlaneswalkerInfo> {

	/**
	 * Weak reference to our listener.
	 */
	private WeakReference<PlaneswalkerInfoFetchListener> mListener;

	/**
	 * Constructor with the specified listener.
	 * 
	 * @param listener
	 *            listener to notify about background task progress.
	 */
	public TaskFetchPlaneswalkerInfo(PlaneswalkerInfoFetchListener listener) {
		// Held weakly so a running task does not keep the listener (for example an activity)
		// alive. Callbacks are skipped once it has been collected.
		mListener = new WeakReference<PlaneswalkerInfoFetchListener>(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (mListener != null) {
			PlaneswalkerInfoFetchListener listener = mListener.get();
			if (listener != null) {
				listener.OnFetchPlaneswalkerInfoStarted();
			}
		}
	}

	@Override
	protected PlaneswalkerInfo doInBackground(UserProfile... params) {
		PlaneswalkerInfo plInfo = null;
		// With no profile passed, nothing is retrieved and the listener receives null.
		if (params.length > 0) {
			UserProfile profile = params[0];
			plInfo = PlaneswalkerInfoRetriever.getInstance().RetrievePlaneswalkerPoints(profile.getDCINumber());
		}
		return plInfo;
	}

	@Override
	protected void onPostExecute(PlaneswalkerInfo result) {
		super.onPostExecute(result);
		if (mListener != null) {
			PlaneswalkerInfoFetchListener listener = mListener.get();
			if (listener != null) {
				// Runs on the UI thread after doInBackground. The result may be null.
				listener.OnFetchPlaneswalkerInfoCompleted(result);
			}
		}
	}

	/**
	 * Listener used to report back the background tasks progress as well as its
	 * result.
	 */
	public interface PlaneswalkerInfoFetchListener {

		/**
		 * Called when we start fetching planeswalker info.
		 */
		public void OnFetchPlaneswalkerInfoStarted();

		/**
		 * Called then the info was fetched.
		 * 
		 * @param info
		 *            planeswalker info that was fetched.
		 */
		public void OnFetchPlaneswalkerInfoCompleted(PlaneswalkerInfo info);
	}
}
