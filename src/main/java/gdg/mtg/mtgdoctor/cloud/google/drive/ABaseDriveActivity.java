/*
 * Keeps a Google Drive client with file scope connected while the screen is in front, for
 * subclasses to reach through getGoogleApiClient. The client is built on the first resume,
 * connected on every resume and disconnected in onPause. When a connection fails and has a
 * resolution, the user is sent to the resolution screen, and a RESULT_OK result from it connects
 * again. Without a resolution, or if that screen can't be started, the screen closes.
 */
package gdg.mtg.mtgdoctor.cloud.google.drive;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

/**
 * Base of the Drive screens: connects a Drive client while the screen is in front and disconnects
 * it when paused. Subclasses start their work in onConnected. A failed connection is resolved by
 * the user when it can be; otherwise the screen closes.
 */
public abstract class ABaseDriveActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code of the connection resolution screen.
     */
    protected static final int REQUEST_CODE_RESOLUTION = 1;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onResume() {
        super.onResume();
        // The client is built once, so later resumes connect the same client again rather than
        // building a new one.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user cancelling, leaves the client unconnected and the
        // screen open.
        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("GoogleDrive", "Drive client connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("GoogleDrive", "Drive client suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // With no resolution the user has nothing to fix, so the screen closes.
        if (!result.hasResolution()) {
            finish();
            return;
        }
        try {
            startIntentSenderForResult(result.getResolution().getIntentSender(), REQUEST_CODE_RESOLUTION, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e("GoogleDrive", "Unable to resolve the connection", e);
            finish();
        }
    }

    /**
     * Null until the first onResume.
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
}
