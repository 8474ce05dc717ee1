package mtg.pwc.utils.analitics.cardabilities;

/**
 * An ability read from a card's rules text.
 */
public interface IMTGCardAbility {

    void loadAbility(String cardText);

    boolean isAbilityType(String cardText);

    boolean isValidTargetType(String targetType);
}
