package mtg.pwc.utils.database;

/**
 * Listener of a database move to the SD card.
 */
public interface DBTransferToSDListener
{
}
