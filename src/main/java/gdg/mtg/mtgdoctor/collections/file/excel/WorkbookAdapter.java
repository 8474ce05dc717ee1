package gdg.mtg.mtgdoctor.collections.file.excel;

import gdg.mtg.mtgdoctor.collections.MTGCollection;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a whole collection as one SpreadsheetML XML workbook, with one worksheet per non-empty
 * set.
 */
public class WorkbookAdapter implements IExcelElementAdapter {


    /**
     * Prefix used for every element and attribute across the excel adapters. It must match the
     * xmlns prefix declared in createOpenTags.
     */
    public static final String WORKBOOK_NAMESAPCE = "ss";
    protected MTGCollection mCollection;

    /**
     * Instantiate a new Excel workbook adapter.
     *
     * @param coll collection to turn into an Excel workbook
     */
    public WorkbookAdapter(MTGCollection coll) {
        mCollection = coll;
    }


    /**
     * Write this workbook to file. Each non-empty set's tab is written individually.
     *
     * @param fileWriter stream to write to
     * @throws IOException an error in writing to the file system
     */
    @Override
    public void writeToFile(FileWriter fileWriter) throws IOException {
        // The styles go out with the opening tags, before any worksheet, so sheets can refer to
        // them. The closing tag must be written last.
        String workbookStart = createOpenTags();
        fileWriter.write(workbookStart);

        for (MTGCollectionSetEntry setEntry : mCollection.getCollectionSets()) {
            // Sets of size 0 are skipped. A collection with no cards still yields a workbook, just
            // one with no worksheets.
            if (setEntry.getSize() != 0) {
                WorksheetAdapter tempSheet = new WorksheetAdapter(setEntry);
                tempSheet.writeToFile(fileWriter);
            }
        }

        String workbookEnd = createClosingTags();
        fileWriter.write(workbookEnd);
    }

    /**
     * Creates the XML header for the workbook.
     *
     * @return an opening tag that represents the associated collection as an Excel workbook
     */
    public String createOpenTags() {
        // 6 is only the starting capacity; the builder grows as needed.
        StringBuilder builder = new StringBuilder(6);
        builder.append("<?xml version=\"1.0\"?>\n")
                .append('<').append(WORKBOOK_NAMESAPCE).append(":Workbook").append(" xmlns:")
                .append(WORKBOOK_NAMESAPCE).append("=\"urn:schemas-microsoft-com:office:spreadsheet\">\n");

        appendStyles(builder);

        return builder.toString();
    }

    private void appendStyles(StringBuilder builder) {
        builder.append('<').append(WORKBOOK_NAMESAPCE).append(":Styles>");
        // Style IDs 1 and 2 are referenced as StyleID strings by WorksheetAdapter's title row and
        // RowAdapter's header row. Renumbering them here means changing those strings too.
        appendSetStyle(builder);
        appendRowHeaderStyle(builder);
        builder.append("</").append(WORKBOOK_NAMESAPCE).append(":Styles>");
    }

    // creates a sheet style for the worksheet tab title. ID is 1
    private void appendSetStyle(StringBuilder builder) {
        builder.append('<').append(WORKBOOK_NAMESAPCE).append(":Style ")
                .append(WORKBOOK_NAMESAPCE).append(":ID=\"1\">\n")
                .append('<').append(WORKBOOK_NAMESAPCE).append(":Font ")
                .append(WORKBOOK_NAMESAPCE).append(":Bold=\"1\" ")
                .append(WORKBOOK_NAMESAPCE).append(":Size=\"18\"/>")
                .append("</").append(WORKBOOK_NAMESAPCE).append(":Style>\n");
    }

    // creates a sheet style for the row header row. ID is 2
    private void appendRowHeaderStyle(StringBuilder builder) {
        builder.append('<').append(WORKBOOK_NAMESAPCE).append(":Style ")
                .append(WORKBOOK_NAMESAPCE).append(":ID=\"2\">\n")
                .append('<').append(WORKBOOK_NAMESAPCE).append(":Font ")
                .append(WORKBOOK_NAMESAPCE).append(":Bold=\"1\" ")
                .append("/>")
                .append("</").append(WORKBOOK_NAMESAPCE).append(":Style>\n");
    }

    /**
     * Creates the footer XML tags for the workbook.
     *
     * @return a closing tag that represents the associated collection as an Excel workbook
     */
    public String createClosingTags() {
        StringBuilder builder = new StringBuilder();
        builder.append("</").append(WORKBOOK_NAMESAPCE).append(":Workbook>");
        return builder.toString();
    }
}
