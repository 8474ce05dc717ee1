package gdg.mtg.mtgdoctor.wishlist;

/**
 * Told by the wishlist card edit window when a card is removed or its price is to be fetched again.
 */
public interface WishlistCardEditActivityObeserver
{
	void traderCardInformationRemoved(WishlistCardInfo info);

	void reloadPrice(WishlistCardInfo priceInfo);
}
