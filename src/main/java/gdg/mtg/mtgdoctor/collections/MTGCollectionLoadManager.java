package gdg.mtg.mtgdoctor.collections;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.database.SearchVisitor;

/**
 * An object that is responsible for loading the collection. It will either
 * attempt to load the collection from different locations depending on the
 * scenario.
 *
 */
public class MTGCollectionLoadManager implements SearchVisitor {

    /**
     * Define what is the minimum valid quantity in terms of cards in the
     * collection
     */
    public static final int MIN_VALID_QTY = 15;

    /**
     * The Shared Preferences information needed for it to work
     */
    public static final String COLLECTION_INFORMATION_KEY = "MTG_Collection_Info";
    public static final String COLLECTION_LOADED_KEY = "Collection_Loaded";

    /**
     * Created on the first getInstance call.
     */
    private static MTGCollectionLoadManager m_instance = null;
    private MTGCollection m_collection = null;
    private iMTGCollectionLoaderStrategy m_stratLoader;

    /**
     * Database and helper from the last visit. Later card loads, deletes and upserts go through
     * these.
     */
    private SQLiteDatabase m_last_sqlDB;
    private SQLiteOpenHelper m_last_helper;
    private Context m_Context;

    /**
     * Retrieve an instance of this
     *
     * @return
     */
    public static MTGCollectionLoadManager getInstance() {

        if (m_instance == null) {
            m_instance = new MTGCollectionLoadManager();
        }
        return m_instance;
    }

    /**
     * Retrieve the data loading strategy that the load manager is using
     *
     * @return
     */
    public iMTGCollectionLoaderStrategy getDataLoadingStrategy() {

        return m_stratLoader;
    }

    /**
     * Called back by a database helper's visit(this). It replaces the held collection with what
     * the current strategy reads.
     */
    @Override
    public void visit(SQLiteDatabase sqlDB, SQLiteOpenHelper helper) {
        // Store the most recently visited database and helper
        m_last_sqlDB = sqlDB;
        m_last_helper = helper;

        m_collection = m_stratLoader.loadEnties(sqlDB, helper);
    }

    public boolean hasCollectionBeenCreated(Context context) {
        // Get the preferences of the current application
        // Default to false when the flag has not been stored yet
        SharedPreferences collectionPrefs = context
                .getSharedPreferences(COLLECTION_INFORMATION_KEY,
                        Context.MODE_PRIVATE);

        // Defaults to false until setCollectionCreatedFlag stores a value, which sends the first
        // load through the local database.
        boolean hasCollectionBeenBuilt = collectionPrefs.getBoolean(
                COLLECTION_LOADED_KEY, false);

        return hasCollectionBeenBuilt;
    }

