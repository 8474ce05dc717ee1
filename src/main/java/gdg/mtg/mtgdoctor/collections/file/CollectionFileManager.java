package gdg.mtg.mtgdoctor.collections.file;

import gdg.mtg.mtgdoctor.collections.MTGCollection;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;
import gdg.mtg.mtgdoctor.collections.MTGLocalDatabaseLoaderStrategy;
import gdg.mtg.mtgdoctor.search.decorators.SearchFilterComponent;
import gdg.mtg.mtgdoctor.search.decorators.SearchFilterConcrete;
import gdg.mtg.mtgdoctor.search.decorators.SearchFilterDecoratorAND;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

import org.json.simple.JSONObject;

/***
 * <p>
 * Manages the files that are used to import and export collection information.
 *
 */
public class CollectionFileManager {

    /**
     * Extensions are stored without the leading dot and are compared to the text after the last
     * '.' in a path.
     */
    public static final String FORMAT_EXT_DECK_BOX = "dbx";
    public static final String FORMAT_EXT_MTG_DOCTOR = "dcol";
    public static final String FORAMT_EXT_EXCEL = "xls";
    private static CollectionFileManager m_Instance = null;

    private CollectionFileManager() {

    }

    /**
     * Created on first call; every later call returns that same instance.
     */
    public static CollectionFileManager getInstance() {
        if(m_Instance == null) {
            m_Instance = new CollectionFileManager();
        }
        return m_Instance;
    }

    /**
     * Takes into account the format of the file given and fills the collection
     * database with the appropriate information from the given file.
     * @param filePath - file path to file to update the database with.
     * @param replace - whether to replace the card quantities or "add" to them.
     * @return change in the number of owned cards per set, indexed by set name,
     * or null if the file could not be read
     */
    public HashMap<String, Integer> updateCollectionFromFile(String filePath, boolean replace,
                                          MTGLocalDatabaseHelper cardDatabase,
                                          MTGDatabaseHelper collectionDatabase){
        //check to see what file type this is
        HashMap<String, Integer> map = null;
        // Only dbx and dcol can be imported, matched case-sensitively. Any other path, including
        // an xls one, returns null.
        if(isSupportedFormat(filePath)){
            List<CollectionInfoEntry> cardsLoaded = new ArrayList<CollectionInfoEntry>();
            String fileExtention = getFileExtension(filePath);
            if(FORMAT_EXT_DECK_BOX.equals(fileExtention)){
                //this is a deck box format, so lets parse it.
                cardsLoaded = CollectionFileParserDeckBox.getInstance().parseFile(filePath);
                // A parser returns null when the file could not be read, which leaves map null for
                // the caller.
                if(cardsLoaded != null){
                    //look up the multiverse ids of the cards that were read
                    updateCollectionEntryWithMultiverseId(cardsLoaded, cardDatabase);
                    // This must run before updateCollectionEntry, which skips every card that has
                    // no entry in the collection yet.
                    addMissingSets(cardsLoaded, cardDatabase, collectionDatabase);
                    map = updateCollectionEntry(cardsLoaded, replace, collectionDatabase);
                }
            }
            else if (FORMAT_EXT_MTG_DOCTOR.equals(fileExtention)){
                cardsLoaded = CollectionFileParserMTGDoctor.getInstance().parseFile(filePath);
                if(cardsLoaded != null){
                    // dcol entries already carry their card ids from the file, so no lookup is
                    // needed.
                    addMissingSets(cardsLoaded, cardDatabase, collectionDatabase);
                    map = updateCollectionEntry(cardsLoaded, replace, collectionDatabase);
                }

            }
        }
        // Null for an unsupported path or an unreadable file. Otherwise this holds one key per set
        // that had at least one matching card.
        return map;
    }

