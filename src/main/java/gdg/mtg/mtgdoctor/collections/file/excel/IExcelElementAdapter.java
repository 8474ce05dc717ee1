package gdg.mtg.mtgdoctor.collections.file.excel;

import java.io.FileWriter;
import java.io.IOException;

/**
 * One element of a SpreadsheetML workbook that writes itself to a file.
 */
public interface IExcelElementAdapter {

    void writeToFile(FileWriter fileWriter) throws IOException;
}
