/*
 * Relays a Drive contents result to a listener that is held only through a weak reference, so this
 * callback does not keep the listener reachable; if the listener has already been collected, the
 * result is dropped without notice.
 */
package gdg.mtg.mtgdoctor.cloud.google.drive.save;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

import java.lang.ref.WeakReference;

/**
 * Forwards the drive contents result to a weakly referenced listener.
 */
public class DriveFileCreateResultCallback implements ResultCallback<DriveApi.DriveContentsResult> {
    private final WeakReference<ResultListener> mListener;

    /**
     * The listener inside an weak container
     *
     * @param listener
     */
    public DriveFileCreateResultCallback(final ResultListener listener) {
        mListener = new WeakReference<ResultListener>(listener);
    }

    @Override
    public void onResult(DriveApi.DriveContentsResult driveContentsResult) {
        // The referent is read once into a local, so the null check and the call use the same
        // object even if it is collected in between.
        ResultListener listener = mListener.get();
        if (listener != null) {
            listener.onResult(driveContentsResult);
        }
    }

    public static interface ResultListener {
        public void onResult(DriveApi.DriveContentsResult driveContentResult);
    }

}
