/*
 * Abstract holder for a deck and two tunable numbers that subclasses read through the getters: a
 * land share defaulting to 0.4 and a mana cut defaulting to 0.
 */
package mtg.pwc.utils.analitics.decktypes;

import mtg.pwc.utils.MTGDeck;

public abstract class MTGDeckType {

    protected MTGDeck m_Deck;
    protected double m_landCardPercent = 0.4; //TODO Try to have a better number here
    protected double m_manaCut = 0.0;

    public void setDeck(MTGDeck m_Deck) {
        this.m_Deck = m_Deck;
    }

    public double getLandPercent() {
        return m_landCardPercent;
    }

    public void setManaCut(double amount) {
        this.m_manaCut = amount;
    }

    public double getManaCut() {
        return m_manaCut;
    }
}
