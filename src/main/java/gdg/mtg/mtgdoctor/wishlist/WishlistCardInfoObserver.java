package gdg.mtg.mtgdoctor.wishlist;

/**
 * Told when a wishlist card's price has been fetched.
 */
public interface WishlistCardInfoObserver
{
	void priceChange(WishlistCardInfo priceInfo);
}
