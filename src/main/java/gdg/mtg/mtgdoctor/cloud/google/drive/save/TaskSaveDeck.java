/*
 * Writes a deck into an existing Drive file off the main thread and reports the outcome to a
 * weakly held listener. onPreExecute announces the start. doInBackground then blocks on each Drive
 * call in turn: open for writing, read metadata, write the deck, commit. onPostExecute passes the
 * combined success flag back.
 */
package gdg.mtg.mtgdoctor.cloud.google.drive.save;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;

import gdg.mtg.mtgdoctor.mtgo.MTGODeckFileManager;

import java.io.OutputStream;
import java.lang.ref.WeakReference;

import mtg.pwc.utils.MTGDeck;

/**
 * Task to be done in the background.
 *
 */
public class TaskSaveDeck extends AsyncTask<DriveFile, Void, Boolean> {

    /**
     * Weak, so a running task does not keep a finished or destroyed listener alive; a cleared
     * reference simply skips the callback.
     */
    private final WeakReference<SaveFileListener> mListener;

    private GoogleApiClient mClient;
    private MTGDeck mDeck;
    private DriveFile mFileToWrite;

    /**
     * Task that saves the deck into the given file
     *
     * @param deckToSave
     * @param client
     * @param listener
     */
    public TaskSaveDeck(MTGDeck deckToSave, GoogleApiClient client, SaveFileListener listener) {
        mListener = new WeakReference<SaveFileListener>(listener);
        mClient = client;
        mDeck = deckToSave;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (null != mListener) {
            SaveFileListener listener = mListener.get();
            if (null != listener) {
                listener.onSaveStart();
            }
        }
    }

    @Override
    protected Boolean doInBackground(DriveFile... files) {
        // Only the first file given to execute is used, so the task must be started with at least
        // one file.
        mFileToWrite = files[0];

        // Each await here blocks until Drive answers, so this work must stay on the background
        // thread.
        DriveApi.DriveContentsResult fileReultContents = mFileToWrite.open(mClient,
                DriveFile.MODE_WRITE_ONLY, null).await();
        
        // Stays false unless the open and the metadata request both succeed and the write and the
        // commit both report success.
        Boolean didSaveWork = false;

        fileReultContents.getStatus();
        if (fileReultContents.getStatus().isSuccess()) {
            DriveResource.MetadataResult metadataResult =
                    mFileToWrite.getMetadata(mClient).await();

            fileReultContents.getStatus();
            if (metadataResult.getStatus().isSuccess()) {

                DriveContents content = fileReultContents.getDriveContents();
                OutputStream outputStream = content.getOutputStream();

                Metadata editMetadata = metadataResult.getMetadata();

                // The file's current title is passed to the deck writer together with the output
                // stream.
                String fileTitleFound = editMetadata.getTitle();

                boolean written = MTGODeckFileManager.getInstance().writeDeckToSDCard(
                        mDeck, fileTitleFound, outputStream);

                // Commit the deck created
                com.google.android.gms.common.api.Status status =
                        content.commit(mClient, null).await();
                // Only a written deck and a successful commit count as a saved deck.
                didSaveWork = written && status.isSuccess();
            }
        }

        return didSaveWork;
    }

    @Override
    protected void onPostExecute(Boolean writeSuccessful) {
        super.onPostExecute(writeSuccessful);

        if (null != mListener) {
            SaveFileListener listener = mListener.get();
            if (null != listener) {
                listener.onSaveCompleted(writeSuccessful);
            }
        }
    }

    public static interface SaveFileListener {
        public void onSaveStart();

        public void onSaveCompleted(boolean success);
    }

}
