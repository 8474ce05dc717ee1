/*
 * Builds one row of an Excel XML spreadsheet, either for a single collection card or, when no card
 * is given, the header row that titles the columns. createRow opens the Row element, then appends
 * six cells in a fixed order. Each append method picks either a header title or the card's value
 * and passes it to appendCell, which wraps it in Cell and Data elements. The sheet writer creates
 * one header adapter and then one adapter per card, so header and data rows share this code and
 * their columns stay aligned.
 */
package gdg.mtg.mtgdoctor.collections.file.excel;

import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;

import java.io.FileWriter;
import java.io.IOException;

public class RowAdapter implements IExcelElementAdapter {

    /**
     * Titles used only by the header row; they appear in the cell order set by createRow, not the
     * order declared here, so collector number is the last column.
     */
    public static final String ROW_TITLE_MULTIVERSE = "Multiverse ID";
    public static final String ROW_TITLE_NAME = "Card Name";
    public static final String ROW_TITLE_NUMBER = "Collector Number";
    public static final String ROW_TITLE_QTY = "Qty";
    public static final String ROW_TITLE_QTY_FOIL = "Qty Foil";
    public static final String ROW_TITLE_RARITY = "Rarity";
    /**
     * Null selects header mode; set once in the constructor and checked by every append method.
     */
    MTGCollectionCardEntry mCardEntry;

    /**
     * Instantiate a new row adapter.
     *
     * @param card the card for the row to represent. If null, a header row is created.
     */
    public RowAdapter(MTGCollectionCardEntry card) {
        mCardEntry = card;
    }

    /**
     * Write this Excel row to the provided file stream.
     *
     * @param fileWriter stream to write to
     * @throws IOException an error in writing to the file system
     */
    @Override
    public void writeToFile(FileWriter fileWriter) throws IOException {
        // The whole row is built in memory before writing, so an exception from a card getter
        // leaves nothing of this row in the file.
        String row = createRow();
        fileWriter.write(row);
    }

    private String createRow() {
        StringBuilder builder = new StringBuilder();
        // StyleID 2 points at the bold font style that the workbook declares in its Styles block;
        // data rows carry no style attribute.
        if (mCardEntry == null) { // this should only be null when generating the header row
            builder.append('<').append(WorkbookAdapter.WORKBOOK_NAMESAPCE)
                    .append(":Row ").append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":StyleID=\"2\">\n");
        } else {
            builder.append('<').append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Row>\n");
        }

        // Call order here is the column order for header and data rows alike; moving one call
        // moves that column in both, and the title list above does not need to change.
        appendMultiverseId(builder);
        appendCardName(builder);
        appendQuantity(builder);
        appendQuantityFoil(builder);
        appendRarity(builder);
        appendCollectorNumber(builder);

        builder.append("</").append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Row>\n");
        return builder.toString();
    }

    private void appendMultiverseId(StringBuilder builder) {
        String rowValue, rowValueName = "String";
        if (mCardEntry == null) {
            rowValue = ROW_TITLE_MULTIVERSE;
        } else {
            rowValue = mCardEntry.getMultiverseID();
        }

        appendCell(builder, rowValue, rowValueName);
    }

    private void appendCardName(StringBuilder builder) {
        String rowValue, rowValueName = "String";
        if (mCardEntry == null) {
            rowValue = ROW_TITLE_NAME;
        } else {
            rowValue = mCardEntry.getCardName();
        }

        appendCell(builder, rowValue, rowValueName);
    }

    private void appendQuantity(StringBuilder builder) {
        // Quantities are typed Number so the spreadsheet treats them as numbers; the header
        // switches to String because its cell holds a title, e.g. a quantity of 3 becomes "3" with
        // Type Number.
        String rowValue, rowValueName = "Number";
        if (mCardEntry == null) {
            rowValue = ROW_TITLE_QTY;
            rowValueName = "String";
        } else {
            rowValue = "" + mCardEntry.getCardQty();
        }

        appendCell(builder, rowValue, rowValueName);
    }

    private void appendQuantityFoil(StringBuilder builder) {
        String rowValue, rowValueName = "Number";
        if (mCardEntry == null) {
            rowValue = ROW_TITLE_QTY_FOIL;
            rowValueName = "String";
        } else {
            rowValue = "" + mCardEntry.getCardFoilQty();
        }

        appendCell(builder, rowValue, rowValueName);
    }

    private void appendRarity(StringBuilder builder) {
        String rowValue, rowValueName = "String";
        if (mCardEntry == null) {
            rowValue = ROW_TITLE_RARITY;
        } else {
            rowValue = mCardEntry.getCardRarity();
        }

        appendCell(builder, rowValue, rowValueName);
    }

    private void appendCollectorNumber(StringBuilder builder) {
        String rowValue, rowValueName = "String";
        if (mCardEntry == null) {
            rowValue = ROW_TITLE_NUMBER;
        } else {
            rowValue = mCardEntry.getCardCollectorNumber();
        }

        appendCell(builder, rowValue, rowValueName);
    }

    /**
     * Only the value is escaped; the type comes from the fixed literals the callers pass.
     */
    private void appendCell(StringBuilder builder, String rowValue, String rowValueType) {
        builder.append('<').append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Cell>\n")
                .append('<').append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Data ")
                .append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Type=\"").append(rowValueType).append("\">")
                .append(escapeXml(rowValue))
                .append("</").append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Data>\n")
                .append("</").append(WorkbookAdapter.WORKBOOK_NAMESAPCE).append(":Cell>\n");
    }

    /**
     * Null passes through unchanged. The ampersand is replaced first so the entities added by the
     * later replacements are not escaped again, e.g. "R&D <x>" becomes "R&amp;D &lt;x&gt;".
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
