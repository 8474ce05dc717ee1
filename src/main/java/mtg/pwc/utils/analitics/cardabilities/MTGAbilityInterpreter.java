/*
 * Lazily created singleton that turns card text into an ability object, and mana production is the
 * only kind it tries.
 */
package mtg.pwc.utils.analitics.cardabilities;

public class MTGAbilityInterpreter {

    private static MTGAbilityInterpreter m_instance = null;

    private MTGAbilityInterpreter() {
        //Private Constructor
    }

    public static MTGAbilityInterpreter getInstance() {
        if (m_instance == null) {
            m_instance = new MTGAbilityInterpreter();
        }
        return m_instance;
    }

    //TODO Make a map here K: [String|Regexp] V: [IMTGCardAbility]
    public IMTGCardAbility getAbility(String cardText) {
        // A fresh ability per call keeps parsed state from one card out of the next; null means
        // the text is not a mana production ability.
        IMTGCardAbility abilityToReturn = new MTGManaProductionAbility();
        if (abilityToReturn.isAbilityType(cardText)) {
            abilityToReturn.loadAbility(cardText);
        } else {
            abilityToReturn = null;
        }
        return abilityToReturn;
    }
}
