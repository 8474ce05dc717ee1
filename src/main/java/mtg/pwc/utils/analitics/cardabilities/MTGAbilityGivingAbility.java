/*
 * Static ability whose loading ignores the text, while both checks return false for every input,
 * so it claims no card text and accepts no target type.
 */
package mtg.pwc.utils.analitics.cardabilities;

import java.util.ArrayList;

public class MTGAbilityGivingAbility extends MTGStaticAbility {

    ArrayList<IMTGCardAbility> m_givenAbilities;

    @Override
    public void loadAbility(String cardtext) {
    }

    @Override
    public boolean isAbilityType(String cardText) {
        return false;
    }

    @Override
    public boolean isValidTargetType(String targetType) {
        return false;
    }

}
