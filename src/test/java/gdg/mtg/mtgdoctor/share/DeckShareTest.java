/*
 * Tests sharing a deck from the deck view, using decks built by IoTestDecks. The text test picks
 * the e-mail menu item and checks the send intent inside the chooser, then picks the clipboard
 * item and checks the copied text. The picture test picks the photo share item and takes the
 * bitmap from the dialog's first image. It then uses holds to find each expected text line by
 * drawing that line itself and comparing strips 6 pixels high.
 */
package gdg.mtg.mtgdoctor.share;

import static gdg.mtg.mtgdoctor.IoTestDecks.choose;
import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.ImageView;

import gdg.mtg.mtgdoctor.DetailedDeckViewActivity;
import gdg.mtg.mtgdoctor.IoTestDecks;
import gdg.mtg.mtgdoctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeckShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDeckGoesOutAsAnEmailAndOnTheClipboard() throws Exception {
        DetailedDeckViewActivity view = IoTestDecks.openDeckView(IoTestDecks.build(app, "Shared"));

        Intent chooser = choose(view, R.id.menu_deck_email_deck);
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("4 Lightning Bolt"));

        choose(view, R.id.menu_deck_clipboard);
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip may be set after the menu handler returns, so the test polls for it.
        waitFor(() -> clipboard.getPrimaryClip() != null);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("//Deck Name: Shared"));
        assertTrue(copied.contains("2 Liliana of the Veil"));
    }

    /** Whether 6 rows of the picture are the line, white text of this size at x 10. */
    private static boolean holds(Bitmap picture, String line, int size) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size);
        // The strip uses the picture's config, because Bitmap.sameAs compares configs as well as
        // pixels.
        Bitmap drawn = Bitmap.createBitmap(300, 6, picture.getConfig());
        // Baseline 6 in a 6-row bitmap keeps the bottom 6 pixel rows of the glyphs above the
        // baseline; descenders fall outside the strip.
        new Canvas(drawn).drawText(line, 10, 6, paint);
        // Each 300 by 6 strip taken from the left edge is compared pixel for pixel, so the picture
        // must be at least 300 wide; any match returns true.
        for (int y = 0; y < picture.getHeight() - 6; y++)
            if (drawn.sameAs(Bitmap.createBitmap(picture, 0, y, 300, 6)))
                return true;
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDeckPictureReachesTheFacebookShareDialog() throws Exception {
        DetailedDeckViewActivity view = IoTestDecks.openDeckView(IoTestDecks.build(app, "Pictured"));
        choose(view, R.id.menu_deck_send_facebook);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ViewGroup photos = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Bitmap picture = ((BitmapDrawable) ((ImageView) photos.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(448, picture.getWidth());
        assertEquals(279, picture.getHeight());
        // The title is drawn at size 15 and each card line at size 12, with counts padded to two
        // places, as in "  4 x" beside "20 x".
        assertTrue(holds(picture, "Deck Name: Pictured", 15));
        for (String line : new String[] { "  4 x Lightning Bolt", "  2 x Baneslayer Angel", "  3 x Snapcaster Mage",
                "20 x Forest", "  2 x Liliana of the Veil", "  3 x Doom Blade" })
            assertTrue(line, holds(picture, line, 12));
    }
}
