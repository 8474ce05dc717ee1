/*
 * Tests the criteria search screen and its camera scan against the local card services server. The
 * server is started once for the class in startServices, which also points the scan service URL at
 * that server; stopServices resets the URL. The pick helper drives the check-list picker that a
 * criteria button opens and delivers its result back. The results helper runs the search and
 * builds the results screen. The scan helper registers a fake camera activity, writes the given
 * image where the camera would, and returns a capture result. Native graphics let the scan read
 * the written JPEG.
 */
package gdg.mtg.mtgdoctor.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.cardscan.tutorcards.TutorCardsTask;
import gdg.mtg.mtgdoctor.search.acitivty.ActivitySetSelect;
import mtg.pwc.utils.MTGCardSearchInfo;
import standin.CardServicesServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardSearchFragmentActivityTest {

    /**
     * Held statically because this class starts the server in BeforeClass instead of through the
     * rule.
     */
    private static CardServicesServer server;

    @BeforeClass
    public static void startServices() throws Exception {
        // start also sets the XML parser factory system property, which stop clears again.
        server = CardServices.start();
        // The scan task reads this static URL, so it is aimed at the local server for these tests
        // and reassigned in stopServices.
        TutorCardsTask.sServiceUrl = "http://127.0.0.1/v1/";
    }

    @AfterClass
    public static void stopServices() {
        TutorCardsTask.sServiceUrl = "https://api.tutor.cards/v1/";
        CardServices.stop(server);
    }

    /** Picks names in the check-list screen a criteria button opens, and hands its answer back. */
    private static void pick(Activity search, int button, boolean tickBox, String... names) {
        search.findViewById(button).performClick();
        // The picker is started for a result, so its intent is taken from the for-result queue and
        // not from the plain started list.
        Intent request = shadowOf(search).getNextStartedActivityForResult().intent;
        ActivitySetSelect picker = Robolectric.buildActivity(ActivitySetSelect.class, request).setup().get();
        ((CheckBox) picker.findViewById(R.id.search_cbx_listitem_checkbox)).setChecked(tickBox);
        ListView list = picker.findViewById(R.id.search_checkbox_list);
        for (String name : names) {
            // Each row is found by the name's index in the Sets_To_Show extra the screen sent to
            // the picker, so that array's order must match the list's.
            list.performItemClick(null, Arrays.asList(request.getStringArrayExtra("Sets_To_Show")).indexOf(name), 0);
        }
        picker.findViewById(R.id.search_selection_done_btn).performClick();
        // The picker's result code and intent are delivered to the search screen as an activity
        // result for the original request.
        shadowOf(search).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void criteriaSearchListsTheMatchingCardsAndOpensOne() throws Exception {
        CardSearchFragmentActivity search = Robolectric.buildActivity(CardSearchFragmentActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.sca_quick_search_card_edit)).setText("Angel");
        pick(search, R.id.btn_narrow_by_color, false, "White");
        pick(search, R.id.btn_narrow_by_set, false, "Magic 2010");
        ListView list = results(search);
        // With the name Angel, the colour White and the set Magic 2010, the search returns exactly
        // two cards, in the order checked below.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Baneslayer Angel", ((MTGCardSearchInfo) list.getAdapter().getItem(0)).getCardName());
        assertEquals("Serra Angel", ((MTGCardSearchInfo) list.getAdapter().getItem(1)).getCardName());

        list.performItemClick(null, 0, 0);
        // The list's context is the results activity, whose started intents hold the card view.
        Intent cardIntent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(CardSearchAddViewActivity_v2.class.getName(), cardIntent.getComponent().getClassName());
        final CardSearchAddViewActivity_v2 card = Robolectric.buildActivity(CardSearchAddViewActivity_v2.class, cardIntent).setup().get();
        CardServices.waitFor(() -> "Baneslayer Angel".contentEquals(card.getTitle()));
    }

    /** Runs the search and waits for its list of results. */
    private static ListView results(Activity search) throws Exception {
        search.findViewById(R.id.sca_quick_search_card_button).performClick();
        Intent resultsIntent = shadowOf(search).getNextStartedActivity();
        SearchLongResultsActivity results = Robolectric.buildActivity(SearchLongResultsActivity.class, resultsIntent).setup().get();
        final ListView list = results.findViewById(R.id.sca_search_results);
        CardServices.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void theTickedColourBoxSaysAnyAndFindsCardsOfAnyPickedColour() throws Exception {
        CardSearchFragmentActivity search = Robolectric.buildActivity(CardSearchFragmentActivity.class).setup().get();
        search.findViewById(R.id.btn_narrow_by_color).performClick();
        ActivitySetSelect picker = Robolectric.buildActivity(ActivitySetSelect.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        // Only the header text is checked here; this picker's result is never sent back to the
        // search screen.
        assertEquals("Any of these (OR)", ((TextView) picker.findViewById(R.id.search_cbx_listitem_itemtext)).getText().toString());

        ((TextView) search.findViewById(R.id.sca_quick_search_card_edit)).setText("Angel");
        // With the OR box ticked, White or Blue together with the single set still yields two
        // results.
        pick(search, R.id.btn_narrow_by_color, true, "White", "Blue");
        pick(search, R.id.btn_narrow_by_set, false, "Magic 2010");
        assertEquals(2, results(search).getAdapter().getCount());
    }

    /** Takes the photo the test gives for the camera, and waits for the search to end. */
    private static CardSearchFragmentActivity scan(BufferedImage photo) throws Exception {
        CardSearchFragmentActivity search = Robolectric.buildActivity(CardSearchFragmentActivity.class).setup().get();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = "camera";
        // Registering an activity for the capture intent means that resolving the intent finds an
        // app to start.
        shadowOf(search.getPackageManager()).addResolveInfoForIntent(capture, camera);

        search.findViewById(R.id.btn_scanner).performClick();
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        // Draining the plain started queue of the camera's entry keeps the later poll for the card
        // view from returning it.
        shadowOf(search).getNextStartedActivity(); // the camera's
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen names the output file in EXTRA_OUTPUT, and the test writes the photo there as
        // a JPEG before reporting success.
        ImageIO.write(photo, "jpg", new File(output.getPath()));
        shadowOf(search).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        return search;
    }

    @Test
    public void aScannedCardIsOpened() throws Exception {
        // cardImage gives the picture of card 227676, which the scan must recognise and open.
        final CardSearchFragmentActivity search = scan(CardServicesServer.cardImage("227676"));
        final Intent[] opened = new Intent[1];
        CardServices.waitFor(() -> (opened[0] = shadowOf(search).getNextStartedActivity()) != null);

        final CardSearchAddViewActivity_v2 card = Robolectric.buildActivity(CardSearchAddViewActivity_v2.class, opened[0]).setup().get();
        CardServices.waitFor(() -> "Snapcaster Mage".contentEquals(card.getTitle()));
    }

    @Test
    public void aPhotoOfNoCardFindsNothing() throws Exception {
        // A blank 300 by 400 image, black because new pixels are zero, matches no card, so the
        // screen shows its no-matches toast.
        scan(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB));
        CardServices.waitFor(() -> "TutorCards returned no matches.".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString()));
    }
}
