package gdg.mtg.mtgdoctor.trader;

/**
 * Told when a trade card's price has been fetched.
 */
public interface TraderCardInfoObserver
{
	void priceChange(TraderCardInfo priceInfo);
}
