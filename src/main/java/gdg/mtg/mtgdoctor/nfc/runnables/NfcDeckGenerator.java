/*
 * Builds an NdefMessage from an MTGDeck on whatever thread runs it. Every record is an
 * external-type record with type "gdg.mtg.mtgdoctor:externalType" and an empty id. The records
 * hold the deck name, one "count multiverseID" line per main-deck card, an empty separator and one
 * line per sideboard card, the layout NfcDeckReceiver parses. The listener is held weakly and is
 * asked after each card whether to stop. A vanished listener counts as a request to stop.
 * Completion is reported with the message, or with null on cancel or a null deck.
 */
package gdg.mtg.mtgdoctor.nfc.runnables;

import android.annotation.TargetApi;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.lang.ref.WeakReference;
import java.util.Map;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;

public class NfcDeckGenerator 				implements 
											Runnable  {

	//Constants
	public static final String DOMAIN= "gdg.mtg.mtgdoctor";
	public static final String TYPE = "externalType";
	
	//Members
	private MTGDeck 								mDeckToConvert;
	/**
	 * Weak, so the generator does not keep its listener alive; once it is collected, notifications
	 * are dropped.
	 */
	private WeakReference<NfcDeckGeneratorListener> mListener;
	
	
	public NfcDeckGenerator(MTGDeck deckToConvert, NfcDeckGeneratorListener listener) {
		
		mDeckToConvert 	= deckToConvert;
		mListener 		= new WeakReference<NfcDeckGeneratorListener>(listener);
	}	
	
	
	
	public interface NfcDeckGeneratorListener {
		
		public void onGenerationStarted();
		
		
		public void onGenerationProgress(int current, int total);
		
		
		public void onGenerationCompleted(NdefMessage nfcDeckMessage);
		
		
		public boolean shouldStop();
	}
	
	
	@Override
	@TargetApi(9)
	public void run() {
		
		if(mDeckToConvert != null) {
			
			int 						recordCount = 0;
			byte[]						payload;
			NdefRecord					deckNameRecord;
			String						deckName;
			Map<MTGCard,Integer> 		deck;
			Map<MTGCard,Integer>		sideboard;
			int							totalRecords;
			NdefRecord[]				outRecords;
		    NdefMessage					outDeckMessage;
			
			notifyStarted();
				
			deckName 			= mDeckToConvert.getName();
	        // Encoded with the platform default charset.
	        payload				= deckName.getBytes();
	        byte[] domainType	= (NfcDeckGenerator.DOMAIN+":"+NfcDeckGenerator.TYPE).getBytes();
	        deckNameRecord 		= new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
	        									 domainType,
	                                             new byte[0],
	                                             payload);
	        

	        deck 				= mDeckToConvert.getDeck();
	        sideboard			= mDeckToConvert.getSideBoard();
	        // Plus two for the name record and the empty separator, so 3 main cards and 1
	        // sideboard card give 6 records.
	        totalRecords 		= deck.keySet().size() + sideboard.keySet().size() + 2;
	        outRecords	 		= new NdefRecord[totalRecords];
	        recordCount 		= 0;
	        
	        outRecords[0] = deckNameRecord;
	        ++recordCount;
	        for(MTGCard currCard : deck.keySet()) {
	        	
	        	// Four copies of multiverse id 12345 become the payload "4 12345".
	        	payload = (deck.get(currCard)+" "+currCard.getMultiverseID()).getBytes();
	        	outRecords[recordCount] = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
														 domainType,
														 new byte[0],
														 payload);
	        	++recordCount;
	        	
	        	// When cancelled, completion is reported with null and no message is built.
	        	if(shouldCancel()) {
	        		
	        		notifyCompleted(null);
	        		return;
	        	}
	        }// End loop(Map)
	        
	        
	        //Separator Empty Line
        	payload = "".getBytes();
        	outRecords[recordCount] = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
													 domainType,
													 new byte[0],
													 payload);
        	++recordCount;
        	
	        for(MTGCard currCard : sideboard.keySet()) {
	        	
	        	payload = (sideboard.get(currCard)+" "+currCard.getMultiverseID()).getBytes();
	        	outRecords[recordCount] = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
														 domainType,
														 new byte[0],
														 payload);
	        	++recordCount;
	        	
	        	if(shouldCancel()) {
	        		
	        		notifyCompleted(null);
	        		return;
	        	}
	        }// End loop(Map)
	        
	        outDeckMessage 	= new NdefMessage(outRecords);
	        
	        notifyCompleted(outDeckMessage);
		}//End if(deckToConvert is not null)
		else {
			
			//No deck to convert
			notifyCompleted(null);
		}
	}

	
	private void notifyStarted() {
		
		NfcDeckGeneratorListener listener = getListener();
		if(listener != null) {
			
			listener.onGenerationStarted();
		}
	}

	
	private boolean shouldCancel() {
		
		NfcDeckGeneratorListener listener = getListener();
		// A null listener means stop, so work ends once the listener is gone.
		return (listener == null)?true:listener.shouldStop();
	}
	
	
	private void notifyCompleted(NdefMessage nfcDeckMessage) {
		
		NfcDeckGeneratorListener listener = getListener();
		if(listener != null) {
			
			listener.onGenerationCompleted(nfcDeckMessage);
		}
	}
	
	
	private NfcDeckGeneratorListener getListener() {
		
		return (mListener == null)?null:mListener.get();
	}
}
