package gdg.mtg.mtgdoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PieChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Shared by the analysis tests: a deck made from the card database, the chart on a screen, waiting on worker threads. */
public final class AnalysisTestSupport {
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS =
            new HashMap<Activity, ActivityController<? extends Activity>>();

    /** Builds a deck from "copies x multiverse id" entries, e.g. "4x191902", and makes it the active deck. */
    public static MTGDeck activeDeck(String... entries) {
        MTGLocalDatabaseHelper db = new MTGLocalDatabaseHelper(RuntimeEnvironment.getApplication());
        db.tryDBOpen();
        MTGDeck deck = new MTGDeck("Analysis test deck", "");
        for (String entry : entries) {
            String[] parts = entry.split("x");
            List<MTGCard> cards = new ArrayList<MTGCard>();
            db.getCardsByMultiverseID(new String[] { parts[1] }, cards);
            deck.addCopiesToDeck(cards.get(0), Integer.parseInt(parts[0]));
        }
        db.close();
        MTGDeckManager.getInstance().setActiveDeck(deck);
        return deck;
    }

    /** Clicks a button of the diagnosis screen and starts the screen it asks for, as Android would. */
    public static Activity open(int buttonId, Class<? extends Activity> expected) {
        return open(buttonId, expected, true);
    }

    public static Activity open(int buttonId, Class<? extends Activity> expected, boolean shown) {
        DeckDiagnosisActivity diagnosis = Robolectric.buildActivity(DeckDiagnosisActivity.class, new Intent()).setup().get();
        return follow(diagnosis, buttonId, expected, shown);
    }

    public static Activity follow(Activity from, int viewId, Class<? extends Activity> expected) {
        return follow(from, viewId, expected, true);
    }

    /**
     * Starts the screen {@code from} asked for (after a click on {@code viewId}, if not 0). A screen of card images
     * is not put on a window ({@code shown} false): its images resize themselves on every frame.
     */
    public static Activity follow(Activity from, int viewId, Class<? extends Activity> expected, boolean shown) {
        if (viewId != 0)
            from.findViewById(viewId).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(expected, started).create().start().resume();
        if (shown)
            controller.visible();
        Activity next = controller.get();
        CONTROLLERS.put(next, controller);
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** Finishes a screen and pauses it, as leaving it would; screens that keep results in static fields drop them then. */
    public static void close(Activity activity) {
        activity.finish();
        CONTROLLERS.get(activity).pause();
    }

    public static GraphicalView chart(Activity activity, int hostId) {
        return (GraphicalView) ((ViewGroup) activity.findViewById(hostId)).getChildAt(0);
    }

    /**
     * What the chart was given: "category=value" per pie slice, sorted (slices follow the deck's card order), or
     * "index=value" per bar above 0. Values are cut to whole numbers.
     */
    public static String series(Activity screen) throws Exception {
        Object chart = field(GraphicalView.class, "mChart").get(chart(screen, R.id.chart));
        List<String> out = new ArrayList<String>();
        if (chart instanceof PieChart) {
            CategorySeries pie = (CategorySeries) field(PieChart.class, "mSeries").get(chart);
            for (int i = 0; i < pie.getItemCount(); i++)
                out.add(pie.getCategory(i) + "=" + (int) pie.getValue(i));
            Collections.sort(out);
        } else {
            XYSeries bars = ((XYMultipleSeriesDataset) field(XYChart.class, "mDataset").get(chart)).getSeriesAt(0);
            for (int i = 0; i < bars.getItemCount(); i++)
                if (bars.getY(i) > 0)
                    out.add(i + "=" + (int) bars.getY(i));
        }
        return String.join(" ", out);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Touches the chart where point (or slice) {@code point} of series {@code series} is drawn; null if it is nowhere. */
    public static SeriesSelection touch(GraphicalView chart, int series, int point) {
        for (int y = 0; y < chart.getHeight(); y += 4) {
            for (int x = 0; x < chart.getWidth(); x += 4) {
                long now = SystemClock.uptimeMillis();
                chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0));
                SeriesSelection found = chart.getCurrentSeriesAndPoint();
                if (found != null && found.getSeriesIndex() == series && found.getPointIndex() == point)
                    return found;
            }
        }
        return null;
    }

    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
