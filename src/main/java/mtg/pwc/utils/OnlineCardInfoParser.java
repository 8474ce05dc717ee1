/*
 * Reads card details out of a card-detail page held as a parsed DOM Document. Each public getter
 * names an element id and passes it to a private helper. Text fields use getValueDivFromId, which
 * picks the id element's direct child whose class attribute is value. Mana costs join the alt
 * attributes of that child's children, and multiverse ids are cut from an image element's src. The
 * getters numbered 1 and 2 read the ctl05 and ctl06 forms of each id, and every public getter
 * returns an empty string rather than null when an element is missing.
 */
package mtg.pwc.utils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OnlineCardInfoParser
{
    private static final String CARD_MANA_COST_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_manaRow";
    private static final String CARD_MULTIVERSE_ID1_DIV_ID = 
        "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_cardImage";
    private static final String CARD_MULTIVERSE_ID2_DIV_ID =
        "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_cardImage";
    private static final String CARD_MANA_COST1_DIV_ID =
        "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_manaRow";
    private static final String CARD_MANA_COST2_DIV_ID =
            "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_manaRow";
    private static final String EQUALS_SIGN = "=";
    private static final String SPACE = " ";
    private static final String EMPTY = "";
	
    /**
     * Supplied once at construction and only read afterwards.
     */
    private Document parsedXMLInfo;
	
    public OnlineCardInfoParser(final Document parsedDoc)
    {
        parsedXMLInfo = parsedDoc;
    }
	public String getCardName()
	{
		String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_nameRow";
		// A missing element yields an empty string, so trim is never called on null.
		return getValueFromValueDiv(divId).trim();
	}
	public String getDualCardName1()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_nameRow";
        return getValueFromValueDiv(divId).trim();
    }
    public String getDualCardName2()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_nameRow";
        return getValueFromValueDiv(divId).trim();
    }
    public String getCardConvertedManaCost()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_cmcRow";
        return getValueFromValueDiv(divId).trim();
    }
    public String getDualCardConvertedManaCost1()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_cmcRow";
        return getValueFromValueDiv(divId).trim();
    }
    public String getDualCardConvertedManaCost2()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_cmcRow";
        return getValueFromValueDiv(divId).trim();
    }
    public String getCardType()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_typeRow";
        return getValueFromValueDiv(divId).trim();
    }
    public String getDualCardType1()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_typeRow";
        return getValueFromValueDiv(divId).trim();
    }
    public String getDualCardType2()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_typeRow";
        return getValueFromValueDiv(divId).trim();
    }
    public String getCardPowerToughness()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ptRow";
        return getValueFromValueDiv(divId).trim();
    }
    public String getDualCardPowerToughness1()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_ptRow";
        return getValueFromValueDiv(divId).trim();
    }
    public String getDualCardPowerToughness2()
    {
        String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_ptRow";
        return getValueFromValueDiv(divId).trim();
    }
    
    public String getCardManaCost()
    {
    	return getCardManaCost(CARD_MANA_COST_DIV_ID);
    }
    
    public String getDualCardManaCost1()
    {
        return getCardManaCost(CARD_MANA_COST1_DIV_ID);
    }
    public String getDualCardManaCost2()
    {
        return getCardManaCost(CARD_MANA_COST2_DIV_ID);
    }
    public String getDualCardMultiveseID1()
    {
        return getMultiverseID(CARD_MULTIVERSE_ID1_DIV_ID);
    }
    public String getDualCardMultiveseID2()
    {
        return getMultiverseID(CARD_MULTIVERSE_ID2_DIV_ID);
    }
    
    /**
     * Takes the text between the first equals sign in src and the next space after it; for a src
     * of a?id=123 x, the equals sign is at 4 and the space at 8, giving 123. A missing src, no
     * equals sign, or no space after it each give an empty string.
     */
    private String getMultiverseID(String divId)
    {
        String id = EMPTY;
        
        String imagePath = getCardImageFromDivId(divId);
        if(imagePath == null || imagePath.length() <= 0)
        {
            //No ID
        }
        else
        {
            int stardOfId = imagePath.indexOf(EQUALS_SIGN);
            int endOfId = imagePath.indexOf(SPACE, stardOfId);
            if(stardOfId < 0 || endOfId <= 0)
            {
                //No ID
            }
            else
            {
                id = imagePath.substring(stardOfId + 1, endOfId);
            }
        }
        return id;
    }

	/**
	 * Joins the alt attribute of each child of the value div with commas and drops the trailing
	 * comma, so children with alts 2 and Blue give 2,Blue. Children without an alt, such as text
	 * nodes, are skipped, and no alts at all leaves the result empty.
	 */
	private String getCardManaCost(String divId)
	{
		String sCardImageLink = "";
		Node valueNode = getValueDivFromId(divId);
		if(valueNode == null)
			sCardImageLink = "";
		else
		{
			if(!valueNode.hasChildNodes()){}
			else
			{
				NodeList nodeList = valueNode.getChildNodes();
				String output = "";
				for(int i = 0; i < nodeList.getLength(); i ++)
				{
					Node attributeMana = getAttributeByName("alt", nodeList.item(i));
					if(attributeMana != null)
						output += attributeMana.getTextContent() + ",";
				}
				if(output.length() > 0)
					sCardImageLink = output.substring(0, output.length() - 1);
			}
		}
		return sCardImageLink;
	}
	public String getCardFlavorText()
	{
		String divId = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_flavorRow";
		return getCardFlavorText(divId).trim();
	}
	/**
	 * Uses the value div's second child node, at index 1, as the flavor text, so the value div
	 * must have at least two children; with fewer, the result is empty.
	 */
	private String getCardFlavorText(String divId)
	{
		String sCardFlavorText = "";
		Node valueNode = getValueDivFromId(divId);
		if(valueNode == null)
			sCardFlavorText = "";
		else
		{
			if(!valueNode.hasChildNodes()){}
			else
			{
				NodeList nodeList = valueNode.getChildNodes();
				if(nodeList.getLength() > 1)
				{
					Node attributeMana = nodeList.item(1);
					if(attributeMana != null)
						sCardFlavorText = attributeMana.getTextContent();
				}
			}
		}
		return sCardFlavorText;
	}
	
	/**
	 * getTextContent joins all descendant text, so nested markup inside the value div is flattened
	 * into one string.
	 */
	private String getValueFromValueDiv(String divId)
	{
		Node valueDiv = getValueDivFromId(divId);

		return (valueDiv == null) ? "" : valueDiv.getTextContent();
	}
	
	/**
	 * Searches only direct children and returns the first whose class attribute equals value
	 * exactly; a class list such as value x would not match. Returns null when the id is absent or
	 * no child qualifies.
	 */
	private Node getValueDivFromId(String id)
	{
		Element idDiv = parsedXMLInfo.getElementById(id);
		if(idDiv == null)
			return null;
		else
		{
			NodeList children = idDiv.getChildNodes();
			for(int i = 0; i < children.getLength(); i++)
			{
				Node childNode = children.item(i);
				if(childNode.hasAttributes())
				{
					Node attr = getAttributeByName("class", childNode);
					if(attr != null)
					{
						if("value".equals(attr.getTextContent()))
							return childNode;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Returns the src attribute of the id element itself, or null when the element or its src is
	 * absent; getMultiverseID treats null and empty alike.
	 */
	private String getCardImageFromDivId(String id)
	{
		String sCardImageLink = null;
		Element idDiv = parsedXMLInfo.getElementById(id);
		if(idDiv == null)
			{}
		else
		{
			idDiv.getChildNodes();
			if(idDiv.hasAttribute("src"))
			{
				Attr srcAtt = idDiv.getAttributeNode("src");
				sCardImageLink = srcAtt.getNodeValue();
			}
		}
		return sCardImageLink;
	}
	
	/**
	 * Case-sensitive linear scan of the node's attributes by name, returning null for a null name
	 * or a node without attributes; the node itself must not be null.
	 */
	private Node getAttributeByName(String attributeName, Node node)
	{
		if(attributeName == null)
			return null;
		else if(!node.hasAttributes())
			return null;
		else
		{
			for(int i =0; i < node.getAttributes().getLength(); i++)
			{
				if(attributeName.equals(node.getAttributes().item(i).getNodeName()))
					return node.getAttributes().item(i);
			}
		}
		return null;
	}
}
