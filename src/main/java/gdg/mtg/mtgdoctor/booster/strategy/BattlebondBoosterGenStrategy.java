/*
 * Builds a Battlebond-style booster of commons, three uncommon slots and one rare or mythic, where
 * a card naming a partner brings that partner into the pack. The rare is drawn first.
 * getPartnerCard parses its "Partner with" line and finds the partner by name in the pool of the
 * same rarity, which decides whether the uncommon slots shrink to two. The requirement objects
 * keep filler uncommons from starting another pair.
 */
package gdg.mtg.mtgdoctor.booster.strategy;

import gdg.mtg.mtgdoctor.booster.MTGBoosterPackBuilder;
import gdg.mtg.mtgdoctor.booster.requirements.HasPartnerRequirement;
import gdg.mtg.mtgdoctor.booster.requirements.NoPartnerRequirement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGBoosterPack;

public class BattlebondBoosterGenStrategy implements BoosterGenerationStrategy
{
    private BoosterCardRequirement mNoPartnerReq = new NoPartnerRequirement();
    private BoosterCardRequirement mHasPartnerReq = new HasPartnerRequirement();

    /**
     * Matches a whole line "Partner with NAME (reminder...", capturing NAME. Because the group
     * also accepts punctuation it runs to the last "(" on the line: "Partner with Foo Bar
     * (When..." yields "Foo Bar ".
     */
    private Pattern mPartnerPattern = Pattern.compile("Partner with (\\w[\\s\\w\\p{Punct}]+)\\(.*");
    /**
     * Covers partner lines without reminder text, where the name runs to the end of the line.
     */
    private Pattern mPartnerPatternNoDescription = Pattern.compile("Partner with (\\w[\\s\\w\\p{Punct}]+)$");

    @Override
    public MTGBoosterPack boosterGeneratorMTG(MTGBoosterPackBuilder builder, List<MTGCard> foundCards)
    {
        List<MTGCard> boosterCards = new ArrayList<MTGCard>();

        // Step 1, 10 Commons.
        if(builder.getLandCardListMTG().size() <= 0)
        {
            // Without a land pool the land slot becomes an extra common, giving 11 commons.
            builder.addRandomCardFromListMTG(builder.getCommonCardListMTG(), 1, boosterCards);
        }

        builder.addRandomCardFromListMTG(builder.getCommonCardListMTG(), 10, boosterCards);

        // 1 Rare or Mythic
        MTGCard rareInBuster;

        // nextInt(8) + 1 ranges from 1 to 8, so a mythic is drawn only on 8, a 1-in-8 chance, and
        // only when the mythic pool is not empty.
        if(builder.getRandomPicker().nextInt(8) + 1 > 7 && builder.getMythicCardListMTG().size() > 0)
        {
            rareInBuster = builder.getRandomCardsFromListMTG(builder.getMythicCardListMTG(), 1).get(0);
        }
        else
        {
            rareInBuster = builder.getRandomCardsFromListMTG(builder.getRareCardListMTG(), 1).get(0);
        }

        // null means the rare has no partner line or its named partner is not in the pool of its
        // rarity.
        MTGCard partnerCard = getPartnerCard(builder, rareInBuster);

        if(partnerCard != null) // has a partner
        {
            // 2 Uncommon can't have partner
            builder.addRandomCardFromListMTG(builder.getUncommonCarListMTG(), 2, boosterCards, mNoPartnerReq);

            // The partner takes the third uncommon slot, so both branches still put four
            // non-common cards into the pack.
            boosterCards.add(partnerCard);
            boosterCards.add(rareInBuster);

        }
        else // doesn't have a partner
        {
            // Pick uncommons; an uncommon with a partner brings its partner along.
            MTGCard uncommonA = builder.getRandomCardsFromListMTG(builder.getUncommonCarListMTG(), 1).get(0);
            boosterCards.add(uncommonA);

            MTGCard partnerOfUncommon;
            // A partnered first uncommon brings its partner from the uncommon pool, and one
            // non-partner filler completes the three slots.
            if(mHasPartnerReq.meetsRequirement(uncommonA))
            {
                partnerOfUncommon = getPartnerCard(builder, uncommonA);
                boosterCards.add(partnerOfUncommon);

                //need 1 more uncommon up to 3 requirement
                builder.addRandomCardFromListMTG(builder.getUncommonCarListMTG(), 1, boosterCards, mNoPartnerReq);
            }
            else
            {

                // If the second uncommon carries a partner, that partner is the third card;
                // otherwise a non-partner filler is.
                MTGCard uncommonB = builder.getRandomCardsFromListMTG(builder.getUncommonCarListMTG(), 1).get(0);
                boosterCards.add(uncommonB);

                if(mHasPartnerReq.meetsRequirement(uncommonB))
                {
                    partnerOfUncommon = getPartnerCard(builder, uncommonB);
                    boosterCards.add(partnerOfUncommon);
                }
                else
                {
                    builder.addRandomCardFromListMTG(builder.getUncommonCarListMTG(), 1, boosterCards, mNoPartnerReq);
                }



            }


            boosterCards.add(rareInBuster);
        }

        // Step 5, one land anything
        if(builder.getLandCardListMTG().size() > 0)
        {
            // Added last, after the rare, and skipped when the land pool is empty because the
            // extra common already stood in.
            builder.addRandomCardFromListMTG(builder.getLandCardListMTG(), 1, boosterCards);
        }

        MTGBoosterPack booster = new MTGBoosterPack(builder.getLastSetName(), null, boosterCards);

        return booster;
    }

