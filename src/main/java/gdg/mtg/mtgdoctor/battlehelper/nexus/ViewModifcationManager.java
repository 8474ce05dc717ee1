/*
 * Rotates a view to a given angle through a lazily created singleton; nothing happens for a null
 * view or on platform versions older than Honeycomb, which lack View.setRotation.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus;

import android.os.Build;
import android.view.View;

public class ViewModifcationManager {

    private ViewModifcationManager() {

    }

    public static ViewModifcationManager getInstance() {
        return Holder.INSTANCE;
    }

    public void rotateView(View viewToRotate, float rotation) {
        if(viewToRotate != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                viewToRotate.setRotation(rotation);
            }
        }
    }

    private static class Holder {
        private static final ViewModifcationManager INSTANCE = new ViewModifcationManager();
    }
}
