/*
 * Holds one simulation's card list, a start and an end index into it, and a result text.
 * GameSimulationViewerActivity shows the cards from start up to, but not including, end.
 */
package gdg.mtg.mtgdoctor.gamesim;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCard;

public class GameSimulationResultRecord
{
     
    private String m_simulationResult;
    private ArrayList<MTGCard> m_cardInSimulation;
    private int m_start;
    private int m_end;
    
    public GameSimulationResultRecord(ArrayList<MTGCard> cardInSimulation, int start, int end, String result)
    {
        m_simulationResult = result;
        m_cardInSimulation = cardInSimulation;
        m_start = start;
        m_end = end;
    }
    
    public ArrayList<MTGCard> getCardsInSimulation()
    {
        // Returns the stored list itself, so changes made through it affect this record.
        return m_cardInSimulation;
    }
    
    public String getSimulationResult()
    {
        return m_simulationResult;
    }
    
    public int getStart()
    {
        return m_start;
    }
    
    public int getEnd()
    {
        return m_end;
    }

}
