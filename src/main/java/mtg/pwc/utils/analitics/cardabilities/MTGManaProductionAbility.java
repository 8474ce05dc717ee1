/*
 * Parses mana-producing ability text. isAbilityType checks for either of two "Add ... to your mana
 * pool" forms. loadAbilityTarget splits the text on periods, takes the activation cost and
 * produced mana from the first sentence, and takes produced mana or spend restrictions from later
 * sentences. Produced mana is kept as a symbol array that each later match replaces, while
 * restrictions accumulate in the inherited list that toString prints with the mana.
 */
package mtg.pwc.utils.analitics.cardabilities;

import java.util.ArrayList;
import java.util.HashMap;

public class MTGManaProductionAbility extends MTGActivatedAbility {

    /**
     * Group 1 captures the whole cost before the colon, e.g. "{TAP}, {1}" from "{TAP}, {1}: Add
     * {G} to your mana pool".
     */
    private final static String m_prtActivationCost = "((\\{(TAP|[0-9]|[RGUBWX])\\},*\\s*)+):.*";
    private final static String m_prtRestriction = "Spend this mana only to cast (creature|instant|sorcery|artifact|Elemental|Myr|Eldrazi|multicolor) spells (or (creature|instant|sorcery|artifact|Elemental|Myr|Eldrazi) spells)*.*";
    private final static String m_ptrManaProductionPart = "Add ((\\{([RGBWUX]|[0-9])\\})+) to your mana pool.*";
    private final static String m_ptrManaProductionPart2 = "Add (one|two|three|four|five|six|seven|X) mana of any (one )?color to your mana pool.*";

    private String m_abilityCosts;

    /**
     * Stays empty until a mana sentence is parsed, so toString prints no mana for text that
     * matched neither form.
     */
    private String m_manaProducedSymbols[] = new String[0];

    private HashMap<String,Integer> m_prodcedWordsToNumbers = new HashMap<>();

    public MTGManaProductionAbility() {
        //TODO add X?
        m_prodcedWordsToNumbers.put("one",1);
        m_prodcedWordsToNumbers.put("two",2);
        m_prodcedWordsToNumbers.put("three",3);
        m_prodcedWordsToNumbers.put("four",4);
        m_prodcedWordsToNumbers.put("five",5);
        m_prodcedWordsToNumbers.put("six",6);
        m_prodcedWordsToNumbers.put("seven",7);

        // Each instance gets its own list, and restriction matches append to it; once it is
        // non-empty, isValidTargetType only accepts the listed types.
        m_targetRestriction = new ArrayList<String>();
    }

    @Override
    public boolean isAbilityType(String cardText) {
        //TODO Refactor Later
        return (cardText.matches(".*" + m_ptrManaProductionPart + ".*(\n)?"))||
                (cardText.matches(".*" + m_ptrManaProductionPart2 + ".*(\n)?"));
    }

    @Override
    public void loadAbilityTarget(String cardText) {
        // Each period-separated sentence becomes a part, e.g. "{T}: Add {G}{G} to your mana pool.
        // Spend ..." gives "{T}: Add {G}{G} to your mana pool" as the cost part.
        String[] cardTextParts = cardText.split("\\.");

        String costLine = cardTextParts[0].trim();
        System.out.println("Cost Line: " + costLine + " --- " + costLine.matches(m_prtActivationCost));

        //Start by getting the ability costs as they are the easier ones to detect
        if (costLine.matches(m_prtActivationCost)) { //TODO Better safe check here
            // The cost is stored first, and then the line is cut at its first colon, which leaves
            // e.g. "Add {G}{G} to your mana pool" for the mana patterns.
            m_abilityCosts = costLine.replaceFirst(m_prtActivationCost,"$1");

            //Get the rest of the line
            costLine = costLine.substring(costLine.indexOf(':')+1).trim();
            System.out.println("Cost Remainder: " + costLine);

            //Get the Mana Part
            if (costLine.matches(m_ptrManaProductionPart)) {
                // Group 1 keeps just the braces, e.g. "{G}{G}", which the false flag parses symbol
                // by symbol.
                String manaProducedInfo = costLine.replaceAll(m_ptrManaProductionPart,"$1");
                processManaCostString(manaProducedInfo,false);
            } else if (costLine.matches(m_ptrManaProductionPart2)) {
                // Group 1 is the count word, e.g. "two", which is turned into that many any-color
                // markers.
                String manaProducedInfo = costLine.replaceAll(m_ptrManaProductionPart2,"$1");
                processManaCostString(manaProducedInfo,true);
            }
        }

        // Later sentences can add mana or spend restrictions, and each mana match replaces, rather
        // than extends, the symbols from earlier sentences.
        for (int i = 1; i < cardTextParts.length; i++) {
            String additionalInfo = cardTextParts[i].trim();
            //Check if is what kind of part it is, Mana, Rule / range or special (Containg word $ for X spells)
            if (additionalInfo.matches(m_ptrManaProductionPart)) {
                String manaProducedInfo = additionalInfo.replaceAll(m_ptrManaProductionPart,"$1");
                processManaCostString(manaProducedInfo,false);
            } else if (additionalInfo.matches(m_ptrManaProductionPart2)) {
                String manaProducedInfo = additionalInfo.replaceAll(m_ptrManaProductionPart2,"$1");
                processManaCostString(manaProducedInfo,true);
                //TODO Any color handling
            } else if (additionalInfo.matches(m_prtRestriction)) {
                //TODO ONLY MULTICOLOR, ELDRAZI, MYR and other buffs like Elemental could be card Desiderants
                additionalInfo = additionalInfo.replaceAll(m_prtRestriction,"$1");
                // Only group 1, the first spell type named, is stored, e.g. "creature" from "Spend
                // this mana only to cast creature spells or artifact spells", so the type after
                // "or" is dropped.
                m_targetRestriction.add(additionalInfo);
            }
        }
    }

    private void processManaCostString(String manaCostText, boolean anyColor) {
        if (anyColor) {
            // Count words map to numbers, e.g. "three" gives {"!","!","!"}, one marker per mana of
            // any color.
            Integer amount = m_prodcedWordsToNumbers.get(manaCostText);
            if (amount == null) {
                // Amounts without a number, such as X, are kept as that symbol.
                m_manaProducedSymbols = new String[] { manaCostText };
                return;
            }
            m_manaProducedSymbols = new String[amount];
            for (int i = 0 ; i < amount ; i++) {
                m_manaProducedSymbols[i] = "!"; //Is ! okay?
            }
        } else {
            System.out.println("Mana Cost Text: " + manaCostText);
            //TODO What about non amount types like X
            m_manaProducedSymbols =  manaCostText.split("\\}");
            for (int i = 0; i < m_manaProducedSymbols.length; i++) {
                m_manaProducedSymbols[i] = m_manaProducedSymbols[i].replace("{","");
            }
        }
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append("Mana: ");
        for (int i = 0; i < m_manaProducedSymbols.length; i++) {
            builder.append(m_manaProducedSymbols[i]);
        }
        builder.append("\n");

        builder.append("Restrictions: ");
        // Every restriction, the last included, is followed by a comma.
        for (int i = 0; i < m_targetRestriction.size(); i++) {
            builder.append(m_targetRestriction.get(i));
            builder.append(",");
        }
        builder.append("\n");

        return builder.toString();
    }
}
