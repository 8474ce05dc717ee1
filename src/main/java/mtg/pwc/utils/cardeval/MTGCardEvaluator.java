/*
 * Scores a card from the keyword abilities on the first line of its text. A lazily created
 * singleton maps ability phrases to tiers and tiers to weights. A first line that is exactly one
 * known phrase takes that tier's weight, and a comma list sums the weights of the known phrases in
 * it. Any other line, or a total below 1, yields 1, while getCreatureCardEvaluation returns 0 for
 * a null card.
 */
package mtg.pwc.utils.cardeval;

import java.util.HashMap;
import java.util.Map;

import mtg.pwc.utils.MTGCard;

/**
 * TODO THIS WILL NEED TO BE REFACTORED EVENTUALLY
 */
public class MTGCardEvaluator {

    private static MTGCardEvaluator m_Instance;
    /**
     * Tier names link the two maps, because each phrase maps to one of these strings and the same
     * string keys its weight.
     */
    public static String TIER_1 = "Tier_1";
    public static String TIER_2 = "Tier_2";
    public static String TIER_3 = "Tier_3";


    /**
     * Keys are lower-case phrases, matched whole against the lowered first line or against its
     * trimmed comma pieces.
     */
    private Map<String,String> m_abilitiesByTier;
    private Map<String,Float> m_tierRankInfluence;

    private MTGCardEvaluator() {
        loadAbilitiesByTier();
        m_tierRankInfluence = new HashMap<String,Float>();
        //TODO Could read this from a file later
        m_tierRankInfluence.put(TIER_1,3f);
        m_tierRankInfluence.put(TIER_2,2f);
        m_tierRankInfluence.put(TIER_3,1f);
    }


    private void loadAbilitiesByTier() {
    //TODO Could read this from a file later
        m_abilitiesByTier = new HashMap<String,String>();
        //TIER 1 Abilities
        m_abilitiesByTier.put("hexproof",TIER_1);
        m_abilitiesByTier.put("indestructible",TIER_1);
        m_abilitiesByTier.put("double strike",TIER_1);
        m_abilitiesByTier.put("unblockable",TIER_1);
        m_abilitiesByTier.put("infect",TIER_1);
        //TIER 1 Protection
        m_abilitiesByTier.put("protection from all colors",TIER_1);
        //Tier 2 Abilities
        m_abilitiesByTier.put("shroud",TIER_2);
        m_abilitiesByTier.put("flying",TIER_2);
        m_abilitiesByTier.put("deathtouch",TIER_2);
        m_abilitiesByTier.put("lifelink",TIER_2);
        m_abilitiesByTier.put("regeneration",TIER_2);
        m_abilitiesByTier.put("flash",TIER_2);
        //Tier 2 Protections
        m_abilitiesByTier.put("protection from red",TIER_2);
        m_abilitiesByTier.put("protection from blue",TIER_2);
        m_abilitiesByTier.put("protection from green",TIER_2);
        m_abilitiesByTier.put("protection from white",TIER_2);
        m_abilitiesByTier.put("protection from black",TIER_2);
        //Tier 3 Abilities
        m_abilitiesByTier.put("trample",TIER_3);
        m_abilitiesByTier.put("first strike",TIER_3);
        m_abilitiesByTier.put("haste",TIER_3);
        m_abilitiesByTier.put("islandwalk",TIER_3);
        m_abilitiesByTier.put("mountainwalk",TIER_3);
        m_abilitiesByTier.put("forestwalk",TIER_3);
        m_abilitiesByTier.put("swampwalk",TIER_3);
        m_abilitiesByTier.put("plainwalk",TIER_3);
        m_abilitiesByTier.put("wither",TIER_3);
        m_abilitiesByTier.put("vigilance",TIER_3);
        m_abilitiesByTier.put("can't be countered",TIER_3);
    }


    public static MTGCardEvaluator getInstance() {
        if (m_Instance == null){
            m_Instance = new MTGCardEvaluator();
        }
        return m_Instance;
    }

    private float calculateAbilityRankInfluence(MTGCard cardToEvaluate) {
        // A null card and empty text both get the neutral score 1, the same floor that the end of
        // the method applies.
        if (cardToEvaluate == null) return 1;

        String cardText = cardToEvaluate.getCardText();
        // The text is assumed non-null, since length is read without a check.
        if (cardText.length() <= 0) return 1;

        // Only the first line counts, and it is lowered to match the keys, e.g. "Flying" matches
        // "flying" for weight 2.
        String firstLine = cardText.split("\n")[0].toLowerCase();

        if (m_abilitiesByTier.containsKey(firstLine)) {
            return m_tierRankInfluence.get(m_abilitiesByTier.get(firstLine));
        }
        //Could be line is combined abilities
        float rank = 0;
        // Example: "flying, first strike" sums 2 and 1 to 3, and unknown pieces add nothing. A
        // line with no known phrase, e.g. "{T}: Add {G}", ends at 0 and is raised to 1.
        if (firstLine.contains(",")) {
            String[] possibleAbilities = firstLine.split(",");
            for(int i = 0; i < possibleAbilities.length; i++) {
                String ability = possibleAbilities[i].trim();
                if (m_abilitiesByTier.containsKey(ability)) {
                    rank += m_tierRankInfluence.get(m_abilitiesByTier.get(ability));
                }
            }
        }
        //TODO Adjust rank based on the amount of them (Converter)
        return Math.max(rank,1f);
    }

    public float getCreatureCardEvaluation(MTGCard cardToEvaluate) {
        float evaluation = 0f;
        // Here 0 marks a null card, because every scored card gets at least 1.
        if (cardToEvaluate == null) return evaluation;
        //TODO Here we would be able to give a numeric rank to a card

        evaluation = calculateAbilityRankInfluence(cardToEvaluate);

        return evaluation;
    }
}
