/*
 * Accepts a card only when its text does not begin with "Partner with", the exact inverse of
 * HasPartnerRequirement's prefix test.
 */
package gdg.mtg.mtgdoctor.booster.requirements;

import gdg.mtg.mtgdoctor.booster.strategy.BoosterCardRequirement;

import mtg.pwc.utils.MTGCard;

public class NoPartnerRequirement implements BoosterCardRequirement
{
    @Override
    public boolean meetsRequirement(MTGCard cardToCheck)
    {
        boolean hasPartner = cardToCheck.getCardText().startsWith("Partner with");
        return !hasPartner;
    }
}
