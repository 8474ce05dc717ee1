/*
 * Shows a dialog-sized screen that turns a deck into an NDEF message and offers it for NFC push.
 * openNfcTransferActivity stores the deck in a static field before launching, and onCreate reads
 * it there. onCreate locks orientation, runs NfcDeckGenerator on a new thread and registers this
 * activity as the push callback. The callback returns null until generation completes. Generator
 * callbacks post UI changes to mHandler, and the volatile cancel flag answers the generator's
 * shouldStop. Pausing or tapping cancel sets that flag and finishes the activity.
 */
package gdg.mtg.mtgdoctor.nfc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.nfc.runnables.NfcDeckGenerator;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.activities.MTGManagerActivityTools;

@TargetApi(14)
public class NfcDeckTransfer 	extends 
								Activity 
								implements 
								NfcAdapter.CreateNdefMessageCallback, 
								NfcDeckGenerator.NfcDeckGeneratorListener,
								View.OnClickListener{

	private NfcAdapter					mNfcAdapter 		= null;
	private NdefMessage					mDeckConvertedNfc;
	/**
	 * Static so the deck crosses from openNfcTransferActivity to onCreate, and cleared in onPause
	 * when finishing.
	 */
	private static MTGDeck 				mDeckToSend;
	private static Activity 			mLastInstance 		= null;
	private NfcDeckGenerator			mGeneratorRunnable;
	private Handler						mHandler;
	private TextView					mMessageView;
	private View						mCloseBtn;
	private int 						m_lastOrientation;
	/**
	 * Volatile because the generator thread reads it through shouldStop while the UI thread writes
	 * it.
	 */
	private volatile boolean			mBShouldCancel		= false;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	

    	DisplayMetrics metrics = getResources().getDisplayMetrics();
    	// The window is 80% of the screen width, so 1080 pixels give 864.
    	int screenWidth = (int) (metrics.widthPixels * 0.80);
    	
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.nfc_transfer_deck_activity);
        getWindow().setLayout(screenWidth, LayoutParams.WRAP_CONTENT);
        
        if(mDeckToSend == null) {
        	
        	// No Deck to send!? Quit
        	finish();
        }
        else {
        	// If this throws, the adapter stays null and the "not available" path below runs.
        	try {
        		
        		mNfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        	}
        	catch(UnsupportedOperationException e) {
        		
        		e.printStackTrace();
        	}
        	
        	if(mNfcAdapter == null) {
            	
            	//NFC is not supported
            	MTGToastManager.getInstance().displayTextToast("NFC is not Available!", this);
            	finish();
            }
        	else {
        		
        		mHandler = new Handler();
        		
        		mMessageView = (TextView) findViewById(R.id.tv_nfc_deck_message);
        		mCloseBtn = findViewById(R.id.btn_nfc_cancel);
        		
        		mCloseBtn.setOnClickListener(this);
        		
        		mLastInstance = this;
        		
        		m_lastOrientation = mLastInstance.getRequestedOrientation();
        		MTGManagerActivityTools.getInstance().lockOrientation(m_lastOrientation, mLastInstance);
        		// Generation starts only while no message is held.
        		if(mDeckConvertedNfc == null) {
        			
        			mGeneratorRunnable = new NfcDeckGenerator(mDeckToSend, this);
        			new Thread(mGeneratorRunnable).start();
        		}
        		
        		mNfcAdapter.setNdefPushMessageCallback(this, this);
        	}
        }
    }
    
    public static void openNfcTransferActivity(MTGDeck deckToTransfer, Context caller) {
    	
    	mDeckToSend = deckToTransfer;
    	Intent i = new Intent(caller, NfcDeckTransfer.class);
    	caller.startActivity(i);
    }

    
	@Override
	protected void onPause() {
		super.onPause();
		
		mBShouldCancel = true;
		// Any pause ends the transfer, and finish() makes isFinishing true so the cleanup below
		// runs.
		finish();
		
		if(isFinishing()) {
			
			//Clean Up
			mDeckToSend 		= null;
			mDeckConvertedNfc 	= null;
			MTGManagerActivityTools.getInstance().releaseOrientation(m_lastOrientation, mLastInstance);
		}
	}




	@Override
	public NdefMessage createNdefMessage(NfcEvent event) {
		
		// Null until onGenerationCompleted's posted runnable stores the message.
		return mDeckConvertedNfc;
	}




	@Override
	public void onGenerationStarted() {
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {

				mMessageView.setText(R.string.nfc_deck_preparing);
			}
		});
		
	}



	/**
	 * Progress is not shown; only start and completion change the message text.
	 */
	@Override
	public void onGenerationProgress(int current, int total) {
		
		
	}



	@Override
	public void onGenerationCompleted(final NdefMessage nfcDeckMessage) {
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {

				// On null the text stays at "preparing" and no message is offered for push.
				if(nfcDeckMessage == null) {
					
					//Generation failed or was cancelled
					MTGToastManager.getInstance().displayTextToast(getString(R.string.nfc_deck_preparing_error), NfcDeckTransfer.this);
				}
				else {
					
					mMessageView.setText(R.string.nfc_deck_ready);
					mDeckConvertedNfc = nfcDeckMessage;
				}
			}
		});
	}



	@Override
	public boolean shouldStop() {
		
		return mBShouldCancel;
	}

	
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.btn_nfc_cancel) {
			
			//Dismiss this Activity
			mBShouldCancel = true;
			finish();
		}
	}
}
