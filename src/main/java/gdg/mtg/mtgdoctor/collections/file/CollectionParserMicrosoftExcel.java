package gdg.mtg.mtgdoctor.collections.file;

import android.media.MediaScannerConnection;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;
import gdg.mtg.mtgdoctor.collections.MTGCollection;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;
import gdg.mtg.mtgdoctor.collections.file.excel.WorkbookAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import mtg.pwc.utils.database.MTGDatabaseHelper;

/**
 * Microsoft Excel Spreadsheet Parser
 *
 */
public class CollectionParserMicrosoftExcel implements CollectionFileParser {

    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private final static CollectionParserMicrosoftExcel mInstance;

    /*
     * Static constructor.
     */
    static {
        mInstance = new CollectionParserMicrosoftExcel();
    }


    private CollectionParserMicrosoftExcel() {

    }

    public static CollectionParserMicrosoftExcel getInstance() {
        return mInstance;
    }




    /***
     * Parsing collections in Microsoft Excel format is not supported.
     * @param filePath The file path to the file to be parsed.
     * @return Always null
     */
    @Override
    public List<CollectionInfoEntry> parseFile(String filePath) {
        return null;
    }


    /**
     * Writes the collection as an Excel workbook to the given file.
     * @return true if the file was written, false otherwise
     */
    @Override
    public boolean writeToFile(String filename, MTGCollection coll, MTGDatabaseHelper collectionDatabase) {
        // Starts true, and only an IOException turns it false.
        boolean isWritten = true;
        try {
            File fileToWrite = new File(filename);
            // The file is created or truncated before any set is loaded.
            FileWriter collectionWriter = new FileWriter(fileToWrite);
            try {
                WorkbookAdapter collectionAdapter = new WorkbookAdapter(coll);

                //load the set entries that are not loaded yet
                for(MTGCollectionSetEntry setEntry : coll.getCollectionSets()) {
                    if (setEntry.getSize() == 0) {
                        collectionDatabase.loadSetEntry(setEntry);
                    }
                }
                collectionAdapter.writeToFile(collectionWriter);
            } finally {
                //lets close the stream before I do anything else
                collectionWriter.close();
            }

            // Runs only after the writer is closed, so the indexed file is complete.
            MediaScannerConnection.scanFile(MTGDoctorApplication.getInstance().getApplicationContext(),
                    new String[]{fileToWrite.getAbsolutePath()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
            isWritten = false;
        }
        return isWritten;
    }
}
