/*
 * Models a two-sided card as one MTGCard whose inherited fields hold the front face and whose
 * m_mtgFlippedSide holds the back. The flip flag set through setFlipped decides which side most
 * accessors reach. Image, thumbnail, stateful name, text, flavor, rarity, mana count, type,
 * thumbnail bytes written through setDBCardBitmapThumbnail, and database reference follow the
 * flag. Converted cost, power, toughness, getThumbnilInBytes and mana string always read this
 * object's own fields or superclass. The back side must be set, through the constructor or
 * setFlippedSide, before the flag is turned on or toString is called, because those paths
 * dereference it.
 */
package mtg.pwc.utils;

import android.graphics.drawable.Drawable;

import java.util.Map;

import mtg.pwc.utils.database.MTGDatabaseHelper;

public class MTGDualCard extends MTGCard
{   
	//////////////////////////////////////////////////////////////////////////
	//						CLASS VARIABLES
	//////////////////////////////////////////////////////////////////////////
   
    private boolean         m_bCardFlipped = false;
    /**
     * Back face, null after the no-argument constructor until setFlippedSide runs; flip-aware
     * methods read it only while m_bCardFlipped is true, but toString reads it always.
     */
    private MTGCard         m_mtgFlippedSide;
    
	//////////////////////////////////////////////////////////////////////////
	//							METHODS
	//////////////////////////////////////////////////////////////////////////
    
    public MTGDualCard() {}
    
    /**
     * Stores only the back side; the front's fields keep their defaults until setFronSide copies
     * them in.
     */
    public MTGDualCard(MTGCard FlippedCard) {m_mtgFlippedSide = FlippedCard;}
   
    public MTGCard  getFlippedSide() {return m_mtgFlippedSide;}
    /**
     * Changing the flag only redirects later calls; nothing is copied between the two sides.
     */
    public void     setFlipped(boolean bFlip) {m_bCardFlipped = bFlip;}
    public boolean  getFlipped() {return m_bCardFlipped;}
    public void     setFlippedSide(MTGCard NewSide) {m_mtgFlippedSide = NewSide;}
    
    /**
     * Copies field references from FrontSide so the inherited fields become the front face; the
     * drawable, bitmap, mana map and database helper are shared with FrontSide, not duplicated.
     */
    public void     setFronSide(MTGCard FrontSide)
    {
    	m_CardBitmap            = FrontSide.m_CardBitmap;
    	m_cardDrawable          = FrontSide.m_cardDrawable;
    	m_nCardConvertedCost    = FrontSide.m_nCardConvertedCost;
    	m_nCardPower            = FrontSide.m_nCardPower;
    	m_nCardToughness        = FrontSide.m_nCardToughness;
    	m_nManaCount            = FrontSide.m_nManaCount;
    	m_sCardFlavorText       = FrontSide.m_sCardFlavorText;
    	m_sCardName             = FrontSide.m_sCardName;
    	m_sCardRarity           = FrontSide.m_sCardRarity;
    	m_sCardText             = FrontSide.m_sCardText;
    	m_sCardType             = FrontSide.m_sCardType;
    	m_sMultiverseId         = FrontSide.m_sMultiverseId;
    	m_dbHelper              = FrontSide.m_dbHelper;
    	m_sManaString           = FrontSide.m_sManaString;
    	m_sCardSetName          = FrontSide.m_sCardSetName;
    	m_sCardSetShortName     = FrontSide.m_sCardSetShortName;
    }
    
    public Drawable getCardImage()
    {
        return m_bCardFlipped ? m_mtgFlippedSide.getCardImage() : super.getCardImage();
    }
    
    /**
     * Only the showing side receives the helper, so the hidden side keeps whatever reference it
     * already had.
     */
    public void SetDBReference(MTGDatabaseHelper db)
	{
		if(m_bCardFlipped)
			m_mtgFlippedSide.SetDBReference(db);
		else 
			super.SetDBReference(db);
	}
	
