package gdg.mtg.mtgdoctor.mtgrules.interfaces;

/**
 * One glossary term: listed as a subtopic of the glossary and shown as a rule holding its
 * definition.
 */
public interface IGlossaryItem extends ISubtopic, IRule {
}
