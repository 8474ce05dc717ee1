/*
 * Covers the extras hub. Each plain button's intent is checked against its target screen, and the
 * blog and two mail buttons against their intent data and extras. A long press on the move button
 * is checked against the CSV export of the card database it writes. open is shared with other
 * tests that need to reach a screen the way the hub starts it.
 */
package gdg.mtg.mtgdoctor.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.banned.BannedRestrictedCardsActivity;
import gdg.mtg.mtgdoctor.collections.activities.MainCollectionViewActivity;
import gdg.mtg.mtgdoctor.mtgrules.activities.MTGRulesTopicsActivity;
import gdg.mtg.mtgdoctor.profiles.UserProfilesActivity;
import gdg.mtg.mtgdoctor.rss.RSSListViewActivity;
import gdg.mtg.mtgdoctor.sdtransfer.TransferToSDProgress;
import gdg.mtg.mtgdoctor.search.CardServices;
import gdg.mtg.mtgdoctor.tools.FetchSetsImagesActivity;
import gdg.mtg.mtgdoctor.trader.TraderActivity;
import gdg.mtg.mtgdoctor.wishlist.WishlistActivity;

@RunWith(RobolectricTestRunner.class)
public class BoosterExtraActivityTest {

    /** Starts the extras hub and presses one of its buttons; returns the intent it started. */
    public static Intent open(int buttonId) {
        // A new hub for each call means the returned intent comes from that single press alone.
        BoosterExtraActivity hub = Robolectric.buildActivity(BoosterExtraActivity.class).setup().get();
        hub.findViewById(buttonId).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void everyButtonOpensItsTarget() {
        Object[][] routes = {
                { R.id.extra_booster_button, BoosterListViewActivity.class },
                { R.id.extra_rss_button, RSSListViewActivity.class },
                { R.id.extra_trader_button, TraderActivity.class },
                { R.id.extra_wishlist_button, WishlistActivity.class },
                { R.id.move_to_sd_button, TransferToSDProgress.class },
                { R.id.banned_restricted_button, BannedRestrictedCardsActivity.class },
                { R.id.extra_collection_button, MainCollectionViewActivity.class },
                { R.id.extra_profiles_button, UserProfilesActivity.class },
                { R.id.extra_rules_mtg_button, MTGRulesTopicsActivity.class },
                { R.id.extra_download_images, FetchSetsImagesActivity.class } };
        // Each row pairs a button ID with the activity class its click must start; classes are
        // compared by name because the intent carries only the component.
        for (Object[] route : routes) {
            assertEquals(((Class<?>) route[1]).getName(), open((Integer) route[0]).getComponent().getClassName());
        }
        assertEquals("http://devblog.example", open(R.id.extra_blog_button).getDataString());

        // The bug button wraps a send intent in a chooser, and the recipient and subject suffix
        // are read from the wrapped intent.
        Intent chooser = open(R.id.extra_bug_button);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Bug Report"));
        // The secret button builds the same kind of chooser and differs only in its subject
        // suffix.
        mail = open(R.id.extra_secret_button).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Feature Suggestion"));
    }

    @Test
    public void longPressOnMoveExportsTheCardDatabaseToCsv() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Creates the public DCIM folder so the export has a place to write DB_CSV.csv.
        dcim.mkdirs();
        BoosterExtraActivity hub = Robolectric.buildActivity(BoosterExtraActivity.class).setup().get();
        // performLongClick returns true only when a long-click listener consumed the press.
        assertTrue(hub.findViewById(R.id.move_to_sd_button).performLongClick());
        // The file is read only after the success line appears under the CSV log tag, so a partly
        // written file is not read.
        CardServices.waitFor(() -> ShadowLog.getLogsForTag("CSV").stream()
                .anyMatch(l -> l.msg.equals("Copy Completed Successfully: true")));

        List<String> lines = Files.readAllLines(new File(dcim, "DB_CSV.csv").toPath());
        // The 47 lines are one header line followed by 46 more.
        assertEquals(47, lines.size());
        assertTrue(lines.get(0).startsWith("Miltiverse Id,Card Name,Rarity,"));
        // One full row checks the column order from the multiverse ID through the rules text to
        // the last column.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("191089,Lightning Bolt,C,") && l.endsWith(",Instant,"
                + "Magic 2010,M10,146,Lightning Bolt deals 3 damage to target creature or player.,Christopher Moeller")));
    }
}
