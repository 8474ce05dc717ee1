package gdg.mtg.mtgdoctor.share;

import static gdg.mtg.mtgdoctor.IoTestDecks.choose;
import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import gdg.mtg.mtgdoctor.DetailedDeckViewActivity;
import gdg.mtg.mtgdoctor.IoTestDecks;
import gdg.mtg.mtgdoctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeckShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDeckGoesOutAsAnEmailAndOnTheClipboard() throws Exception {
        DetailedDeckViewActivity view = IoTestDecks.openDeckView(IoTestDecks.build(app, "Shared"));

        Intent chooser = choose(view, R.id.menu_deck_email_deck);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("4 Lightning Bolt"));

        choose(view, R.id.menu_deck_clipboard);
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.getPrimaryClip() != null);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("//Deck Name: Shared"));
        assertTrue(copied.contains("2 Liliana of the Veil"));
    }

    @Test
    public void theDeckPictureReachesTheFacebookShareDialog() throws Exception {
        DetailedDeckViewActivity view = IoTestDecks.openDeckView(IoTestDecks.build(app, "Pictured"));
        choose(view, R.id.menu_deck_send_facebook);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String shared = ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString();
        assertTrue(shared, shared.startsWith("Photo 448 x "));
    }
}