    /**
     * Adds to the collection database the whole set of every loaded card
     * that is not yet in the collection.
     */
    private void addMissingSets(List<CollectionInfoEntry> cardsLoaded,
                                MTGLocalDatabaseHelper cardDatabase,
                                MTGDatabaseHelper collectionDatabase) {
        MTGLocalDatabaseLoaderStrategy loaderStrategy = new MTGLocalDatabaseLoaderStrategy();
        for(CollectionInfoEntry cardEntry : cardsLoaded) {
            // Entries whose id lookup found nothing have an empty id and are skipped.
            if(cardEntry.getCardId() != null && cardEntry.getCardId().length() > 0) {
                MTGCollectionCardEntry tempEntry = collectionDatabase.getCollectionCardEntry(cardEntry.getCardId());
                // The whole set is loaded only while one of its cards is still missing from the
                // collection.
                if(tempEntry == null){
                    //we need to create a new collection set and then store it in the database
                    //set entry
                    MTGCollectionSetEntry setEntry = new MTGCollectionSetEntry("col1", cardEntry.getSetName(), 0, 0);
                    setEntry = collectionDatabase.hasSetEntry(setEntry);
                    setEntry = loaderStrategy.loadCardsForSetEntry(setEntry, cardDatabase.getDatabase(), cardDatabase);
                    collectionDatabase.upsertCollectionEntireSetEntry(setEntry);
                }
            }
        }
    }

    /**
     * Applies the loaded quantities and returns, per set name, the change in the number of
     * distinct cards owned. A card going from 0 to 2 copies adds 1. A card going from 3 to 0
     * subtracts 1. A card going from 1 to 3 adds 0.
     */
    private HashMap<String, Integer> updateCollectionEntry(List<CollectionInfoEntry> cardsLoaded, boolean replace,
                                    MTGDatabaseHelper collectionDatabase) {
        HashMap<String, Integer> setsChanged = new HashMap<String, Integer>();
        for(CollectionInfoEntry loadedEntry : cardsLoaded){
            MTGCollectionCardEntry cardEntry = collectionDatabase.getCollectionCardEntry(loadedEntry.getCardId());
            if(cardEntry != null){
                int qtyFoil = loadedEntry.getFoilCount();
                int qty = loadedEntry.getCardCount();
                // Read before the setters below overwrite the quantities.
                int oldCardCount = cardEntry.getCardQty() + cardEntry.getCardFoilQty();
                // With replace, both counts are overwritten, so when a card appears in several
                // entries, the last entry decides both counts.
                if(replace){
                    cardEntry.setCardFoilQty(qtyFoil);
                    cardEntry.setCardQty(qty);
                }
                else{
                    // Without replace, repeated entries for the same card accumulate.
                    cardEntry.setCardFoilQty(cardEntry.getCardFoilQty() + qtyFoil);
                    cardEntry.setCardQty(cardEntry.getCardQty() + qty);
                }
                collectionDatabase.upsertCollectionCardEntry(cardEntry);
                // A set whose cards changed only in number of copies still appears, with 0.
                if(!setsChanged.containsKey(cardEntry.getCardSet())){
                    setsChanged.put(cardEntry.getCardSet(), 0);
                }
                int newCardCount = cardEntry.getCardQty() + cardEntry.getCardFoilQty();
                String setName = cardEntry.getCardSet();
                int prevChange = setsChanged.get(setName);
                if(oldCardCount == 0 && newCardCount > 0) {
                    setsChanged.put(setName, prevChange + 1);
                }
                else if (oldCardCount > 0 && newCardCount == 0){
                    setsChanged.put(setName, prevChange - 1);
                }
            }
        }
        return setsChanged;
    }

