package gdg.mtg.mtgdoctor.legality.tasks;

import android.content.Context;
import android.os.AsyncTask;

import gdg.mtg.mtgdoctor.legality.DeckLegalityChecker;
import gdg.mtg.mtgdoctor.legality.LegalityProgressUpdate;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * Runs a deck legality check on a background Thread.
 */
public class TaskLegalityCheck extends AsyncTask<Void, Void, ArrayList<ArrayList<LegalityResponse>>> implements LegalityProgressUpdate {
	
	/**
	 * The listener for progress updates to the Legality checker definition.
	 */
	public interface LegalityCheckListener
	{
		/**
		 * Allows listener to prepare UI for the legality check to begin.
		 */
		abstract void onLegalityCheckStart();
		
		/**
		 * Allows listener to handle updates to the legality check.
		 * Useful for updating progress dialogs / updating the users Device
		 * @param message  Short Description about the selected task being performed.
		 */
		abstract void onLegalityUpdate(String message);
		
		/**
		 * Allows listener to handle Results from the Legality checker.
		 * @param legalityBundle The bundle of LegalityResponses sent by the legality checker. 
		 */
		abstract void onLegalityCheckCompleted(ArrayList<ArrayList<LegalityResponse>> legalityBundle);
	}

	/**
	 * Held weakly so a running task does not keep an Activity alive; if it has been collected,
	 * doInBackground returns null.
	 */
	private WeakReference<Context> mContext;
	/**
	 * Represents the deck being analyzed.
	 */
	private WeakReference<MTGDeck> mActiveDeck;
	/**
	 * The desired format name the deck should be compared against.
	 */
	private String mFormatName;
	/**
	 * Listener to handle Legality Updates and Completed Tasks.
	 */
	private WeakReference<LegalityCheckListener> mListener;
	
	/**
	 * Constructs a new LegalityCheck Object
	 * @param activeContext Represents the current running context.
	 * @param formatName  The query term used to identify the desired format to scan
	 * @param deckInUse   A deck which will be examined and compared against the format.
	 * @param theListener The task listener, used to communicate Legality Responses and Legality Progress.
	 */
	public TaskLegalityCheck(Context activeContext, String formatName, MTGDeck deckInUse, LegalityCheckListener theListener)
	{
		// The deck and the listener are also held weakly. Any callback is skipped once its
		// referent is gone, so the listener may never hear a start, update or completion.
		super();
		this.mContext = new WeakReference<Context>(activeContext);
		this.mFormatName = formatName;
		this.mActiveDeck = new WeakReference<MTGDeck>(deckInUse);
		this.mListener = new WeakReference<LegalityCheckListener>(theListener);
	}
	
	/**
	 * Performed on the UI Thread, Used to Initialize any UI elements for the scanning process.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LegalityCheckListener listener = this.mListener.get();
		if(listener != null)
		{
			listener.onLegalityCheckStart();
		}
	}
	
	/**
	 * Performs the Legality Check on the Thread Pool / Background Thread.
	 * If the context or the deck is no longer available, null is returned as a result.
	 * Otherwise a Valid Array List Bundle of results will be created
	 * (main deck results first, side board results second).
	 */
	@Override
	protected ArrayList<ArrayList<LegalityResponse>> doInBackground(
			Void... params) {
		// This stays null if the context or the deck was collected, and onPostExecute then hands
		// null to the listener.
		ArrayList<ArrayList<LegalityResponse>> responses = null;
		Context activeContextReference = this.mContext.get();
		if(activeContextReference != null)
		{
			// The database helper gets the application context so it never holds on to the
			// caller's Activity.
			activeContextReference = activeContextReference.getApplicationContext();
			MTGDeck deckToUse = this.mActiveDeck.get();
			if(deckToUse != null)
			{

				MTGLocalDatabaseHelper dbHelper = new MTGLocalDatabaseHelper(activeContextReference);
				DeckLegalityChecker checker = new DeckLegalityChecker();
				
				// The order is fixed: index 0 holds the main deck results and index 1 holds the
				// side board results. Listeners read the bundle by position.
				ArrayList<LegalityResponse> deckRes = checker.validateDeck(deckToUse, this.mFormatName, dbHelper, this);
				ArrayList<LegalityResponse> sideBoardRes = checker.validateSideBoard(deckToUse, this.mFormatName, dbHelper, this);
				responses = new ArrayList<ArrayList<LegalityResponse>>();
				responses.add(deckRes);
				responses.add(sideBoardRes);
			}
		}
		return responses;
	}
	
	/**
	 * Root method called on the UI Thread after the Legality Check is completed.
	 */
	@Override
	protected void onPostExecute(
			ArrayList<ArrayList<LegalityResponse>> legalityBundle) {
		super.onPostExecute(legalityBundle);
		// This runs on the UI thread. The bundle may be null, so listeners must handle that case.
		LegalityCheckListener listener = this.mListener.get();
		if(listener != null)
		{
			listener.onLegalityCheckCompleted(legalityBundle);
		}
	}
	
	

	/**
	 * Called from the Worker Thread to communicate that a subtask has been completed.
	 * @param statusUpdate The status message to lay out a context of the subtask.
	 */
	@Override
	public void progressUpdate(String statusUpdate) {
		// The checker calls this from the worker thread, not the UI thread. Any listener that
		// touches views must post to the UI thread itself.
		LegalityCheckListener listener = this.mListener.get();
		if(listener != null)
		{
			listener.onLegalityUpdate(statusUpdate);
		}
	}
}
