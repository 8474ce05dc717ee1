/*
 * Holds one card's price quotes and store link, using -1 to mark a price that is not known. The
 * text getters turn any negative price into the placeholder -.-- and print every other value as a
 * plain double.
 */
package mtg.pwc.utils;

public class MTGPriceData
{
    private String m_sId;
    /**
     * Each price starts at -1, so a price never set reads as the -.-- placeholder in its text
     * getter.
     */
    private double m_dLowPrice  = -1;
    private double m_dAvgPrice  = -1;
    private double m_dHighPrice = -1;
    private double m_dAvgFoilPrice = -1;
    private String m_sStoreLink;
    
    public  MTGPriceData(String CardId, double low, double avg, double high, double avgFoil, String Link) 
    { 
        m_sId           = CardId;
        m_dLowPrice     = low;
        m_dAvgPrice     = avg;
        m_dHighPrice    = high;
        m_dAvgFoilPrice = avgFoil;
        m_sStoreLink    = Link;
    }
    
    /**
     * Leaves the average foil price at its -1 default.
     */
    public MTGPriceData(String CardId, double low, double avg, double high, String Link) 
    { 
        m_sId           = CardId;
        m_dLowPrice     = low;
        m_dAvgPrice     = avg;
        m_dHighPrice    = high;
        m_sStoreLink    = Link;
        
    }
    
    public String getID() {return m_sId;}
    public double getLowPrice() {return m_dLowPrice;}
    /**
     * Only negative values become the placeholder: 0 prints as 0.0 and 1.5 as 1.5, using Java's
     * default double-to-string formatting rather than two fixed decimals.
     */
    public String getLowPriceText() {return (m_dLowPrice < 0) ? "-.--" : m_dLowPrice+"";}
    public double getAveragePrice() {return m_dAvgPrice;}
    public String getAveragePriceText() {return (m_dAvgPrice < 0) ? "-.--" : m_dAvgPrice+"";}
    public double getAverageFoilPrice() {return m_dAvgFoilPrice;}
    public String getAverageFoilPriceText() {return (m_dAvgFoilPrice < 0) ? "-.--" : m_dAvgFoilPrice+"";}
    public double getHighPrice() {return m_dHighPrice;}
    public String getHighPriceText() {return (m_dHighPrice < 0) ? "-.--" : m_dHighPrice+"";}
    public String getStoreLink() {return m_sStoreLink;}
    
    public void setID(String CardId) {m_sId = CardId;}
    public void setLowPrice(double price) {m_dLowPrice = price;}
    public void setAveragePrice(double price) {m_dAvgPrice = price;}
    public void setHighPrice(double price) {m_dHighPrice = price;}
    public void setAverageFoilPrice(double price) {m_dAvgFoilPrice = price;}
    public void setStoreLink(String link) {m_sStoreLink = link;}
}
