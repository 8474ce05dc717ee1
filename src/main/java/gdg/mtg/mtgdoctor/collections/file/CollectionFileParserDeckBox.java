package gdg.mtg.mtgdoctor.collections.file;

import gdg.mtg.mtgdoctor.collections.MTGCollection;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

/**
 * Reads Deckbox CSV exports. Writing in this format always returns false.
 */
public class CollectionFileParserDeckBox implements CollectionFileParser{

    private static CollectionFileParserDeckBox m_Instance = null;

    private CollectionFileParserDeckBox() {

    }

    public static CollectionFileParserDeckBox getInstance(){
        if(m_Instance == null){
            m_Instance = new CollectionFileParserDeckBox();
        }
        return m_Instance;
    }

    /**
     * Parses the deck box CSV file and reads the cards found in it.
     *
     * @param filePath A String representing the path to the file to be parsed.
     *  @return The cards read from the file, or null if the file could not be parsed
     */
    @Override
    public List<CollectionInfoEntry> parseFile(String filePath) {
        List<CollectionInfoEntry> cardsLoaded = new ArrayList<CollectionInfoEntry>();
        Reader fileReader = null;
        try {
            fileReader = new FileReader(filePath);
            // The column names are given explicitly, so the file's own header line is parsed as a
            // record too and has to be skipped below. Fields are read by these names, so the
            // file's columns must follow this order.
            Iterable<CSVRecord> collectionRecords = CSVFormat.DEFAULT
                    .withHeader("Count", "Tradelist Count", "Name", "Foil",
                                "Textless", "Promo", "Signed", "Edition",
                                "Condition", "Language", "Card Number")
                    .parse(fileReader);
            //we need to look at each csv record
            int index = 0; //used to skip the header line
            for(CSVRecord record : collectionRecords){
                //read the results - skip first line because this is the header for the table
                if(index == 0){
                    index += 1;
                    continue;
                }
                //read through the columns, and create the object
                String countText = record.get("Count");
                String name = record.get("Name");
                String setName = record.get("Edition");
                String foil = record.get("Foil");
                //now store this as an object, and continue on
                int cardCount;
                if(countText != null && countText.length() > 0){
                    // A count that is not a number throws, and the catch below then discards the
                    // whole file.
                    cardCount = Integer.parseInt(countText);
                }
                else {
                    cardCount = 0;
                }
                boolean isFoil;
                // Any non-empty Foil text marks the row as foil.
                if(foil != null && foil.length() > 0){
                    isFoil = true;
                }
                else{
                    isFoil = false;
                }
                //process cardname and fix titles
                name = processCardName(name);
                setName = fixSet(setName);

                // The id is left empty here and is resolved later by name and set. Each row holds
                // either foil or regular copies, never both.
                CollectionInfoEntry tempEntry = new CollectionInfoEntry(cardCount, "", name, isFoil, setName);
                cardsLoaded.add(tempEntry);
            }
        } catch (FileNotFoundException e) {
            // Any failure returns null, dropping the rows already read.
            e.printStackTrace();
            cardsLoaded = null;
        } catch (IOException e) {
            e.printStackTrace();
            cardsLoaded = null;
        }
        catch (Exception e){
            e.printStackTrace();
            cardsLoaded = null;
        }
        finally {
            if(fileReader != null){
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cardsLoaded;
    }

    /**
     * Writing deck box files is not supported.
     * @return Always false
     */
    @Override
    public boolean writeToFile(String filename, MTGCollection coll, MTGDatabaseHelper collectionDatabase) {
        return false;
    }

    /**
     * Cuts the name at the first '(', e.g. "Forest (Unglued)" becomes "Forest".
     */
    private String processCardName(String cardName){
        //need to get rid of the (...)
        if(cardName.contains("(")){
            String nameOut = cardName.substring(0, cardName.indexOf('('));
            nameOut = nameOut.trim();
            cardName = nameOut;
        }
        return cardName;
    }

    /**
     * Keeps the text before "Core Set", e.g. "Magic 2014 Core Set" becomes "Magic 2014".
     */
    private String fixSet(String setName){
        if(setName.contains("Core Set")){
            int index = setName.indexOf("Core Set");
            setName = setName.substring(0, index).trim();
        }
        return setName;
    }
}
