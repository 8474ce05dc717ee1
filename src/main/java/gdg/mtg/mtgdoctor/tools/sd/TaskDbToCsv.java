/*
 * Exports every card in the local card database as CSV text to a caller-supplied stream on a
 * background thread, and reports start, per-card progress and completion to a weakly held
 * listener. doInBackground opens the database, loads all cards with a null query, and writes a
 * header row and then one row per card through writeCardCsv. writeCardCsv formats each row via
 * printCsvLine and encodeField and records any write error in a shared flag. onPostExecute then
 * closes the stream and reports the combined result, so once the task is executed it owns the
 * stream.
 */
package gdg.mtg.mtgdoctor.tools.sd;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class TaskDbToCsv extends AsyncTask<Void, Void, Boolean> {

    private MTGLocalDatabaseHelper mCardsDb;
    private OutputStream mOutStream;
    /**
     * Held weakly so a running export does not keep the listener alive; every use re-reads it and
     * tolerates null.
     */
    private WeakReference<DbToCsvListener> mListener;
    /**
     * Set by writeCardCsv on any IOException and never cleared, so a single failed row makes the
     * whole export report false.
     */
    private boolean mWriteFailed;

    public TaskDbToCsv(MTGLocalDatabaseHelper db, OutputStream outputStream, DbToCsvListener listener) {

        mCardsDb = db;
        mOutStream = outputStream;
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected void onPreExecute() {

        if(mListener != null) {

            DbToCsvListener listener = mListener.get();

            if(listener != null)
                listener.onStarted();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // The export runs only while the listener is still reachable; if it has been collected
        // before the work starts, nothing is written and the result is false.
        if(mListener == null) {

            return false;
        }

        DbToCsvListener listener = mListener.get();

        if(listener == null) {

            return false;
        }

        boolean opened = mCardsDb.tryDBOpen();

        if(!opened) {

            return false;
        }

        List<MTGCard> outCards = new ArrayList<>();

        mCardsDb.getCardsByQuery(null, outCards);

        // A null card writes the header row.
        writeCardCsv(null, mOutStream);

        // count advances for every list entry, including skipped null cards, so progress stays
        // relative to outCards.size(); with three cards where the second is null, the updates are
        // (1,3) and (3,3).
        int count = 0;

        for(MTGCard card : outCards) {

            count++;

            // Re-read on each row because the listener may be collected mid-export; writing
            // continues even then and only the progress reports stop. updateProgress is called
            // from the worker thread, not the UI thread.
            listener = mListener.get();

            if(card != null) {

                writeCardCsv(card, mOutStream);

                if(listener != null)
                    listener.updateProgress(count, outCards.size());

            }

        }

        // Write errors are recorded in writeCardCsv, so true means the database opened and every
        // write succeeded.
        return !mWriteFailed;
    }

    private void writeCardCsv(MTGCard card, OutputStream outputStream) {

        StringBuilder outLine = new StringBuilder();

        // The header labels are passed in the same parameter order as the card values, so header
        // and rows end up with matching columns.
        if(card == null) {

            printCsvLine("Miltiverse Id",
                    "Card Name",
                    "Artist Name",
                    "Rarity",
                    "Power",
                    "Toughness",
                    "Mana Cost",
                    "Type",
                    "Rules",
                    "CMC",
                    "Set",
                    "Set Short",
                    "Number",
                    outLine);
        }
        else {

            printCsvLine(card.getMultiverseID(),
                    card.getCardName(),
                    card.getCardArtistName(),
                    card.getCardRarity(),
                    "" + card.getPower(),
                    "" + card.getToughness(),
                    card.getManaString(),
                    card.getCardType(),
                    card.getCardText(),
                    "" + card.getConvertedManaCost(),
                    card.getCardSetName(),
                    card.getCardSetShortName(),
                    "" + card.getCardNumber(),
                    outLine);
        }

        try {

            String line = outLine.toString();

            Log.d("CSV", "Writing - " + line);

            // getBytes uses the platform default charset.
            byte[] outBytes = line.getBytes();

            outputStream.write(outBytes, 0, outBytes.length);
        } catch (IOException e) {

            mWriteFailed = true;
            e.printStackTrace();
        }
    }

    private void printCsvLine(String multiverseId,
                              String cardName,
                              String artistName,
                              String cardRarity,
                              String cardPower,
                              String cardToughness,
                              String mana,
                              String typePrinted,
                              String rulesPrinted,
                              String convertedManaCost,
                              String setName,
                              String setShort,
                              String cardNumber,
                              StringBuilder outLine) {

        // Columns are written in a fixed order that differs from the parameter order: id, name,
        // rarity, power, toughness, mana, CMC, type, set, set short, number, rules, artist. Only
        // the free-text fields pass through encodeField; the others are appended as they are, and
        // a null among them appends "null".
        outLine.append(encodeField(multiverseId));
        outLine.append(",");
        outLine.append(encodeField(cardName));
        outLine.append(",");
        outLine.append(cardRarity);
        outLine.append(",");
        outLine.append(cardPower);
        outLine.append(",");
        outLine.append(cardToughness);
        outLine.append(",");
        outLine.append(encodeField(mana));
        outLine.append(",");
        outLine.append(convertedManaCost);
        outLine.append(",");
        outLine.append(encodeField(typePrinted));
        outLine.append(",");
        outLine.append(encodeField(setName));
        outLine.append(",");
        outLine.append(setShort);
        outLine.append(",");
        outLine.append(cardNumber);
        outLine.append(",");
        outLine.append(encodeField(rulesPrinted));
        outLine.append(",");
        outLine.append(encodeField(artistName));
        outLine.append("\n");
    }

    /**
     * Returns an empty field for null. A value containing a comma is wrapped in quotes with its
     * inner quotes doubled, so Fire, Ice becomes "Fire, Ice". Newlines are removed afterwards so
     * each card stays on one row.
     */
    private String encodeField(String fieldValue) {

        if(fieldValue == null)
            return "";

        if(fieldValue.contains(",")) {

            fieldValue = "\"" + fieldValue.replace("\"", "\"\"") + "\"";
        }

        if(fieldValue.contains("\n")) {

            fieldValue = fieldValue.replaceAll("\n", "");
        }

        return fieldValue;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        // The stream is closed here, after the result is known, so the caller must not close or
        // reuse it while the task runs; a failed close is only logged and does not change success.
        if(mOutStream != null) {
            try {
                mOutStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(mListener != null) {

            DbToCsvListener listener = mListener.get();

            if(listener != null) {

                listener.onCompleted(success);
            }
        }
    }

    public interface DbToCsvListener {

        void onStarted();

        void updateProgress(int numCards, int totalCards);

        void onCompleted(boolean success);
    }

}
