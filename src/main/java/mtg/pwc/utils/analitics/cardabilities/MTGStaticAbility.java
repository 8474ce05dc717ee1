package mtg.pwc.utils.analitics.cardabilities;

/**
 * An ability that is always on, with no activation cost.
 */
public abstract class MTGStaticAbility implements IMTGCardAbility {
}
