package mtg.pwc.utils.fragments;

/**
 * Interface which should be implemented by anything desiring to be notified of card scans.
 */
public interface MTGCardScannedListener {
    /**
     * Called when a card has been scanned.
     *
     * @param result
     *            The scanned result.
     */
    void onCardScanned(String result);
}