    /**
     * Returns the partner named on the first text line that matches either pattern. Returns null
     * when no line matches, when the card is not mythic, rare or uncommon, or when no card of that
     * rarity has exactly that name.
     */
    private MTGCard getPartnerCard(MTGBoosterPackBuilder builder, MTGCard cardInNeedOfPartner)
    {
        Matcher partnerMatcher = null;
        boolean hasPartner = false;

        // Lines are tested one at a time because matches() needs the whole string and the partner
        // line may sit among other rules text.
        String[] cardTextLines = cardInNeedOfPartner.getCardText().split("\n");

        for(String cardText : cardTextLines)
        {
            // On a match the loop breaks while partnerMatcher still holds that successful matcher,
            // which group(1) below relies on.
            partnerMatcher = mPartnerPattern.matcher(cardText);
            boolean matches = partnerMatcher.matches();
            if(matches)
            {
                hasPartner = matches;
                break;
            }

            partnerMatcher = mPartnerPatternNoDescription.matcher(cardText);
            boolean matchesNoDescription = partnerMatcher.matches();
            if(matchesNoDescription)
            {
                hasPartner = matchesNoDescription;
                break;
            }
        }

        if(hasPartner)
        {
            // trim drops the space the first pattern leaves before "(".
            String partnerName = partnerMatcher.group(1).trim();

            // The partner is looked up in the list of the same rarity
            if(cardInNeedOfPartner.isMythicRare())
            {
                List<MTGCard> cards = builder.getMythicCardListMTG();
                for(MTGCard card : cards)
                {
                    if(card.getCardName().equals(partnerName))
                    {
                        return card;
                    }
                }
            }
            else if(cardInNeedOfPartner.isRare())
            {
                List<MTGCard> cards = builder.getRareCardListMTG();
                for(MTGCard card : cards)
                {
                    if(card.getCardName().equals(partnerName))
                    {
                        return card;
                    }
                }
            }
            else if(cardInNeedOfPartner.isUnCommon())
            {
                List<MTGCard> cards = builder.getUncommonCarListMTG();
                for(MTGCard card : cards)
                {
                    if(card.getCardName().equals(partnerName))
                    {
                        return card;
                    }
                }
            }


        }

        return null;
    }

}
