/*
 * Receives a deck beamed over NFC and loads it. When the activity resumes with an NDEF_DISCOVERED
 * intent, processIntent reads the records of the first NDEF message. The first record is the deck
 * name, each later record is a "count id" line, and an empty record switches from the main deck to
 * the sideboard. The two maps and a new MTGDeck go to TaskNfcDeckLoader. Its listener callbacks
 * show, update and dismiss a progress dialog through a Handler while the screen orientation stays
 * locked. The activity finishes once loading completes or the intent holds nothing usable.
 */
package gdg.mtg.mtgdoctor.nfc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.nfc.tasks.TaskNfcDeckLoader;

import java.util.HashMap;
import java.util.Map;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.activities.MTGManagerActivityTools;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

/**
 * 	Activity that receives a deck via NFC and loads it
 */
public class NfcDeckReceiver extends FragmentActivity implements TaskNfcDeckLoader.NfcDeckLoadListener {

	private FragmentManager mFrgMan;
	/**
	 * Static and refreshed in onCreate, onNewIntent and onResume, so orientation locking and
	 * releasing act on the latest instance.
	 */
	private static Activity mLastInstance = null;
	private ProgressDialogFragment 	mProgressFragment;
	private Handler 				mUiHandler;
	/**
	 * Requested orientation saved before locking, so finishProgress can restore it.
	 */
	private int 					m_lastOrientation;
	

	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mLastInstance		= this;
    	
    	mFrgMan 			= getSupportFragmentManager();
 		mUiHandler 			= new Handler();
 		mProgressFragment 	= ProgressDialogFragment.newInstance("Loading Deck...");
    }


    

	@Override
    protected void onNewIntent(Intent intent) {
    	mLastInstance = this;
    	// Without this, getIntent in onResume would still return the intent that first launched
    	// the activity.
    	setIntent(intent);
	}

	

	@Override
    protected void onResume() {

    	super.onResume();
    	
    	mLastInstance = this;
    	// Runs on every resume. The stored intent is replaced once handled, so the same NDEF
    	// intent is not parsed again if the activity resumes before it finishes.
    	if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
    		
		    processIntent(getIntent());
		    setIntent(new Intent());
        }
    }

	@TargetApi(9)
	private void processIntent(Intent intent) {
		
		//Retrieve a copy of the NFC Deck Info
		Parcelable[] rawMessages = intent.getParcelableArrayExtra(
		    NfcAdapter.EXTRA_NDEF_MESSAGES);
		// Only the first NDEF message is read, and the activity closes if there is none.
		if(rawMessages == null || rawMessages.length == 0 || !(rawMessages[0] instanceof NdefMessage)) {
			
			finish();
			return;
		}
		NdefMessage msg = (NdefMessage) rawMessages[0];
		
		NdefRecord[] msgRecords = msg.getRecords();
		if(msgRecords == null || msgRecords.length == 0) {
			
			finish();
			return;
		}
		
		int size = msgRecords.length;
		
		// Decoded with the platform default charset, the same one the sender's getBytes uses.
		String deckName = new String(msgRecords[0].getPayload());
		
		MTGToastManager.getInstance().displayTextToast(deckName, this);
		
		Map<String, Integer> deck 		= new HashMap<String, Integer>();
		Map<String, Integer> sideboard 	= new HashMap<String, Integer>();
		
		// An empty record separates the main deck from the sideboard
		boolean isDeck = true;
		// Starts at 1 because record 0 holds the name. For example, records "Burn", "4 12345", "",
		// "2 678" give deck {12345=4} and sideboard {678=2}.
		for(int i=1; i<size; ++i) {
			
			String tempLine = new String(msgRecords[i].getPayload());

			if(tempLine.isEmpty()) {
			
				isDeck = false;
			}
			else {

				Log.e("Quinn", "Card Line: "+tempLine);
				// Split on single spaces, and only the first two parts are used. A repeated id
				// overwrites the earlier count instead of adding to it.
				String[] cardParts = tempLine.split(" ");
				if(cardParts.length < 2) {
					
					continue;
				}
				int cardCount;
				try {
					
					cardCount = Integer.parseInt(cardParts[0]);
				}
				catch(NumberFormatException e) {
					
					// A line whose count is not an integer is skipped.
					continue;
				}
				if(isDeck) {
					
					deck.put(cardParts[1], cardCount);
				}
				else {
					
					sideboard.put(cardParts[1], cardCount);
				}
			}
		}
		
		MTGDeck deckLoaded = new MTGDeck(deckName, getString(R.string.nfc_deck_description));
		loadNfcDeck(deckLoaded, deck, sideboard);
	}
	
	private void loadNfcDeck(MTGDeck deckToLoad, Map<String, Integer> deck, Map<String, Integer> sideboard) {
		
		TaskNfcDeckLoader nfcDeckLoader = new TaskNfcDeckLoader(this, deckToLoad, deck, sideboard, this);
		nfcDeckLoader.execute();
	}


	

	@Override
	public void onLoadStart() {
		
		startProgress();
	}

	
	@Override
	public void onProgressUpdate(String message, int curr, int total) {
		
		// For example, "Cards", 3 and 10 show "Cards: 3/10...".
		updateMessage(message+": "+curr+"/"+total+"...");
	}

	
	@Override
	public void onLoadCompleted(boolean success) {
        
		finishProgress();
		// The activity closes whether or not loading succeeded.
		finish();
	}
	
	
	public void startProgress() {
        
        m_lastOrientation = mLastInstance.getRequestedOrientation();
        MTGManagerActivityTools.getInstance().lockOrientation(m_lastOrientation, mLastInstance);
        
        // The Handler was built in onCreate on the main thread, so the dialog is shown there.
        mUiHandler.post(new Runnable() {
            
            @Override
            public void run() {
                
            	mProgressFragment.show(mFrgMan, "Progress");
            }
        });
        
    }// End startProgress
	
	
	
	public void updateMessage(final String newMessage) {
        
        mUiHandler.post(new Runnable() {
            
            @Override
            public void run() {
                
            	mProgressFragment.setDialogText(newMessage);
            }
        });
    }// End updateMessage
	
	
    public void finishProgress() {
        
        mUiHandler.post(new Runnable() {
            
            @Override
            public void run() {
                
                // Orientation is released in both branches, and the dialog is dismissed only when
                // it exists.
                if(mProgressFragment == null) {
                    
                    MTGManagerActivityTools.getInstance().releaseOrientation(m_lastOrientation,
                                                                             mLastInstance);
                }
                else {
                    
                	mProgressFragment.dismiss();
                    MTGManagerActivityTools.getInstance().releaseOrientation(m_lastOrientation,
                                                                             mLastInstance);
                }//End if(mProgressFragment == null)
            }
        });
    }// End finishProgress

}