    /**
     * Resolves each entry's id from its name and set. The lookup tries an exact name first, then
     * names ending in " // name", then names starting with "name // ". An empty result means no
     * match, and that empty id is stored.
     */
    private void updateCollectionEntryWithMultiverseId(List<CollectionInfoEntry> cardsInEntry, MTGLocalDatabaseHelper cardsDatabase) {
        String[] cardNameAndSet = new String[2];
        for(CollectionInfoEntry entry : cardsInEntry){
            cardNameAndSet[0] = entry.getCardName();
            cardNameAndSet[1] = entry.getSetName();
            SearchFilterComponent cardNameFilter = new SearchFilterConcrete("cardName", "=",
                    MTGLocalDatabaseHelper.sanetizeString(entry.getCardName()));
            // The set filter is reused by all three queries.
            SearchFilterComponent cardSetNameFiler = new SearchFilterConcrete("setName", "=",
                    MTGLocalDatabaseHelper.sanetizeString(entry.getSetName()));
            SearchFilterComponent andFilter = new SearchFilterDecoratorAND(cardNameFilter, cardSetNameFiler);
            String multiverseId = cardsDatabase.getCardId(andFilter);
            if(multiverseId.length() <= 0){
                //try and search in a different way
                cardNameFilter = new SearchFilterConcrete("cardName", "LIKE",
                        MTGLocalDatabaseHelper.sanetizeString("% // " + entry.getCardName()));
                andFilter = new SearchFilterDecoratorAND(cardNameFilter, cardSetNameFiler);
                multiverseId = cardsDatabase.getCardId(andFilter);
            }
            if(multiverseId.length() <= 0){
                //try and search in a different way
                cardNameFilter = new SearchFilterConcrete("cardName", "LIKE",
                        MTGLocalDatabaseHelper.sanetizeString(entry.getCardName() + " // %"));
                andFilter = new SearchFilterDecoratorAND(cardNameFilter, cardSetNameFiler);
                multiverseId = cardsDatabase.getCardId(andFilter);
            }
            entry.setCardId(multiverseId);
        }
    }

    /**
     *
     * @param filePath
     * @return Returns true if the format is supported, or false ortherwise
     */
    private boolean isSupportedFormat(String filePath){
        boolean isSupported = false;
        if(filePath != null && filePath.length() > 0){
            // The extension is taken after the last '.', e.g. "a.b.dcol" gives "dcol". A path with
            // no '.' is unsupported.
            int indexOfExtension = filePath.lastIndexOf('.');
            if(indexOfExtension >= 0){
                String extension = filePath.substring(indexOfExtension + 1);
                if(extension.equals(FORMAT_EXT_DECK_BOX)){
                    isSupported = true;
                }
                else if (extension.equals(FORMAT_EXT_MTG_DOCTOR)){
                    isSupported = true;
                }
            }
        }

        return isSupported;
    }

    /**
     *
     * @param filePath
     * @return Returns the extension of the file given
     */
    private String getFileExtension(String filePath) {
        String extension = "";
        // Returns an empty string when there is no '.', e.g. "a.tar.dbx" gives "dbx" and "file"
        // gives "".
        int indexOfExtension = filePath.lastIndexOf('.');
        if(indexOfExtension >= 0){
            extension = filePath.substring(indexOfExtension+1);
        }
        return extension;
    }

    /**
     * Saves the collection to the given filename.  The file extension
     * of the filename determines the type of formatting used
     * to save the file.
     *
     * @param filename name of file to be saved, e.g.:
     *                  test.dcol
     *                  test.xls
     * @param coll Collection to be saved
     * @return true if the file could be saved satisfactorily, false
     * otherwise
     */
    public static boolean saveCollectionToFile(String filename,
                                        MTGCollection coll,
                                        MTGDatabaseHelper collectionDatabase){
        boolean isWritten;
        //determine the type of file being written
        if(filename.toLowerCase().endsWith("." + FORMAT_EXT_MTG_DOCTOR)){
            isWritten = CollectionFileParserMTGDoctor.getInstance().writeToFile(filename, coll, collectionDatabase);
        }
        else if(filename.endsWith("." + FORAMT_EXT_EXCEL)) {
            isWritten = CollectionParserMicrosoftExcel.getInstance().writeToFile(filename, coll, collectionDatabase);
        }
        else{
            isWritten = false;
        }

        return isWritten;
    }

    /***
     * Loading a collection from its JSON Object is not supported.
     * @param collectionJSON The collection JSON Object
     * @param collectionsDB The collection database
     * @return Always false
     *
     */
    private boolean loadCollectionJSON(JSONObject collectionJSON,
                                       MTGDatabaseHelper collectionsDB) {
        boolean isLoaded = false;
        return isLoaded;
    }
}
