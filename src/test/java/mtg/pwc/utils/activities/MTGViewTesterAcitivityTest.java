/*
 * Checks the view tester's pinch zoom by feeding it hand-built two-finger touch events and then
 * reading its private tempRatio field by reflection.
 */
package mtg.pwc.utils.activities;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTGViewTesterAcitivityTest {

    /** One event of a two-finger gesture along y = 200, the fingers at x1 and x2 (one finger when x2 is negative). */
    private static MotionEvent touch(int action, float x1, float x2) {
        // A negative x2 means one finger, as for the opening ACTION_DOWN.
        int fingers = x2 < 0 ? 1 : 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so each finger keeps the same id through the gesture.
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x1 : x2;
            at[i].y = 200;
        }
        // Times are 0 and both precisions 1; only the action, pointers and coordinates vary
        // between events.
        return MotionEvent.obtain(0, 0, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void spreadingTwoFingersZoomsIn() throws Exception {
        MTGViewTesterAcitivity tester = Robolectric.buildActivity(MTGViewTesterAcitivity.class).setup().get();
        tester.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, -1));
        // The second finger lands as ACTION_POINTER_DOWN with pointer index 1 shifted into the
        // action.
        tester.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
        tester.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 280));
        tester.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 310));
        // The fingers are 200 apart at the second down, 240 after the first move and 300 after the
        // second; the expected 1.25 is 300 / 240, while 240 / 200 would give 1.2.
        Field zoom = MTGViewTesterAcitivity.class.getDeclaredField("tempRatio");
        zoom.setAccessible(true);
        assertEquals(1.25, zoom.getDouble(tester), 0.001);
    }
}
