/*
 * Accepts a card only when its whole text begins with "Partner with", so a partner line that
 * follows other text lines is not detected.
 */
package gdg.mtg.mtgdoctor.booster.requirements;

import gdg.mtg.mtgdoctor.booster.strategy.BoosterCardRequirement;

import mtg.pwc.utils.MTGCard;

public class HasPartnerRequirement implements BoosterCardRequirement
{

    @Override
    public boolean meetsRequirement(MTGCard cardToCheck)
    {
        boolean hasPartner = cardToCheck.getCardText().startsWith("Partner with");
        return hasPartner;
    }
}
