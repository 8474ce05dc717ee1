package gdg.mtg.mtgdoctor.collections.file;

import gdg.mtg.mtgdoctor.collections.MTGCollection;

import java.util.List;

import mtg.pwc.utils.database.MTGDatabaseHelper;

/**
 * Reads and writes collection files of one format.
 */
public interface CollectionFileParser {

    List<CollectionInfoEntry> parseFile(String filePath);

    boolean writeToFile(String filename, MTGCollection coll, MTGDatabaseHelper collectionDatabase);
}
