/*
 * Renders a deck as a black RGB_565 bitmap 448 pixels wide, with a deck-name line and then one
 * titled block of white count-and-name rows for each non-empty card group. printDeck first adds up
 * the height of every line, using getDeckGroupsHeight for the groups, and allocates the bitmap. It
 * then draws by moving the canvas origin down after each line, so the steps taken in
 * writeCardsPerCategory have to stay in line with the amounts reserved by getDeckGroupsHeight, or
 * rows are clipped or space is left empty. Groups follow the order from MTGCardGroupsInfoManager.
 */
package mtg.pwc.utils.printers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.TextPaint;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardGroupsInfoManager;
import mtg.pwc.utils.MTGDeck;

public class BitmapDeckPrinter implements IDeckPrettyPrinter<Bitmap> {
    /**
     * Used for the deck name and the group titles, and its measured height also sets the baseline
     * offset of every drawn line.
     */
    private TextPaint mHeaderPaint;

    private TextPaint mContentPaint;

    /**
     * The black fill for the whole background, also passed as the paint when the watermark bitmap
     * is drawn.
     */
    private Paint mCanvasPaint;

    public static final int TEXT_LEFT_MARGIN = 10;

    /**
     * Twice this is added to the computed height as padding, but only half of it is used as the
     * top offset when drawing.
     */
    public static final int MARGIN = 20;

    public static final int DECK_IMAGE_WIDTH = 448;

    public static final int TEXT_SIZE_HEADERS = 15;

    public static final int TEXT_SIZE_NORMAL = 12;

    /**
     * The fraction of a line's text height added as a gap, so a measured height of 11 gives a gap
     * of (int) 5.5 = 5.
     */
    public static final float TEXT_SPACE_FACTOR = 0.5f;

    public BitmapDeckPrinter() {
        mHeaderPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        mHeaderPaint.setStyle(Style.FILL);
        mHeaderPaint.setColor(Color.WHITE);
        mHeaderPaint.setTextSize(TEXT_SIZE_HEADERS);

        mContentPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        mContentPaint.setStyle(Style.FILL);
        mContentPaint.setColor(Color.WHITE);
        mContentPaint.setTextSize(TEXT_SIZE_NORMAL);

        mCanvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mCanvasPaint.setStyle(Style.FILL);
        mCanvasPaint.setColor(Color.BLACK);

    }

    @Override
    public Bitmap printDeck(MTGDeck deckToWrite) {
        // Stays null when the deck is null, so callers get no bitmap rather than an empty one.
        Bitmap outBitmap = null;
        if (deckToWrite != null) {
            int canvasHeight = 0, canvasWidth = 0;
            int headerTextHeight, headerLineSpace, contentTextHeight, contentLineSpace;

            headerTextHeight = getTextHeight(mHeaderPaint);
            headerLineSpace = (int) (headerTextHeight * TEXT_SPACE_FACTOR);

            contentTextHeight = getTextHeight(mContentPaint);
            contentLineSpace = (int) (contentTextHeight * TEXT_SPACE_FACTOR);

            // We have 2 lines of text for the deck's info
            canvasHeight = headerTextHeight + (headerLineSpace * 2);

            canvasWidth = DECK_IMAGE_WIDTH;

            deckToWrite.getDeck();

            Bitmap watermarkBitmap = null;
            try {
                // The watermark is optional: if the asset can't be opened, the stack trace is
                // printed and drawing goes on without it.
                InputStream is = MTGDoctorApplication.getInstance().getApplicationContext().getAssets()
                        .open("image/deck_export_icon.png");
                watermarkBitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reserves a second header-sized line after the name line, for the two lines of deck
            // info counted above.
            canvasHeight += headerTextHeight + headerLineSpace;

            canvasHeight += getDeckGroupsHeight(deckToWrite, headerTextHeight, headerLineSpace);

            canvasHeight += 2 * MARGIN;

            outBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);

            Canvas deckCanvas = new Canvas(outBitmap);
            // drawPaint floods the entire bitmap with the black paint, and RGB_565 has no alpha,
            // so the background is opaque.
            deckCanvas.drawPaint(mCanvasPaint);

            // The matching restore undoes every translation made by the group writers, which move
            // the origin down line by line.
            deckCanvas.save();

            deckCanvas.translate(0, MARGIN / 2);

            if (watermarkBitmap != null) {
                // Placed at a fixed x of 332 and MARGIN below the shifted origin, and drawn before
                // any text so the text lies over it.
                deckCanvas.drawBitmap(watermarkBitmap, 332, MARGIN, mCanvasPaint);
            }

            // Text is always drawn at y = headerTextHeight relative to the current origin, so each
            // baseline sits one cap height below it.
            deckCanvas.drawText("Deck Name: " + deckToWrite.getName(), TEXT_LEFT_MARGIN, headerTextHeight, mHeaderPaint);

            // Moves past the name line and its two gaps, and every later line is positioned by
            // translating rather than by an absolute y.
            deckCanvas.translate(0, ((headerLineSpace * 2) + headerTextHeight) * 1);

            writeDeckGroups(deckToWrite, deckCanvas, headerTextHeight, headerLineSpace);

            deckCanvas.restore();


        }

        return outBitmap;
    }