    public void setCollectionCreatedFlag(Context context, boolean flag) {

        SharedPreferences prefs = context.getSharedPreferences(
                COLLECTION_INFORMATION_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(COLLECTION_LOADED_KEY, flag);
        ed.commit();
    }

    /**
     * On the first run, the collection is read from the local database, copied into the main
     * database and the flag is set. Later runs read from the main database. Either way, the totals
     * are rebuilt from the sets at the end.
     */
    public void loadCollection(Context context) {

        MTGDatabaseHelper collectionDB = new MTGDatabaseHelper(context);

        // Define a new data loading strategy that will be the default
        // for normal usage. The local loading strategy is still required just
        // for initialization of the data
        m_stratLoader = new MTGDatabaseLoaderStrategy();
        m_Context = context;

        if (!hasCollectionBeenCreated(context)) {

            // The local strategy stays in place after this first load, which makes
            // loadCardsForSetEntry check the main database first.
            m_stratLoader = new MTGLocalDatabaseLoaderStrategy();
            MTGLocalDatabaseHelper localDB = new MTGLocalDatabaseHelper(context);
            localDB.tryDBOpen();
            // visit stores the loaded collection in m_collection, which the upsert below reads.
            localDB.visit(this);
            localDB.close();

            // Once we have the collection that was loaded in locally turn into
            // the primary database by inserting the entire collection
            collectionDB.upsertEntireCollection(m_collection);
            collectionDB.close();

            // Set a preference flag to indicate that we have created the
            // collection
            setCollectionCreatedFlag(context, true);

        } else {
            collectionDB.visit(this);
            collectionDB.close();
        }

        // Rebuilds the totals from the loaded sets; with no sets, the loaded totals are kept.
        m_collection.recalculateTotal();
    }

    public void printCollectionInformation() {

        System.out.println("Collection: " + m_collection.getCollectionName());
        System.out.println(m_collection.getCollectionCurrentQty() + "/"
                + m_collection.getCollectionTotalQty());
        System.out.println("\n\n");

        Iterator<MTGCollectionSetEntry> iter = m_collection.getCollectionSets().iterator();

        while (iter.hasNext()) {
            MTGCollectionSetEntry tempEntry = iter.next();
            System.out.println("Set Name: " + tempEntry.getSetName());
            System.out.println(tempEntry.getCurrentQty() + "/" + tempEntry.getTotalQty());
        }
    }

    /**
     * Loads all of the cards for the MTGCollectionSetEntry.
     */
    public synchronized MTGCollectionSetEntry loadCardsForSetEntry(MTGCollectionSetEntry setEntry) {
        MTGCollectionSetEntry set = null;
        // Under the local strategy, the main database is tried first. The set is reloaded through
        // the strategy if it has no cards or fewer than expected.
        if (m_stratLoader instanceof MTGLocalDatabaseLoaderStrategy) {
            // first check if the set is in the database
            MTGDatabaseHelper helper = new MTGDatabaseHelper(m_Context);
            set = helper.hasSetEntry(setEntry);
            if (set != null) {
                // set is in the database so load its cards
                set = helper.loadSetEntry(setEntry);
            }
            helper.close();
            // we still need check if set has all of the cards and if not then
            // the set has to be loaded through the strategy
            if (setEntry.getSize() <= 0) {
                // no cards for this set so force a load through the strategy
                set = null;
            }
            // check if the quantity is less than the expected total quantity
            if(setEntry.getSize() < setEntry.getExpectedTotalQty()){
                // E.g. 80 cards found against an expected 100 forces a reload.
                set = null;
            }
        }
        if (set == null) {
            set = m_stratLoader.loadCardsForSetEntry(setEntry, m_last_sqlDB, m_last_helper);
        }
        // apply patches for known missing cards
        // patch 1: the antiquities set is missing Wall of Shadows
        if(set == null) {
            return null;
        }
        handleMissingCardsPatch(set);
        set.recalculateTotal();

        if (set.getCardsInSetEntry().size() < set.getExpectedTotalQty()) {
            if (!(m_stratLoader instanceof MTGLocalDatabaseLoaderStrategy)) {

                // ok so something went wrong with above
                // first set upgrade strategy to local Strategy
                // create a new set by loading from database
                // get cards from new set and add them to our set
                // if any cards in our set not in the new set remove them
                // finally set back to old strategy
                iMTGCollectionLoaderStrategy oldStrat = m_stratLoader;
                // The strategy is swapped only for this rebuild and restored below, so later calls
                // keep the main strategy.
                m_stratLoader = new MTGLocalDatabaseLoaderStrategy();
                MTGLocalDatabaseHelper localDB = new MTGLocalDatabaseHelper(m_Context);
                localDB.tryDBOpen();
                // A blank entry with zero quantities, so the local load fills in only this set's
                // cards.
                MTGCollectionSetEntry newLoadedSet = new MTGCollectionSetEntry(
                        setEntry.getCollectionID(), setEntry.getSetName(), 0, 0);
                newLoadedSet = m_stratLoader.loadCardsForSetEntry(newLoadedSet, null, localDB);
                localDB.close();
                // check sets have same number of cards
                int newLoadedSetSite = newLoadedSet.getCardsInSetEntry().size();
                int setSize = set.getCardsInSetEntry().size();
                // Merging runs only when the card counts differ; equal counts go straight to the
                // patch and upsert.
                if (newLoadedSetSite != setSize) {

                    Iterator<MTGCollectionCardEntry> iterator = newLoadedSet.getCardsInSetEntry().iterator();
                    while(iterator.hasNext()) {
                        MTGCollectionCardEntry newSetEntry = iterator.next();
                        if(!set.updateSetEntry(newSetEntry)){
                            // set does not contain a card add new card
                            set.addEntryToSet(newSetEntry);
                        }
                    }
                    // Removals are gathered first and applied after the walk, so the set is not
                    // changed while it is being iterated.
                    List<MTGCollectionCardEntry> entriesToRemove = new ArrayList<>();
                    iterator = set.getCardsInSetEntry().iterator();
                    while(iterator.hasNext()) {
                        MTGCollectionCardEntry tempEntry = iterator.next();
                        if(!newLoadedSet.containsCard(tempEntry)){
                            entriesToRemove.add(tempEntry);
                        }
                    }
                    Set<MTGCollectionCardEntry> setCards = set.getCardsInSetEntry();
                    for (MTGCollectionCardEntry entryToRemove : entriesToRemove) {
                        setCards.remove(entryToRemove);
                        // Removed cards are also deleted from the main database through the saved
                        // strategy and the last visited database.
                        oldStrat.deleteCollectionCardEntry(entryToRemove, m_last_sqlDB, m_last_helper);
                    }
                    // now adjust the total number of cards
                    set.recalculateTotal();
                }
                // apply patch to fix antiquities set
                handleMissingCardsPatch(set);
                // The expected total is set to the actual size, so the same set does not trigger
                // this rebuild on the next call. E.g. 98 cards against 100 expected becomes 98 of
                // 98.
                set.setExpectedTotalQty(set.getCardsInSetEntry().size());
                m_stratLoader = oldStrat;
                // The repaired set is written back through the main strategy.
                m_stratLoader.upsertCollectionEntry(set, m_last_sqlDB, m_last_helper);

            }
        }
        return set;
    }

    /**
     * This is used to load in sets that are missing cards
     * @param setEntry
     */
    private void handleMissingCardsPatch(MTGCollectionSetEntry setEntry){
        // Matches the exact set name only; containsCard is checked first, so repeated calls add
        // the card once.
        if(setEntry.getSetName().equals("Antiquities")){
            MTGCollectionCardEntry cardEntry = new MTGCollectionCardEntry(MTGCollection.DEFAULT_COLLECTION_ID,
                    "2820MIA", "Wall of Shadows", "Antiquities", "C", 0, 0);
            if(!setEntry.containsCard(cardEntry)) {
                setEntry.addEntryToSet(cardEntry);
            }
        }
    }

    /**
     * Retrieve the last known state of the collection that is stored
     *
     * @return
     */
    public MTGCollection getCollection() {

        return m_collection;
    }

    /**
     * Get a list of sets available from MTG the official sets that we have
     * registered
     *
     * @return
     */
    private List<MTGCollectionSetEntry> getSetsList() {

        List<MTGCollectionSetEntry> setsFound = new ArrayList<MTGCollectionSetEntry>();

        MTGLocalDatabaseHelper localDB = new MTGLocalDatabaseHelper(m_Context);

        localDB.tryDBOpen();
        // Columns are read by position below, so this order must match: 0 is the set name and 1
        // the card count.
        Cursor cursor = localDB.getDatabase().query("sets",
                new String[]{"set_name", "num_of_cards", "date"},
                null, null, null, null, null);

        while (cursor.moveToNext()) {

            // Each set starts with the registered card count as its total and 0 as its current
            // quantity.
            MTGCollectionSetEntry setEntry = new MTGCollectionSetEntry(
                    MTGCollection.DEFAULT_COLLECTION_ID,
                    MTGLocalDatabaseHelper.unSanetizeString(cursor.getString(0)),
                    cursor.getInt(1), 0);

            setsFound.add(setEntry);
        }

        localDB.close();

        return setsFound;
    }
}
