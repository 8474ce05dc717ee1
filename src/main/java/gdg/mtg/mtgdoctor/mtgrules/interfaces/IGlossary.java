package gdg.mtg.mtgdoctor.mtgrules.interfaces;

/**
 * The glossary group of the rules topics.
 */
public interface IGlossary {

    String getTerm();
}
