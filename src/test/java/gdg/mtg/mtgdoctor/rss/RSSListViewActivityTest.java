/*
 * Checks the news list. Each spinner entry is a feed source whose items are listed with title,
 * date and description, and clicking an item opens its link. The source spinner is disabled while
 * a load runs, so awaitLoad idles the main looper until it is enabled again. A local feed server
 * supplies the articles; without one the list stays empty and a toast says so.
 */
package gdg.mtg.mtgdoctor.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.NewsFeedServer;

@RunWith(RobolectricTestRunner.class)
public class RSSListViewActivityTest {

    private static ListView awaitLoad(RSSListViewActivity activity) throws InterruptedException {
        Spinner sources = activity.findViewById(R.id.rss_set_spinner);
        // At least two rounds run, so a load that has not yet disabled the spinner is not mistaken
        // for a finished one; at most 200 rounds of 25 ms, or 5 seconds.
        for (int i = 0; i < 200 && (i < 2 || !sources.isEnabled()); i++) {
            Thread.sleep(25);
            // Idling runs posted main-thread work, such as the delivery of the load's result.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the spinner is still disabled after the 5 seconds.
        assertTrue(sources.isEnabled());
        return activity.findViewById(R.id.rss_list_results);
    }

    private static String text(ListView list, int row, int viewId) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(viewId)).getText().toString();
    }

    @Test
    public void aSourceListsItsItemsAndAnItemOpensItsLink() throws Exception {
        // Two articles with relative links; the first description carries markup and an image tag.
        NewsFeedServer server = new NewsFeedServer(Arrays.asList(
                new NewsFeedServer.Article("Drafting Innistrad", "/articles/drafting-innistrad",
                        "Tue, 15 Dec 2026", "Flashback <b>matters</b>.<img src=\"x.png\">"),
                new NewsFeedServer.Article("Bolt the Bird", "/articles/bolt-the-bird", "Mon, 14 Dec 2026",
                        "Removal first.")));
        ActivityController<RSSListViewActivity> controller = Robolectric.buildActivity(RSSListViewActivity.class).setup();
        try {
            RSSListViewActivity activity = controller.get();
            ListView items = awaitLoad(activity);
            assertEquals(2, items.getAdapter().getCount());
            assertEquals("Drafting Innistrad", text(items, 0, R.id.rss_item_title));
            assertEquals("Date: Tue, 15 Dec 2026", text(items, 0, R.id.rss_item_date));
            // Clicking row 1 opens its relative link resolved against the host of the source in
            // use, through ACTION_VIEW.
            items.performItemClick(null, 1, 0);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://magic.wizards.com/articles/bolt-the-bird", browser.getDataString());

            ((Spinner) activity.findViewById(R.id.rss_set_spinner)).setSelection(1);
            items = awaitLoad(activity);
            assertEquals(2, items.getAdapter().getCount());
            // Tags and the image are stripped from the description.
            assertEquals("Flashback matters.", text(items, 0, R.id.rss_item_description));
            items.performItemClick(null, 0, 0);
            assertEquals("http://www.tcgplayer.com/articles/drafting-innistrad",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            // The server is stopped and the activity finished and paused even when an assertion
            // fails, so no load runs into the next test.
            server.stop();
            controller.get().finish();
            controller.pause();
        }
    }

    @Test
    public void anUnreachableSourceLeavesTheListEmptyAndSaysSo() throws Exception {
        // No server is started, so the source can't be reached.
        ActivityController<RSSListViewActivity> controller = Robolectric.buildActivity(RSSListViewActivity.class).setup();
        try {
            ListView items = awaitLoad(controller.get());
            assertEquals(0, items.getAdapter().getCount());
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
            // Only the start of the message is checked.
            assertTrue(toast.getText().toString().startsWith("No Feeds were retreived."));
        } finally {
            controller.get().finish();
            controller.pause();
        }
    }
}
