/*
 * Reads and writes the app's own collection format as JSON. parseFile turns the cards of the first
 * collection in the file's "collections" array into CollectionInfoEntry records, which
 * CollectionFileManager then applies to the collection database. writeToFile writes an
 * MTGCollection, with its sets and cards, into the same layout. The writer's keys ("collections",
 * "colSets", "setCards", "cardId", "cardName", "cardSet", "cardQty", "cardFoilQty") are the ones
 * the reader looks up, so a written file can be read back; renaming a key on one side breaks the
 * other.
 */
package gdg.mtg.mtgdoctor.collections.file;

import android.media.MediaScannerConnection;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;
import gdg.mtg.mtgdoctor.collections.MTGCollection;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CollectionFileParserMTGDoctor implements CollectionFileParser{

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static CollectionFileParserMTGDoctor m_Instance;

    private CollectionFileParserMTGDoctor() {

    }

    public static CollectionFileParserMTGDoctor getInstance(){
        if(m_Instance == null){
            m_Instance = new CollectionFileParserMTGDoctor();
        }
        return m_Instance;
    }

    @Override
    public List<CollectionInfoEntry> parseFile(String filePath) {
        // Becomes null on any failure, so the caller gets either every card or nothing;
        // CollectionFileManager checks for null before touching the database.
        List<CollectionInfoEntry> cardsChanged = new ArrayList<CollectionInfoEntry>();
        FileReader jsonFileReader = null;
        try {
            jsonFileReader = new FileReader(filePath);
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = (JSONObject) jsonParser.parse(jsonFileReader);
            //parse out the collection information
            JSONArray collections = (JSONArray) jsonObject.get("collections");
            // Only the first collection is read. An empty array throws, and so does a missing
            // "collections" key; both land in the generic catch and the method returns null.
            JSONObject mainCollection = (JSONObject) collections.get(0);
            loadCardsFromCollection(mainCollection, cardsChanged);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            cardsChanged = null;
        } catch (ParseException e) {
            e.printStackTrace();
            cardsChanged = null;
        } catch (IOException e) {
            e.printStackTrace();
            cardsChanged = null;
        }
        catch (Exception e){
            e.printStackTrace();
            cardsChanged = null;
        } finally {
            // The reader is closed on both the success and the failure paths.
            if (jsonFileReader != null) {
                try {
                    jsonFileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cardsChanged;
    }

    private void loadCardsFromCollection(JSONObject jsonCollection,
                                         List<CollectionInfoEntry> cardsToLoad) {
        JSONArray collectionSets = (JSONArray) jsonCollection.get("colSets");
        for(int i = 0; i < collectionSets.size(); i++){
            // Each set object must hold a "setCards" array; the set's own totals are ignored here
            // because the database recomputes them.
            JSONArray cardsInSet = (JSONArray) ((JSONObject) collectionSets.get(i)).get("setCards");
            for(int j = 0; j < cardsInSet.size(); j++) {
                JSONObject card = (JSONObject) cardsInSet.get(j);
                // json-simple parses whole numbers as Long, so the cast holds for files written by
                // writeToFile. A decimal or missing value throws and discards the whole file.
                int qty = ((Long) card.get("cardQty")).intValue();
                int foilQty =  ((Long) card.get("cardFoilQty")).intValue();
                // Skips only cards whose plain and foil counts are both zero. For example, qty 0
                // and foilQty 2 is kept, while qty 0 and foilQty 0 is dropped.
                if(qty != 0 || qty != foilQty) {
                    // The cardId read from the file is the multiverse ID, so these entries need no
                    // name lookup, unlike deck box rows.
                    CollectionInfoEntry cardEntry = new CollectionInfoEntry(
                            (String) card.get("cardId"), (String) card.get("cardName"), (String) card.get("cardSet"),
                            qty, foilQty);
                    cardsToLoad.add(cardEntry);
                }
            }
        }
    }

    /**
     * Writes the collection as JSON to the given file.
     * @return true if the file was written, false otherwise
     */
    @Override
    public boolean writeToFile(String filename, MTGCollection coll, MTGDatabaseHelper collectionDatabase) {
        boolean isWritten = false;
        //now we want to write the collection information to the file specified
        try {
            //write the object to a file
            JSONObject collectionsJson = new JSONObject();
            JSONArray collectionsArray = new JSONArray();

            JSONObject tempCollection = new JSONObject();
            tempCollection.put("colId", coll.getCollectionID());
            tempCollection.put("colName", coll.getCollectionName());
            tempCollection.put("colCurrQty", coll.getCollectionCurrentQty());
            tempCollection.put("colMaxQty", coll.getCollectionTotalQty());
            JSONArray setsArray = new JSONArray();
            tempCollection.put("colSets", setsArray);
            collectionsArray.add(tempCollection);

            // The collection is attached before its sets are filled; later additions to setsArray
            // still appear, because the same array object is referenced.
            collectionsJson.put("collections", collectionsArray);

            for (MTGCollectionSetEntry setEntry : coll.getCollectionSets()) {
                JSONObject tempSetEntry = new JSONObject();

                tempSetEntry.put("colId", setEntry.getCollectionID());
                tempSetEntry.put("setName", setEntry.getSetName());
                tempSetEntry.put("setCurrQty", setEntry.getCurrentQty());
                tempSetEntry.put("setMaxQty", setEntry.getTotalQty());
                JSONArray tempCardEntryArr = new JSONArray();
                tempSetEntry.put("setCards", tempCardEntryArr);
                //now store the card entry
                //load the set entry if it is not loaded yet
                if (setEntry.getSize() == 0) {
                    // A set whose cards are not in memory yet is filled from the database first;
                    // otherwise it would be written with an empty "setCards" array.
                    collectionDatabase.loadSetEntry(setEntry);
                }
                for (MTGCollectionCardEntry cardEntry : setEntry.getCardsInSetEntry()) {
                    JSONObject tempCardEntry = new JSONObject();
                    tempCardEntry.put("cardId", cardEntry.getMultiverseID());
                    tempCardEntry.put("cardName", cardEntry.getCardName());
                    tempCardEntry.put("cardSet", cardEntry.getCardSet());
                    tempCardEntry.put("cardQty", cardEntry.getCardQty());
                    tempCardEntry.put("cardFoilQty", cardEntry.getCardFoilQty());
                    tempCardEntry.put("cardRarity", cardEntry.getCardRarity());
                    tempCardEntry.put("cardValue", cardEntry.getCardPrice());

                    tempCardEntryArr.add(tempCardEntry);
                }
                setsArray.add(tempSetEntry);
            }
            File fileToWrite = new File(filename);
            FileWriter collectionFileWriter;

            collectionFileWriter = new FileWriter(fileToWrite);

            try {
                collectionsJson.writeJSONString(collectionFileWriter);
                StringWriter writer = new StringWriter();
                collectionsJson.writeJSONString(writer);
            } finally {
                // Closing in finally releases the file even when serialising throws.
                collectionFileWriter.close();
            }
            //ask the media scanner to index the new file so it becomes visible
            MediaScannerConnection.scanFile(MTGDoctorApplication.getInstance().getApplicationContext(),
                    new String[]{fileToWrite.getAbsolutePath()}, null, null);
            // Reached only after the file is closed and the media scan is requested; an
            // IOException anywhere above leaves the result false.
            isWritten = true;
        } catch (IOException e) {
            e.printStackTrace();
            isWritten = false;
        }
        return isWritten;
    }
}
