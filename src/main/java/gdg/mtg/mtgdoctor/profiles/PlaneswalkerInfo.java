/*
 * Stores planeswalker profile values by key and reshapes some raw strings as they are added.
 * addInfoPair cuts the points-to-next-level text at the first '&'. It parses history and
 * competition-points markup into lists of HistoryPointsRow and SeasonPointsRow, by wrapping the
 * text in an MTG root and walking the DOM. Other values are stored unchanged. The getters read
 * back from the same map: numeric ones parse stored Strings and give -1 for a missing key, and
 * list ones give an empty list for a missing key.
 */
package gdg.mtg.mtgdoctor.profiles;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PlaneswalkerInfo
{
	/**
	 * Values are Strings for plain keys and ArrayLists for the two parsed keys; the numeric
	 * getters cast to String, so numeric values must be added as Strings.
	 */
	private HashMap<String, Object> m_infoMap;
	
	public static final String KEY_CURRENT_LEVEL 		="CurrentLevel";
	public static final String KEY_LIFETIME_POINTS 		="LifetimePoints";
	public static final String KEY_NEXT_LEVEL 			="NextLevel";
	public static final String KEY_COMPETITION_POINTS 	="CompetitivePoints";
	public static final String KEY_HISTORY_POINTS 		="Point";
	public static final String KEY_PERCENTAGE 			="Percentage";
	public static final String KEY_POINTS_TO_NEXT_LEVEL ="PointsToNextLevel";
	public static final String KEY_ACHIEVEMENTS 		="AchievementsGallery";	
	
	public PlaneswalkerInfo()
	{
		m_infoMap = new HashMap<String, Object>();
	}
	  
	public void addInfoPair(String key, Object value)
	{
		if(key.equals(KEY_POINTS_TO_NEXT_LEVEL))
		{
			String data=((String)value);
			// Keeps only the text before the first '&', e.g. "250&x" becomes "250". With no '&',
			// the whole text is kept.
			int indexOfAmp=data.indexOf('&');
			
			value=indexOfAmp >= 0 ? data.substring(0, indexOfAmp) : data;
		}
		else if(key.equals(KEY_HISTORY_POINTS))
		{
			// A failed parse gives a null document, and an empty list is stored; otherwise the
			// document's first child, the wrapping MTG element, is walked for rows.
			Document doc = getXMLDocFromString((String)value); 
			NodeList list = (doc != null) ? doc.getChildNodes() : null;
			
			if(list == null)
				value=new ArrayList<HistoryPointsRow>();
			else if(list.getLength() > 0)
			{
				Node mtgRoot = list.item(0);
				
				value=handleHistoryPoints(mtgRoot);
			}
		}
		else if(key.equals(KEY_COMPETITION_POINTS))
		{
			// Same flow as the history branch, but the MTG element goes to the season parser
			// instead.
			Document doc = getXMLDocFromString((String)value); 
			NodeList list = (doc != null) ? doc.getChildNodes() : null;
			
			if(list == null)
				value=new ArrayList<SeasonPointsRow>();
			else if(list.getLength() > 0)
			{
				Node mtgRoot = list.item(0);
				
				value=handleSeasonPoints(mtgRoot);
			}
		}
		
		m_infoMap.put(key, value);
	}
	
	/**
	 * Walks a positional layout: the root's first child holds one group per season. In each group,
	 * the first child's first child's first child gives the label, the first child's second child
	 * gives the points, and the group's second child gives the range. A missing node throws; the
	 * catch then returns the rows completed so far. For example, with two groups where the second
	 * lacks a range, one row is returned.
	 */
	private ArrayList<SeasonPointsRow> handleSeasonPoints(Node rootNode)
	{
		ArrayList<SeasonPointsRow> seasonPoinstLst = new ArrayList<SeasonPointsRow>();
		try
		{
			// Positions are counted over all child nodes, so any whitespace text or comment node
			// between elements shifts the indexes; getXMLDocFromString strips only line breaks and
			// whitespace next to carriage returns.
			Node seasonRowsNode = rootNode.getChildNodes().item(0);
			NodeList seasonRows = seasonRowsNode.getChildNodes();

			for(int i = 0; i < seasonRows.getLength(); i++)
			{
				SeasonPointsRow tempRow = new SeasonPointsRow();
				Node seasonPointsValuesGroup = seasonRows.item(i);
				// first child holds the label and the point total, second child the date range
				Node left = seasonPointsValuesGroup.getChildNodes().item(0);										
				Node seasonPointsValuesLabel = left.getChildNodes().item(0);				
				Node span = seasonPointsValuesLabel.getChildNodes().item(0);
				String label = span.getTextContent();
				Node seasonPointsValuesValue = left.getChildNodes().item(1);
				String points = seasonPointsValuesValue.getTextContent();
				Node seasonRange = seasonPointsValuesGroup.getChildNodes().item(1);
				String range = seasonRange.getTextContent();
								
				tempRow.setSeasonLabel(label);
				tempRow.setSeasonPoints(points);
				tempRow.setSeasonRange(range);
				
				seasonPoinstLst.add(tempRow);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return seasonPoinstLst;
	}
	
	/**
	 * Each element child of the root is a row unless its class attribute names something other
	 * than HistoryPanelRow; an element with no class attribute still becomes a row. Inside a row,
	 * each child's class picks the field to fill. Children with an unknown class are ignored, and
	 * fields that never match stay null.
	 */
	private ArrayList<HistoryPointsRow> handleHistoryPoints(Node rootNode)
	{
		NamedNodeMap attMap;
		Node att;
		ArrayList<HistoryPointsRow> historyList = new ArrayList<HistoryPointsRow>();
		
		if (rootNode.hasChildNodes())
        {		
			NodeList list=rootNode.getChildNodes();
            for(int i=0;i<list.getLength();++i)
            {
            	Node tempHistory = list.item(i);
            	
            	// Text and comment nodes between rows are skipped here, so, unlike the season
            	// parser, stray whitespace does not shift anything.
            	if(tempHistory.getNodeType()==Node.ELEMENT_NODE)
            	{
                	att = tempHistory.getAttributes().getNamedItem("class");
                	if(att!=null)
                	{
                		if(!att.getNodeValue().equals("HistoryPanelRow"))
                		{
                			continue;
                		}
                	}
                	
            		HistoryPointsRow tempRow=new HistoryPointsRow();
            		NodeList historyChildren=tempHistory.getChildNodes();
                	
            		for(int k=0;k<historyChildren.getLength();++k)
            		{
            			Node temp=historyChildren.item(k);

            			attMap = historyChildren.item(k).getAttributes();

            			// Only elements have an attribute map, so text children inside a row give
            			// null and are skipped.
            			if(attMap != null)
            			{
            				att=historyChildren.item(k).getAttributes().getNamedItem("class");	//class for all nodes
	            				// Only the Date class is trimmed before comparing:
	            				// "HistoryPanelHeaderLabel Date " matches, but a trailing space on
	            				// any other label does not.
	            				if(att!=null && att.getNodeValue().trim().equals("HistoryPanelHeaderLabel Date"))
	        	            	{
	        	            		tempRow.setDate(temp.getTextContent());
	        	            	}
	        	            	else if(att!=null && att.getNodeValue().equals("HistoryPanelHeaderLabel Description"))
	        	            	{
	        	            		tempRow.setDescription(temp.getTextContent());
	        	            	}
	        	            	else if(att!=null && att.getNodeValue().equals("HistoryPanelHeaderLabel Location"))
	        	            	{
	        	            		tempRow.setLocation(temp.getTextContent());
	        	            	}
	        	            	else if(att!=null && att.getNodeValue().equals("HistoryPanelHeaderLabel LifetimePoints"))
	        	            	{
	        	            		tempRow.setLifetimePoints(temp.getTextContent());
	        	            	}
	        	            	else if(att!=null && att.getNodeValue().equals("HistoryPanelHeaderLabel ProPoints"))
	        	            	{
	        	            		tempRow.setProPoints(temp.getTextContent());
	        	            	}
            			}	            				
            		}
            		historyList.add(tempRow);
            	}
            }
        }           
		
		return historyList;
	}

	private Document getXMLDocFromString(String xml)
	{
		Document doc=null;
		try
		{
			// Wrapping in MTG gives one root, so a fragment with several top-level elements still
			// parses. Every \n is removed, then every whitespace run around a \r: "<a>\r\n  <b/>"
			// becomes "<a>\r  <b/>", then "<a><b/>".
			String cleansedString="<MTG>"+xml.replaceAll("\n", "").replaceAll("\\s*\r\\s*", "")+"</MTG>";
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// Comments are kept, so they appear as child nodes and count toward the season
			// parser's positions.
			factory.setNamespaceAware(true);

			factory.setIgnoringComments(false);
			factory.setIgnoringElementContentWhitespace(false);
			factory.setExpandEntityReferences(false);
			
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(cleansedString));
			doc = db.parse(inStream);
		}
		catch (Exception e)
		{
			// Any parse error is printed and null is returned, which addInfoPair turns into an
			// empty list.
			e.printStackTrace();
		}

		return doc;
	}
	
	/**
	 * Parses the stored String; a missing key gives -1, and non-numeric text throws
	 * NumberFormatException.
	 */
	private int getIntValueFromMap(String key)
	{
		if(m_infoMap != null
			&& m_infoMap.containsKey(key))
		{
			return Integer.parseInt((String) m_infoMap.get(key));
		}
		else
		{
			return -1;
		}
	}
	
	private double getDoubleValueFromMap(String key)
	{
		if(m_infoMap != null
			&& m_infoMap.containsKey(key))
		{
			return Double.parseDouble((String) m_infoMap.get(key));
		}
		else
		{
			return -1;
		}
	}

	
	public int getCurrentLevel()
	{
		return getIntValueFromMap(KEY_CURRENT_LEVEL);
	}
	
	public int getNextLevel()
	{
		return getIntValueFromMap(KEY_NEXT_LEVEL);
	}

	public int getLifetimePoints()
	{
		return getIntValueFromMap(KEY_LIFETIME_POINTS);
	}
	
	/**
	 * Reads the value already cut at '&' by addInfoPair, e.g. "250&x" is stored as "250" and
	 * returns 250.
	 */
	public int getPointsAway()
	{
		return getIntValueFromMap(KEY_POINTS_TO_NEXT_LEVEL);
	}
	
	/**
	 * The stored fraction is scaled to a percent: "0.427" gives 42.7. A missing key gives -1 * 100
	 * = -100.
	 */
	public double getProgressionPercent()
	{
		return getDoubleValueFromMap(KEY_PERCENTAGE) * 100;
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<HistoryPointsRow> getHistoryRows()
	{
		ArrayList<HistoryPointsRow> historyRows = null;
		
		// A missing key yields a fresh empty list that is not stored; when the key exists, the
		// stored list itself is returned, so changes to it show in this object.
		if(!m_infoMap.containsKey(KEY_HISTORY_POINTS))
		{
			historyRows = new ArrayList<HistoryPointsRow>();
		}
		else
		{
			historyRows = (ArrayList<HistoryPointsRow>) m_infoMap.get(KEY_HISTORY_POINTS);
		}
		
		return historyRows;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<SeasonPointsRow> getSeasonPoints()
	{
		ArrayList<SeasonPointsRow> seasonPoints = null;
		
		if(!m_infoMap.containsKey(KEY_COMPETITION_POINTS))
		{
			seasonPoints = new ArrayList<SeasonPointsRow>();
		}
		else
		{
			seasonPoints = (ArrayList<SeasonPointsRow>) m_infoMap.get(KEY_COMPETITION_POINTS);
		}
		
		return seasonPoints;
	}
	
	/**
	 * Inner class, so each row belongs to a PlaneswalkerInfo instance; every field is text and
	 * stays null until its setter runs.
	 */
	class HistoryPointsRow
	{
		private String m_sDate;
		private String m_sDescription;
		private String m_sLocation;
		private String m_sLifetimePoints;
		private String m_sProPoints;
			
		public void setDate(String date)
		{
			m_sDate=date;
		}
		
		public String getDate()
		{
			return m_sDate;
		}
		
		public void setDescription(String description)
		{
			m_sDescription=description;
		}
		
		public String getDescription()
		{
			return m_sDescription;
		}
		
		public void setLocation(String location)
		{
			m_sLocation=location;
		}
		
		public String getLocation()
		{
			return m_sLocation;
		}
		
		public void setLifetimePoints(String points)
		{
			m_sLifetimePoints=points;
		}
		
		public String getLifetimePoints()
		{
			return m_sLifetimePoints;
		}
		
		public void setProPoints(String points)
		{
			m_sProPoints=points;
		}
		
		public String getProPoints()
		{
			return m_sProPoints;
		}
		
		@Override
		public String toString()
		{
			// Fields are joined by single spaces, and a field never set prints as "null".
			return getDate()+" "+getDescription()+" "+getLocation()+" "+getLifetimePoints()+" "+getProPoints();
		}
	}

	/**
	 * Holds one season's label, point total and date range as text, filled by handleSeasonPoints.
	 */
	class SeasonPointsRow
	{
		private String m_sLabel;
		private String m_sRange;
		private String m_sPoints;
		
		public void setSeasonLabel(String label)
		{
			m_sLabel=label;
		}
		
		public String getSeasonLabel()
		{
			return m_sLabel;
		}
		
		public void setSeasonRange(String dateRange)
		{
			m_sRange = dateRange;
		}
		
		public String getSeasonRange()
		{
			return m_sRange;
		}
		
		public void setSeasonPoints(String points)
		{
			m_sPoints=points;
		}
		
		public String getSeasonPoints()
		{
			return m_sPoints;
		}
		
		@Override
		public String toString()
		{
			return m_sLabel + " - " + m_sPoints + " - " + m_sRange;
		}
	}
}