    // Returns the name of the side that is currently showing.
    public String getCardStatefulName()
    {
    	return m_bCardFlipped ?  m_mtgFlippedSide.getCardName() : 
    		                      super.getCardName();
    }
    
    public Drawable getThumbnailDrawable()
    {
        return (m_bCardFlipped) ? m_mtgFlippedSide.getThumbnailDrawable()
                                : super.getThumbnailDrawable();
    }

    @Override
    public void setImage(Drawable d)
    {
       // Writes the drawable field of whichever side is showing directly.
       if (m_bCardFlipped)
    	   m_mtgFlippedSide.m_cardDrawable = d;
       else
    	   m_cardDrawable = d;
    }
    
    @Override
    public void setCardText(String sText)
    {
    	if(m_bCardFlipped)
    		m_mtgFlippedSide.m_sCardText = sText;
    	else
    		m_sCardText = sText;
    }
    
    @Override
    public void setCardFlavorText(String sFlavor)
    {
    	if(m_bCardFlipped)
    		m_mtgFlippedSide.m_sCardFlavorText = sFlavor;
    	else
    		m_sCardFlavorText = sFlavor;
    }
    
    @Override
    public String getCardText() 
    {
    	return m_bCardFlipped ? m_mtgFlippedSide.m_sCardText : m_sCardText; 
    }
    
    @Override
    public String getCardFlavor() 
    {
    	return m_bCardFlipped ? m_mtgFlippedSide.m_sCardFlavorText : m_sCardFlavorText; 
    }

    @Override
    public String getCardRarity()
    {
        return m_bCardFlipped ? m_mtgFlippedSide.m_sCardRarity : m_sCardRarity;
    }
    
    @Override
    public void setCardRarity(String sRarity)
    {
    	if(m_bCardFlipped)
    		m_mtgFlippedSide.m_sCardRarity = sRarity;
    	else
    		m_sCardRarity = sRarity;
    }
    
    @Override
    public void setManaCount(Map<String, Integer> nManaCount)
    {
    	if(m_bCardFlipped)
    		m_mtgFlippedSide.m_nManaCount = nManaCount;
    	else
    		m_nManaCount = nManaCount;
    }

    @Override
    public Map<String, Integer> getManaCount() 
    {
    	return m_bCardFlipped ? m_mtgFlippedSide.m_nManaCount : m_nManaCount; 
    }
    
    /**
     * Reads this object's own field whatever the flag, so a flipped card still reports the front's
     * converted cost; power and toughness below behave the same way.
     */
    @Override
    public float getConvertedManaCost()
    {
        return m_nCardConvertedCost;
    }
    
    @Override
    public void setCardType(String sType)
    {
    	if(m_bCardFlipped)
    		m_mtgFlippedSide.m_sCardType = sType;
    	else
    		m_sCardType = sType;
    }
    
    @Override
    public String getCardType()
    {
        return m_bCardFlipped ? m_mtgFlippedSide.m_sCardType : m_sCardType;
    }
    
    @Override
    public float getPower() 
    {
    	return m_nCardPower; 
    }
    
    @Override
    public float getToughness() 
    {
    	return m_nCardToughness; 
    }

 	/**
 	 * Delegates to the showing side, so bytes set while flipped are stored on the back card.
 	 */
 	public void setDBCardBitmapThumbnail(byte[] b)
	{
		if(m_bCardFlipped)
			m_mtgFlippedSide.setDBCardBitmapThumbnail(b);
		else
			super.setDBCardBitmapThumbnail(b);
	}
    
    @Override
    public byte[] getThumbnilInBytes()
    {
    	return super.getThumbnilInBytes();
    }
    
    @Override
    public String toString()
    {
    	// Yields two lines such as Front Name: A, then Back Name: B, reading the back's name even
    	// when the card is not flipped.
    	String sCardAsString = "";
    	
    	sCardAsString += "Front Name: " + m_sCardName;
    	sCardAsString += "\nBack Name: " + m_mtgFlippedSide.m_sCardName;
    	
    	return sCardAsString;
    }
    
    @Override
    public String getManaString()
    {
    	return super.getManaString();
    }
}
