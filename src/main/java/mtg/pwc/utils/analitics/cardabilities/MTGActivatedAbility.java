/*
 * Base for activated abilities, where loadAbility delegates to the subclass's loadAbilityTarget
 * and the restriction list that parsing fills decides which target types are valid. Cost splitting
 * is a separate call that loadAbility does not make.
 */
package mtg.pwc.utils.analitics.cardabilities;

import java.util.ArrayList;

public abstract class MTGActivatedAbility implements IMTGCardAbility {

    protected ArrayList<String> m_activityCostList;
    protected ArrayList<String> m_targetRestriction;

    public void loadActivityCost(String cardText) {
        m_activityCostList = new ArrayList<String>();

        // Example: "{T}, {1}: Add {G}" gives costs "{T}" and " {1}", and the pieces are not
        // trimmed. Text without a colon leaves the list empty.
        if (cardText != null && cardText.contains(":")) {
            String[] cardTextParts = cardText.split(":");
            String activationCost = cardTextParts[0];
            if (activationCost.contains(",")) {
                String[] activityCosts = activationCost.split(",");
                for (String cost : activityCosts) {
                    m_activityCostList.add(cost);
                }
            } else {
                m_activityCostList.add(activationCost);
            }
        }
    }

    @Override
    public void loadAbility(String cardText) {
        loadAbilityTarget(cardText);
    }

    public abstract void loadAbilityTarget(String cardText);

    @Override
    public boolean isValidTargetType(String targetType) {
        // A null or empty restriction list means no restriction, so every target type passes.
        if (m_targetRestriction != null && m_targetRestriction.size() > 0) {
            return m_targetRestriction.contains(targetType);
        }
        return true;
    }
}
