package gdg.mtg.mtgdoctor.collections.file.excel;

import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes one set as a worksheet: a title row with the set name, then a column header row, then one
 * row per card.
 */
public class WorksheetAdapter implements IExcelElementAdapter {
    protected MTGCollectionSetEntry mCollectionSet;

    /**
     * Instantiate a new sheet adapter.
     *
     * @param set set to turn into an Excel worksheet
     */
    public WorksheetAdapter(MTGCollectionSetEntry set) {
        mCollectionSet = set;
    }

    /**
     * Write this sheet to the provided file stream.
     *
     * @param fileWriter stream to write to
     * @throws IOException an error in writing to the file system
     */
    @Override
    public void writeToFile(FileWriter fileWriter) throws IOException {
        // The opening tags leave Table open, and createClosingTags closes Table and Worksheet, so
        // every row must be written between these two calls.
        String header = createOpeningTags();
        fileWriter.write(header);

        // write Excel row for titles
        RowAdapter tempRow = new RowAdapter(null);
        tempRow.writeToFile(fileWriter);

        // create Excel rows for MTG cards in this set
        for (MTGCollectionCardEntry card : mCollectionSet.getCardsInSetEntry()) {
            RowAdapter tempRow1 = new RowAdapter(card);
            tempRow1.writeToFile(fileWriter);
        }

        // write closing tags
        String footer = createClosingTags();
        fileWriter.write(footer);
    }

    /**
     * Creates the opening tags for the Excel worksheet.
     *
     * @return a opening tag that represents the associated set as an Excel worksheet
     */
    public String createOpeningTags() {
        // 10 is only the starting capacity.
        StringBuilder builder = new StringBuilder(10);
        builder.append('<').append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Worksheet ")
                .append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Name=\"");
        // Cleans the name for the Name attribute only. Quotes are removed, colons become dashes,
        // then "Duel Decks-" is dropped. For example, "Duel Decks: Jace vs. Chandra" becomes "
        // Jace vs. Chandra", keeping the leading space.
        String setName = mCollectionSet.getSetName().replace("\"", "").replace(":", "-").replace("Duel Decks-", "");
        builder.append(escapeXml(setName)).append("\">\n")
                .append('<').append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Table>\n")
                .append('<').append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Row ")
                .append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":StyleID=\"1\">\n");
        // The title cell shows the set name unchanged, with none of the cleaning applied above.
        appendCell(builder, escapeXml(mCollectionSet.getSetName()), "String");
        builder.append("</").append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Row>\n");
        return builder.toString();
    }

    /**
     * Escapes XML markup characters in text written into an attribute or cell.
     */
    private String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Produces the same cell markup as RowAdapter.appendCell.
     */
    private void appendCell(StringBuilder builder, String rowValue, String rowValueType) {
        builder.append('<').append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Cell>\n")
                .append('<').append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Data ")
                .append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Type=\"").append(rowValueType).append("\">")
                .append(rowValue)
                .append("</").append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Data>\n")
                .append("</").append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Cell>\n");
    }

    /**
     * Creates the closing tags for the Excel worksheet.
     *
     * @return a closing tag that represents the associated set as an Excel worksheet
     */
    public String createClosingTags() {
        StringBuilder builder = new StringBuilder();
        builder.append("</").append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Table>\n")
                .append("</").append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Worksheet>");
        return builder.toString();
    }
}
