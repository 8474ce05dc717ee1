/*
 * Checks that a deck survives an NFC transfer. The sender screen is built from the intent the deck
 * view's send menu starts. Its push-message callback is called directly for the NDEF message,
 * which is wrapped in an NDEF_DISCOVERED intent for the receiving screen. The sender's stored copy
 * is deleted first, so the deck found at the end can only be the one the receiver stored.
 */
package gdg.mtg.mtgdoctor.nfc;

import static gdg.mtg.mtgdoctor.IoTestDecks.names;
import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import gdg.mtg.mtgdoctor.DetailedDeckViewActivity;
import gdg.mtg.mtgdoctor.IoTestDecks;
import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcDeckTransferTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDeckSentByNfcIsStoredWhole() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Both the Robolectric NFC hardware flag and the system feature are set, so the app sees a
        // device with NFC.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MTGDeck sent = IoTestDecks.build(app, "Beamed");
        DetailedDeckViewActivity deckView = IoTestDecks.openDeckView(sent);
        // choose returns the intent the menu item started, and the sender screen is built from it.
        Robolectric.buildActivity(NfcDeckTransfer.class, IoTestDecks.choose(deckView, R.id.menu_deck_send_nfc)).setup();
        // The receiver stores the deck under the same name, so the sender's copy goes first.
        MTGDatabaseHelper db = new MTGDatabaseHelper(app);
        db.deleteDeck(sent);
        db.close();

        // The transfer screen offers the built message to Beam; the test hands it to the receiver.
        final NfcAdapter.CreateNdefMessageCallback beam = shadowOf(NfcAdapter.getDefaultAdapter(app)).getNdefPushMessageCallback();
        // The callback yields null until the message is ready, so it is polled with a null event.
        waitFor(() -> beam.createNdefMessage(null) != null);
        NdefMessage message = beam.createNdefMessage(null);
        // The data URI comes from the first record, so the intent carries what the manifest's
        // filter matches on, and the message goes in the standard extra.
        Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, message.getRecords()[0].toUri())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { message });
        // Confirms that the manifest routes the discovered intent to the receiver screen.
        assertEquals(NfcDeckReceiver.class.getName(), app.getPackageManager().resolveActivity(discovered, 0).activityInfo.name);
        NfcDeckReceiver receiver = Robolectric.buildActivity(NfcDeckReceiver.class, discovered).setup().get();
        // The receiver finishing is taken as the end of storing the deck.
        waitFor(receiver::isFinishing);

        db = new MTGDatabaseHelper(app);
        MTGDeck received = db.loadDeck("Beamed");
        db.close();
        // Amounts per card name must match for both the main deck and the sideboard.
        assertEquals(names(sent.getDeck()), names(received.getDeck()));
        assertEquals(names(sent.getSideBoard()), names(received.getSideBoard()));
    }
}
