/*
 * Saves the active deck to a new Google Drive file in three steps. Once the client connects, the
 * activity requests empty Drive contents. The result callback then opens Drive's file-creation
 * screen with a plain-text type. When the user confirms, the returned file id goes to a background
 * TaskSaveDeck, whose start and completion callbacks show progress and then close the activity.
 * The mSaving flag stops a later reconnection from starting a second creation flow once writing
 * has begun.
 */
package gdg.mtg.mtgdoctor.cloud.google.drive.save;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.cloud.google.drive.ABaseDriveActivity;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

public class SaveDeckActivity extends ABaseDriveActivity implements ResultCallback<DriveApi.DriveContentsResult>,
        TaskSaveDeck.SaveFileListener {

    /**
     * Identifies the creation screen's result in onActivityResult; any other request code is
     * passed to the base class.
     */
    private static final int REQUEST_CODE_CREATOR = 2;

    private ProgressDialogFragment m_progessFrag;
    private FragmentManager mFragmentManager;
    private Handler mHandler;
    /**
     * Set true only by onSaveStart and never cleared here; it gates onConnected so a reconnect
     * during the write does not request new contents.
     */
    private boolean mSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_progessFrag = ProgressDialogFragment.newInstance(R.string.drive_saving_file);
        mFragmentManager = this.getSupportFragmentManager();
        mHandler = new Handler();
        mSaving = false;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        if (!mSaving) {
            Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == REQUEST_CODE_CREATOR) {
            if (resultCode == RESULT_OK) {
                // The creation screen returns the chosen file's DriveId under this extra; the deck
                // is written afterwards into that file, not into the initial contents.
                DriveId driveId = (DriveId) data.getParcelableExtra(
                        "response_drive_id");
                DriveFile driveFile = driveId.asDriveFile();
                Log.d("GoogleDrive", "File Created with Id: driveId");

                // The deck is read from the shared manager at confirmation time, so whichever deck
                // is active then is the one saved.
                MTGDeck deck = MTGDeckManager.getInstance().getActiveDeck();
                TaskSaveDeck saveDeck = new TaskSaveDeck(deck, getGoogleApiClient(), this);
                saveDeck.execute(driveFile);
            } else {
                // Canceled save
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResult(DriveApi.DriveContentsResult driveContentsResult) {
        // Begin the File Creation of the Deck
        DriveContents driveContents = driveContentsResult.getDriveContents();

        // Set the metadata for the new file to create
        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                .setMimeType("text/plain")
                .build();

        IntentSender intentSender = Drive.DriveApi.newCreateFileActivityBuilder()
                .setInitialMetadata(metadataChangeSet)
                .setInitialDriveContents(driveContents)
                .build(getGoogleApiClient());

        try {
            // The outcome arrives later in onActivityResult under REQUEST_CODE_CREATOR; if the
            // intent cannot be sent, only a warning is logged and the activity stays open.
            startIntentSenderForResult(intentSender, REQUEST_CODE_CREATOR, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.w("GoogleDrive", "Unable to send intent", e);
        }
    }

    @Override
    public void onSaveStart() {
        mSaving = true;
        // Posted to the handler created in onCreate, so the dialog is shown on that thread after
        // the current callback returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialogFragment.startProgress(m_progessFrag, mFragmentManager);
            }
        });
    }

    @Override
    public void onSaveCompleted(boolean success) {
        // A toast is shown only on failure, but the activity finishes either way, so a failed save
        // is not retried from here.
        if (!success) {
            MTGToastManager.getInstance().displayTextToast(getString(R.string.drive_error_failed_file_save), this);
        }
        finish();
    }
}
