package gdg.mtg.mtgdoctor.booster.strategy;

import mtg.pwc.utils.MTGCard;

/**
 * Represents an interface for choosing special cards for a set.
 */
public interface BoosterCardRequirement {

	/**
	 * Returns true when the card may fill the slot it is being checked for.
	 */
	public boolean meetsRequirement(MTGCard cardToCheck);
	
}
