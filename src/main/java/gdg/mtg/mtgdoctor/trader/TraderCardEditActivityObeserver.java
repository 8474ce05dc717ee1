package gdg.mtg.mtgdoctor.trader;

/**
 * Told by the trade card edit window when a card is removed or its price is to be fetched again.
 */
public interface TraderCardEditActivityObeserver
{
	void traderCardInformationRemoved(TraderCardInfo info);

	void reloadPrice(TraderCardInfo priceInfo);
}
