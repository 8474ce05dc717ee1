/*
 * Calls the collection file manager directly, with no screens involved, against the card database
 * and the collection database. One test imports a Deckbox file with one bad row, one round-trips a
 * saved collection into a collection that lacks its cards, and one checks that an exported
 * spreadsheet is well-formed XML when a name holds an ampersand.
 */
package gdg.mtg.mtgdoctor.collections.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import gdg.mtg.mtgdoctor.collections.MTGCollection;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.collections.MTGCollectionLoadManager;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class CollectionFileManagerTest {

    @Test
    public void aDeckBoxFileWithABadRowChangesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir(null), "bad.dbx");
        // The second row's count is the word "two", so it cannot be read as a number.
        Files.write(file.toPath(), ("Count,Tradelist Count,Name,Foil,Textless,Promo,Signed,Edition,Condition,Language,Card Number\n"
                + "2,0,Lightning Bolt,,,,,Magic 2010,Near Mint,English,146\n"
                + "two,0,Snapcaster Mage,,,,,Innistrad,Near Mint,English,78\n").getBytes());
        MTGLocalDatabaseHelper cards = new MTGLocalDatabaseHelper(context);
        cards.tryDBOpen();
        MTGDatabaseHelper collection = new MTGDatabaseHelper(context);

        // A null result signals the failed import.
        assertNull(CollectionFileManager.getInstance().updateCollectionFromFile(file.getPath(), false, cards, collection));
        // The valid first row is not stored either, so one bad row stops the whole file from being
        // applied.
        assertNull(collection.getCollectionCardEntry("191089"));
    }

    @Test
    public void aSavedCollectionLoadsWhereItsCardsAreNotStoredYet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The collection is loaded first, before anything is saved to a file.
        MTGCollectionLoadManager.getInstance().loadCollection(context);
        MTGCollection saved = new MTGCollection("col1", "My Collection", 22, 1);
        MTGCollectionSetEntry m10 = new MTGCollectionSetEntry("col1", "Magic 2010", 22, 1);
        // The card entry holds quantity 2 and foil quantity 1, as the checks at the end of this
        // test confirm.
        m10.addEntryToSet(new MTGCollectionCardEntry("col1", "191089", "Lightning Bolt", "Magic 2010", "C", 2, 1));
        saved.addSetEntryToCollection(m10);
        File file = new File(context.getExternalFilesDir(null), "other.dcol");
        MTGDatabaseHelper collection = new MTGDatabaseHelper(context);
        // Writes the in-memory collection to a `.dcol` file.
        assertTrue(CollectionFileManager.saveCollectionToFile(file.getPath(), saved, collection));
        MTGLocalDatabaseHelper cards = new MTGLocalDatabaseHelper(context);
        cards.tryDBOpen();

        // The returned map is keyed by set name. Here Magic 2010 maps to 1, with one card entry in
        // that set.
        assertEquals(Integer.valueOf(1), CollectionFileManager.getInstance().updateCollectionFromFile(file.getPath(), false, cards, collection).get("Magic 2010"));
        MTGCollectionCardEntry bolt = collection.getCollectionCardEntry("191089");
        assertEquals(2, bolt.getCardQty());
        // Both the normal and the foil count survive the round trip.
        assertEquals(1, bolt.getCardFoilQty());
    }

    @Test
    public void aCardNameWithAnAmpersandIsExportedAsReadableXml() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MTGCollection saved = new MTGCollection("col1", "My Collection", 1, 1);
        MTGCollectionSetEntry unstable = new MTGCollectionSetEntry("col1", "Unstable", 1, 1);
        unstable.addEntryToSet(new MTGCollectionCardEntry("col1", "439395", "R&D's Secret Lair", "Unstable", "R", 1, 0));
        saved.addSetEntryToCollection(unstable);
        File file = new File(context.getExternalFilesDir(null), "collection.xls");
        // The `.xls` extension makes the manager write the spreadsheet form.
        assertTrue(CollectionFileManager.saveCollectionToFile(file.getPath(), saved, new MTGDatabaseHelper(context)));

        // A standard DOM parser rejects a bare ampersand, so a successful parse shows the name was
        // escaped. The text content is read back decoded.
        String text = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getTextContent();
        assertTrue(text.contains("R&D's Secret Lair"));
    }
}
