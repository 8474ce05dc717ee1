package gdg.mtg.mtgdoctor.mtgrules.interfaces;

/**
 * A lettered part of a rule, e.g. "100.1a"; its parent is the rule's ID.
 */
public interface ISubrule extends IRule {

    String getParentID();
}
