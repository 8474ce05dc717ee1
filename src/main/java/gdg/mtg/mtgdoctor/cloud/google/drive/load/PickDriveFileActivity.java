/*
 * Lets the user pick a plain-text deck file from Google Drive, imports it, then closes itself.
 * Once the base class reports the API client connected, onConnected launches the Drive file
 * picker, and the picked file's id from onActivityResult starts a TaskLoadDeck with this activity
 * as listener. mOpening is set by onLoadStart and cleared by onLoadFinished, so a reconnect during
 * a load does not open the picker again. The progress dialog is built in onCreate and shown
 * through a Handler once loading starts.
 */
package gdg.mtg.mtgdoctor.cloud.google.drive.load;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.cloud.google.drive.ABaseDriveActivity;

import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.fragments.ProgressDialogFragment;

/**
 * This activity just selects the deck and then sends the user back to the application when the load
 * is finished
 * 
 */
public class PickDriveFileActivity extends ABaseDriveActivity implements TaskLoadDeck.LoadDeckListener {
    private static final int REQUEST_FILE_OPEN = 2;

    private boolean mOpening = false;
    
    // Loading Stuff
    private FragmentManager mFragmentManager;
    private Handler mHandler;
    private ProgressDialogFragment m_progessFrag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        m_progessFrag = ProgressDialogFragment.newInstance(R.string.drive_opening_file);
        
        mFragmentManager = getSupportFragmentManager();
        
        mHandler = new Handler();
        
        mOpening = false;
    }

    @Override
    public void onConnected(Bundle connectionHint) {        
        super.onConnected(connectionHint);

        if (!mOpening) {
            // The picker offers only text/plain files and returns its choice to onActivityResult
            // under REQUEST_FILE_OPEN.
            IntentSender intentSender = Drive.DriveApi.newOpenFileActivityBuilder()
                    .setMimeType(new String[] { "text/plain" })
                    .build(getGoogleApiClient());
            try {
                startIntentSenderForResult(
                        intentSender, REQUEST_FILE_OPEN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.w("GoogleDrive", "Unable to send intent", e);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_FILE_OPEN:
            // Any result other than OK, including the user backing out of the picker, shows an
            // error toast and closes the activity; other request codes only reach the superclass.
            if (resultCode == RESULT_OK) {
                DriveId driveId = (DriveId) data.getParcelableExtra(
                        "response_drive_id");
                
                DriveFile file = driveId.asDriveFile();
                // The activity serves both as the context, which the task swaps for the
                // application context, and as the load listener.
                TaskLoadDeck task = new TaskLoadDeck(this, getGoogleApiClient(), this);
                task.execute(file);
            }
            else {
                MTGToastManager.getInstance().displayTextToast(getString(R.string.drive_error_failed_file_open), this);
                finish();
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadStart() {
        mOpening = true;
        
        // onLoadStart runs from the task's onPreExecute inside execute(), which is still inside
        // onActivityResult; posting defers the dialog's fragment transaction until that callback
        // has returned.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                ProgressDialogFragment.startProgress(m_progessFrag, mFragmentManager);
            }
        });
        
    }

    @Override
    public void onLoadFinished(boolean bSuccess) {
        
        if (!bSuccess) {
            MTGToastManager.getInstance().displayTextToast(getString(R.string.drive_error_failed_file_open), this);
        }
        
        mOpening = false;
        
        // return the user back to the original page
        finish();
    }
}
