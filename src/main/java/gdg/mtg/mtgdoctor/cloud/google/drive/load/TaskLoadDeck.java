/*
 * Imports a deck text file from Google Drive into the local deck database on a worker thread.
 * doInBackground opens the file contents and metadata with blocking await calls, then hands the
 * stream to loadDeckHelper. That helper parses the stream through MTGODeckFileManager into
 * main-deck and sideboard counts, resolves each entry to an MTGCard in the local card database,
 * and stores the deck. Once the contents are open, they are discarded on every path, and the
 * weakly held listener hears onLoadStart before the work and onLoadFinished with the outcome after
 * it.
 */
package gdg.mtg.mtgdoctor.cloud.google.drive.load;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;

import gdg.mtg.mtgdoctor.mtgo.MTGOCardInfo;
import gdg.mtg.mtgdoctor.mtgo.MTGODeckFileManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

import org.acra.ErrorReporter;

public class TaskLoadDeck extends AsyncTask<DriveFile, Void, Boolean> {
    
    private GoogleApiClient mClient;
    private Context mContext;
    private WeakReference<LoadDeckListener> mListener;
    
    public interface LoadDeckListener {
        void onLoadStart();
        
        void onLoadFinished(boolean bSuccess);
    }
    
    public TaskLoadDeck(Context context, GoogleApiClient client, LoadDeckListener lis) {
        
        mClient = client;
        // Only the application context is kept, so the task does not hold on to the calling
        // activity while it runs.
        mContext = context.getApplicationContext();
        mListener = new WeakReference<LoadDeckListener>(lis);
    }
    
    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            LoadDeckListener lis = mListener.get();
            if (lis != null) {
                lis.onLoadStart();
            }
        }
    }
    
    @Override
    protected Boolean doInBackground(DriveFile... params) {
        
        DriveFile file = params[0];
        
        boolean bSuccessStatus = false;
        // await() blocks this worker thread until Drive opens the contents read-only; a failed
        // status returns false with nothing to discard.
        DriveApi.DriveContentsResult driveContentsResult = file.open(mClient, DriveFile.MODE_READ_ONLY, null)
                .await();
        
        com.google.android.gms.common.api.Status tempStatus = driveContentsResult.getStatus();
        if (!tempStatus.isSuccess()) {
            return bSuccessStatus;
        }
        
        DriveResource.MetadataResult fileMetaDataResult = file.getMetadata(mClient).await();
        // A metadata failure must discard the contents that are already open before returning
        // false.
        if (!fileMetaDataResult.getStatus().isSuccess()) {
            driveContentsResult.getDriveContents().discard(mClient);
            return false;
        }

        DriveContents driveContents = driveContentsResult.getDriveContents();
        InputStream InStream = driveContents.getInputStream();
        
        Metadata fileInfo = fileMetaDataResult.getMetadata();
        String deckName = fileInfo.getTitle();
        // The Drive title serves as both the deck name and the file name handed to the parser.
        String filename = fileInfo.getTitle();
        
        try {
            loadDeckHelper(deckName, filename, InStream);
        }
        finally {
            driveContents.discard(mClient);
        }
        
        // True once the helper returns, whether or not any card was found or a deck was saved.
        bSuccessStatus = true;
        return bSuccessStatus;
    }

    @Override
    protected void onPostExecute(Boolean bResult) {
        if (mListener != null) {
            LoadDeckListener lis = mListener.get();
            if (lis != null) {
                lis.onLoadFinished(bResult.booleanValue());
            }
        }
    }
    
    public Context getApplicationContext() {
        return mContext;
    }
    
    /**
     * Helper to handle loading the deck in another thread
     */
    private void loadDeckHelper(String deckName, String filename, InputStream inputStream) {
        // The local card database resolves names to cards and the deck database stores the result;
        // both are closed at the end.
        MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(getApplicationContext());
        localHelper.tryDBOpen(); // Ask for a db open

        MTGDatabaseHelper helper = new MTGDatabaseHelper(getApplicationContext());

        HashMap<MTGOCardInfo, Integer> cardsOut = new HashMap<MTGOCardInfo, Integer>();
        HashMap<MTGOCardInfo, Integer> sideBoardOut = new HashMap<MTGOCardInfo, Integer>();

        MTGDeck tempDeck = new MTGDeck(deckName, "Long Click HERE to Rename and Add Description");
        // Fills cardsOut and sideBoardOut with card entries mapped to their copy counts.
        MTGODeckFileManager.getInstance().loadDeckInputStream(inputStream, filename, tempDeck, cardsOut, sideBoardOut);

        boolean deckAvailable = false;
        // Only a non-empty main deck leads to a save; a file with only sideboard entries is parsed
        // but never stored.
        if (cardsOut.keySet().size() > 0) {
            deckAvailable = true;
        }

        // Add the cards to the deck and create the sideboard
        for (MTGOCardInfo cardInfo : cardsOut.keySet()) {
            // A lookup that throws is recorded against the card id and skipped, and a null card is
            // skipped too, so the deck keeps only cards found locally.
            try {
                MTGCard card = fetchCardFromStorage(localHelper, cardInfo);

                if (card != null) {
                    tempDeck.addCopiesToDeck(card, cardsOut.get(cardInfo));
                }
            }
            catch (Exception e) {
                ErrorReporter.getInstance().putCustomData("CardId:", cardInfo.getCardID());
            }
        }
        for (MTGOCardInfo cardInfo : sideBoardOut.keySet()) {
            try {
                MTGCard card = fetchCardFromStorage(localHelper, cardInfo);

                if (card != null) {
                    tempDeck.addCopiesToSideboard(card, sideBoardOut.get(cardInfo));
                }
            }
            catch (Exception e) {
                ErrorReporter.getInstance().putCustomData("CardId:", cardInfo.getCardID());
            }
        }

        // When a deck of that name already exists, the locale's date-time text is appended once,
        // so an existing "Burn" gives "Burn", a space and the current timestamp; the new name is
        // not checked again.
        if (deckAvailable) {
            // If we already have this deck change it to something else
            if (helper.isDeckByThisNameInDBAlready(tempDeck.getName())) {
                // append time and date to the name
                String timeStamp = SimpleDateFormat.getDateTimeInstance().format(new Date());

                // MAKE ANOTHER NAME
                tempDeck.setName(tempDeck.getName() + " " + timeStamp);
            }

            // The deck row is inserted before its card rows are upserted, and the deck count held
            // by MTGDeckManager goes up by one for each saved deck.
            helper.insertDeck(tempDeck);
            helper.upsertDeckCards(tempDeck);
            long deckCount = MTGDeckManager.getInstance().getDeckCount();
            MTGDeckManager.getInstance().setDeckCount(++deckCount);
        }

        localHelper.close();

        if (helper != null) {
            helper.close();
        }

    }
    
    /**
     * Helper function to figure out the MTGCard from a MTGOCard format
     */
    private MTGCard fetchCardFromStorage(MTGLocalDatabaseHelper localHelper, MTGOCardInfo cardInfo) {
        MTGCard card = null;
        
        ArrayList<MTGCard> cardsFound = new ArrayList<MTGCard>();
        
        System.out.println(cardInfo);

        String cardName = cardInfo.getCardName();
        String cardSet = cardInfo.getCardShortSet();

        // With a set code the search is narrowed to name and set; a null or empty set searches by
        // name alone, and the first of several matches is used.
        if (cardSet != null && cardSet.length() > 0) {
            localHelper.getCardsByNameAndSet(new String[] { cardName, cardSet }, cardsFound);
        }
        else {
            localHelper.getCardsByName(new String[] { cardName }, cardsFound);
        }

        try {
            // No match leaves the card null and reports it silently
            card = cardsFound.get(0);
        }
        catch (Exception e) {
            ErrorReporter.getInstance().putCustomData("CardName:", cardName);
            ErrorReporter.getInstance().handleSilentException(e);
        }

        return card;
    }
}