    /**
     * Measures the bounds of the letter A, so the result is a cap height without descenders, and
     * it serves as the line height everywhere.
     */
    private int getTextHeight(TextPaint textPaint) {
        Rect fontRect = new Rect();
        textPaint.getTextBounds("A", 0, 1, fontRect);
        return fontRect.height();
    }

    /**
     * Per non-empty group this adds TEXT_LEFT_MARGIN plus a header line with two gaps, then one
     * content row per card in the group list. For example, with a header of 11 (gap 5) and content
     * of 9 (gap 4), a group of 3 cards adds 11 + 10 + 10 + 3 * 13 = 70.
     */
    private int getDeckGroupsHeight(MTGDeck deckToWrite, int headerTextHeight, int headerLineSpace) {

        String[] groups = MTGCardGroupsInfoManager.getInstance().getGroupTypes();
        int totalHeaderHeight = 0;

        int contentTextHeight = getTextHeight(mContentPaint);
        int contentLineSpace = (int) (contentTextHeight * TEXT_SPACE_FACTOR);

        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            List<MTGCard> groupCards = deckToWrite.getCardsInGroup(group);
            // Empty groups get no height, in line with the drawing pass, which skips their title.
            if (groupCards.size() > 0) {

                // Adding height of a possible header
                totalHeaderHeight += headerTextHeight + TEXT_LEFT_MARGIN + (headerLineSpace * 2);

                // For the number of card in that group
                totalHeaderHeight += groupCards.size() * ((contentTextHeight + contentLineSpace) * 1);
            }

        }

        return totalHeaderHeight;
    }

    /**
     * Each call to writeCardsPerCategory leaves the canvas origin below what it drew, so the next
     * group starts there.
     */
    private void writeDeckGroups(MTGDeck deckToWrite, Canvas outCanvas, int headerTextHeight, int headerLineSpace) {

        String[] groups = MTGCardGroupsInfoManager.getInstance().getGroupTypes();

        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            List<MTGCard> groupCards = deckToWrite.getCardsInGroup(group);
            // A TreeMap keyed by MTGCard needs MTGCard to be comparable; it maps each card to its
            // copy count.
            TreeMap<MTGCard, Integer> temp = new TreeMap<MTGCard, Integer>();

            // Only this exact group name switches the counts to sideboard copies, and every other
            // group reads main-deck copies.
            boolean isSideboard = group.equals("Sideboard");

            for (MTGCard card : groupCards) {
                if (isSideboard) {
                    temp.put(card, deckToWrite.getCopiesForCardInSideboard(card));
                } else {
                    temp.put(card, deckToWrite.getCopiesForCardInDeck(card));
                }

            }

            String label = group;
            writeCardsPerCategory(deckToWrite, temp, label, outCanvas,
                    headerTextHeight, headerLineSpace);
        }
    }

    private void writeCardsPerCategory(MTGDeck deckToWrite, Map<MTGCard, Integer> cardPile, String label,
                                       Canvas outCanvas, int headerTextHeight, int headerLineSpace) {
        int contentTextHeight = getTextHeight(mContentPaint);
        int contentLineSpace = (int) (contentTextHeight * TEXT_SPACE_FACTOR);

        String amount;

        // The rows are printed from this name-keyed map returned for the pile, not from the pile
        // itself.
        Map<String, Integer> deck = deckToWrite.getCardNameMapHelper(cardPile);

        if (cardPile.size() > 0) {

            // The TEXT_LEFT_MARGIN constant is reused here as the vertical gap above a group
            // title.
            outCanvas.translate(0, TEXT_LEFT_MARGIN);

            outCanvas.drawText(label, TEXT_LEFT_MARGIN, headerTextHeight, mHeaderPaint);

            outCanvas.translate(0, ((headerLineSpace * 2) + headerTextHeight) * 1);

        }

        for (String cardName : deck.keySet()) {
            int amountInt = deck.get(cardName);
            // Counts below 10 get two leading spaces so single-digit amounts roughly line up with
            // two-digit ones, as in "  4 x Name" above "12 x Name".
            if (amountInt < 10) {
                amount = "  " + amountInt;
                outCanvas.drawText(amount + " x " + cardName, TEXT_LEFT_MARGIN, headerTextHeight, mContentPaint);
            } else {
                amount = String.valueOf(amountInt);
                outCanvas.drawText(amount + " x " + cardName, TEXT_LEFT_MARGIN,
                        headerTextHeight, mContentPaint);
            }

            // Each row moves down by the content height plus its gap, the same amount per card
            // that getDeckGroupsHeight reserved.
            outCanvas.translate(0, (contentTextHeight + contentLineSpace) * 1);
        }

    }
}
