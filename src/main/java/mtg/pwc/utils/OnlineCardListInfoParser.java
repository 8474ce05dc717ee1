/*
 * Turns a parsed search-results page into a list of MTGCardSearchInfo, one per distinct card name.
 * getResultCardInfoList scans every tr element in document order and keeps those whose class is
 * cardItem. It reads a number and a name from each kept row's first two child nodes and skips any
 * later row whose name was already seen. The remaining private helpers locate value divs and
 * attributes or print nodes to standard output.
 */
package mtg.pwc.utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OnlineCardListInfoParser
{
	private Document parsedXMLInfo;
	
	public OnlineCardListInfoParser(final Document parsedDoc)
	{
		parsedXMLInfo = parsedDoc;
	}
	
	public ArrayList<MTGCardSearchInfo> getResultCardInfoList()
	{		
		// A document with no child nodes yields an empty list rather than null.
		NodeList list = parsedXMLInfo.getChildNodes();
        ArrayList<MTGCardSearchInfo> foundCards = new ArrayList<MTGCardSearchInfo>();
		
		if(list == null || list.getLength() <= 0){}
		else
        {
			Node nodeItem = list.item(0);
			// getElementsByTagName searches the whole document, so tr rows from any table are
			// considered and then filtered by isCardItem.
			NodeList cardList = parsedXMLInfo.getElementsByTagName("tr");

            long now = System.currentTimeMillis();
			int totalCards = 0;
			int likenessCounter = 0;
			MTGCardSearchInfo lastCardSkipped = null;
			HashMap<String, Integer> contains = new HashMap<String, Integer>();
			for(int index = 0; index < cardList.getLength(); index++)
			{
				Node tableItem = cardList.item(index);

				if(isCardItem(tableItem))
				{
					// Requires the row's first two child nodes to be the number and name cells;
					// any text node before them would shift these indices.
					String cardNumber = tableItem.getChildNodes().item(0).getTextContent();
					String cardName   = tableItem.getChildNodes().item(1).getTextContent();

					// Only the first row for each card name is kept
					if(!contains.containsKey(cardName))
					{
						// Each kept entry carries its tr node along with the number and name.
						MTGCardSearchInfo newInfo = new MTGCardSearchInfo(cardNumber, cardName, tableItem);
						
						if(likenessCounter != 0 &&
						   newInfo.compareTo(lastCardSkipped) != 0)
                            foundCards.add(lastCardSkipped);

                        likenessCounter    = 0;
						lastCardSkipped = null;
						// Only the key matters here; names are compared exactly and
						// case-sensitively, so names differing by case or spacing count as
						// different cards.
						contains.put(cardName, 0);
						totalCards++;
						foundCards.add(newInfo);
					}
				}
			}
            
            if (likenessCounter != 0)
                foundCards.add(lastCardSkipped);
        }
		
	    return foundCards;
	}
	
	/**
	 * Prints the first child's attributes to standard output and returns the node's tag name.
	 */
	private String getCardID(Node cardNameNode)
	{
        printAttributesForNode(cardNameNode.getFirstChild());
		String test = cardNameNode.getNodeName();
		return test;
	}
	
	/**
	 * True when any attribute named class, ignoring case, has a value equal to cardItem ignoring
	 * case; a row whose class lists several names, such as cardItem odd, does not match.
	 */
	private boolean isCardItem(Node item)
	{
		if(item == null)
			return false;
		else if(item.getAttributes() == null)
			return false;
		else if(item.getAttributes().getLength() <= 0)
			return false;
		else
		{
			for(int i = 0; i < item.getAttributes().getLength(); i++)
			{
				Node att = item.getAttributes().item(i);
				if( att != null &&
						att.getNodeName().equalsIgnoreCase("class") && 
						att.getNodeValue().equalsIgnoreCase("cardItem"))
					return true;
			}
		}
		return false;
	}
	/**
	 * Depth-first dump: for each child it prints the child's attributes, then recurses into the
	 * child, then prints a blank line.
	 */
	private void printNode(Node n)
	{
		if(n == null){}
		else
		{
			System.out.println("Node Name: "+ n.getNodeName());
			System.out.println("Node Type: "+ n.getNodeType());
			System.out.println("Node Text: "+ n.getTextContent());
			NodeList nodeList = n.getChildNodes();
			for(int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
                printAttributesForNode(node);
				printNode(node);
				System.out.println();
			}
		}
	}

    private void printAttributesForNode(Node n)
    {
        if(n != null)
        {
            if(n.getAttributes() != null)
            {
                for(int i = 0; i < n.getAttributes().getLength(); i++)
                {
                    Node att = n.getAttributes().item(i);
                    if(att != null)
                    {
                        System.out.println("Index: "+i);
                        System.out.println("\t Att:"+att.getNodeName());
                        System.out.println("\t val:"+att.getNodeValue());
                        System.out.println("\t text:"+att.getTextContent());
                    }
                }
            }
        }
    }
	
	/**
	 * Same lookup as in OnlineCardInfoParser: the first direct child of the id element whose class
	 * attribute is exactly value, or null.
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
	 * Unlike isCardItem, this matches the attribute name case-sensitively.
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
