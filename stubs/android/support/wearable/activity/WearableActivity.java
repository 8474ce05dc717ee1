// Stand-in for the Wear support library (android.support.wearable), written for this project.
package android.support.wearable.activity;

import android.app.Activity;

/**
 * A watch screen. On a watch, ambient mode keeps it shown in a low-power form when the watch
 * dims; this machine has no such mode, so asking for it changes nothing.
 */
public class WearableActivity extends Activity {

    public final void setAmbientEnabled() {
    }
}
