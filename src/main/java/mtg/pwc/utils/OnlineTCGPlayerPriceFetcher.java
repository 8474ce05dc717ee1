/*
 * Looks up card prices by posting a card name and set name to a partner pricing web service, then
 * turns the XML reply into an MTGPriceData. getPriceInfoForCard translates the set name. The
 * helper then rewrites the card name for the AE letter, land variants and split cards. getPost
 * sends the form and parses the reply into a DOM Document, and getPriceDataHelper with
 * handleProduct read the first product from it. A failure along that path yields a price object
 * with -1 prices instead of an exception. The class also builds a deck purchase URL and stores a
 * travel link; callers share one instance through getInstance.
 */
package mtg.pwc.utils;

import gdg.mtg.mtgdoctor.search.CardSetInformationManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OnlineTCGPlayerPriceFetcher
{
	/**
	 * Sent as the pk form field on each price request and embedded in the deck purchase URL.
	 */
	private static final String partnerKey = "YOUR_PARTNER_KEY";
	private static OnlineTCGPlayerPriceFetcher m_Instance = null;
	/**
	 * One shared result object, returned whenever the reply holds no usable product, so every such
	 * caller receives this same instance.
	 */
	private static final MTGPriceData failedPriceCheck = new MTGPriceData("NONE INFO", -1, -1, -1, "NO LINK FOUND");
	/**
	 * Written only by setTravelLink and read only by getTravelLink; nothing else in this class
	 * uses it.
	 */
	private String m_sTravelLink;
	private final String m_MassSiteLink = "http://store.tcgplayer.com/list/selectproductmagic.aspx";
	
	private OnlineTCGPlayerPriceFetcher()
	{
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static OnlineTCGPlayerPriceFetcher getInstance()
	{
		if(m_Instance == null)
			m_Instance = new OnlineTCGPlayerPriceFetcher();
		
		return m_Instance;
	}
	
	/**
	 * Delegates the whole lookup to CardSetInformationManager with the arguments unchanged.
	 */
	public String getSearchNameForCard(String multiverseId, String cardName, String cardSet, String cardType, boolean isBasicLand, String collectorNumber)
	{
		return CardSetInformationManager.getInstance().getAlternateNameForCard(multiverseId, cardName, cardSet, cardType, isBasicLand, collectorNumber);
	}
	
	/**
	 * Replaces the first character with code 198 by the two letters AE and keeps the rest. For
	 * example, if it sits at index 0 of a 7-character name, the result is "AE" plus the remaining
	 * 6 characters, 8 in all. Only the first occurrence is changed. A null name becomes the empty
	 * string, and names shorter than two characters come back unchanged.
	 */
	private String correctAETherProblem(String cardName)
	{
		if(cardName == null)
			cardName = "";
		else if(cardName.length() >= 2)
		{
			int indexOfAE = cardName.indexOf((char)198);
			if(indexOfAE >= 0)
			{
				String newName;
				if(indexOfAE == 0)
				{
					newName = cardName.substring(1);
					newName = "AE" + newName;
				}
				else
				{
					String first = cardName.substring(0, indexOfAE);
					newName = first + "AE" + cardName.substring(indexOfAE+1);
				}
				cardName = newName;
			}
		}
		return cardName;
	}
	
	/**
	 * The set name is translated first, so correctPricingNameProblem and the Wall of Shadows check
	 * both see the translated set name.
	 */
	public MTGPriceData getPriceInfoForCard(String cardName, String set)
	{	
		MTGPriceData tempData = getPriceInfoForCardHelper(cardName, correctSetForTCGPlayer(set));
		return tempData;
	}
	
	/**
	 * Appends the variant suffix the pricing service expects for four lands in these two sets. Any
	 * other name, or any other set, passes through unchanged.
	 */
	private String correctPricingNameProblem(String cardName, String setName)
	{
		if(setName.equals("Chronicles") || setName.equals("Antiquities"))
		{
			if(cardName.equals("Urza's Tower"))
				cardName = cardName + " (Plains)";
			else if(cardName.equals("Urza's Mine"))
				cardName = cardName + " (Pulley)";
			else if(cardName.equals("Strip Mine"))
				cardName = cardName + " (No Horizon)";
			else if(cardName.equals("Urza's Power Plant"))
				cardName = cardName + " (Sphere)";
		}
		return cardName;
	}
	
	/**
	 * Catches every exception, so a network error, a missing child node or an unparsable price all
	 * end as a fresh "NO WEB INFO" result with -1 prices.
	 */
	private MTGPriceData getPriceInfoForCardHelper(String cardName, String set)
	{
		MTGPriceData data;
		try
		{
			String s = correctPricingNameProblem(correctAETherProblem(cardName), set);
			String s1 = set;
			// Wall of Shadows is requested under Chronicles even when it was asked for under
			// Antiquities.
			if(set.equals("Antiquities") && s.equals("Wall of Shadows"))
			{
				s1 = "Chronicles";
			}
			// For a split card, the name from getSplitCardName is sent in place of the corrected
			// name.
			Document result = getPost("http://partner.tcgplayer.com/x/phl.asmx/", MTGCardInformationManager.getInstance().isSplitCard(s) ? MTGCardInformationManager.getInstance().getSplitCardName(s) : s, s1);
			
			// getPost returns null after any request or parse error.
			if(result == null)
				data = new MTGPriceData("NO WEB INFO", -1, -1, -1, "NO LINK FOUND");
			else
				data = getPriceDataHelper(result);
		}
		catch(Exception e)
		{
			data = new MTGPriceData("NO WEB INFO", -1, -1, -1, "NO LINK FOUND");
		}
		
		return data;
	}
	
	/**
	 * Looks only at the first products element and returns the result of reading its first child
	 * named product. With no products element, or no child of that name, it returns
	 * failedPriceCheck.
	 */
	private MTGPriceData getPriceDataHelper(Document doc)
	{
		//first go to products tag
		Node n = doc.getElementsByTagName("products").item(0);
		
		//check for no product links
		if(n == null)
			return OnlineTCGPlayerPriceFetcher.failedPriceCheck;
		
		//otherwise, get child nodes
		NodeList children = n.getChildNodes();

		if(children != null)
		{
			for(int i = 0; i < children.getLength(); ++i)
			{
				Node temp = children.item(i);
				if(temp != null && temp.getNodeName().equals("product"))
					return handleProduct(temp);
			}
		}
		else
			return OnlineTCGPlayerPriceFetcher.failedPriceCheck;
		
		return OnlineTCGPlayerPriceFetcher.failedPriceCheck;
		
	}
	
	/**
	 * Reads the children at odd indexes 1 to 11 by position, not by tag name, in the order id,
	 * high, low, average, foil, link, so the reply must keep that order. A missing child throws
	 * NullPointerException and a non-numeric price throws NumberFormatException;
	 * getPriceInfoForCardHelper catches both.
	 */
	private MTGPriceData handleProduct(Node productNode)
	{
		if(productNode == null)
			return OnlineTCGPlayerPriceFetcher.failedPriceCheck;
		
		if(productNode.getChildNodes() == null)
			return OnlineTCGPlayerPriceFetcher.failedPriceCheck;
		
		//id, hiprice, lowprice, avgprice, foil price, link
		String id = productNode.getChildNodes().item(1).getTextContent();
		
		double hiprice = Double.parseDouble(productNode.getChildNodes().item(3).getTextContent());
		
		double lowprice = Double.parseDouble(productNode.getChildNodes().item(5).getTextContent());
		
		double avgprice = Double.parseDouble(productNode.getChildNodes().item(7).getTextContent());
		
		double foilPrice = Double.parseDouble(productNode.getChildNodes().item(9).getTextContent());
		
		// Turns each &amp; in the link text into a plain &.
		String link = productNode.getChildNodes().item(11).getTextContent().replace("&amp;", "&");
		
		// The constructor takes low, average and high in that order, which differs from the order
		// in which they were read above.
		return new MTGPriceData(id, lowprice, avgprice, hiprice, foilPrice, link);
	}
	
	/**
	 * Maps set names to the names the service expects. An unlisted name is returned unchanged and
	 * null becomes the empty string. Several Duel Decks and Masters Edition IV map to the empty
	 * string, so those requests go out with an empty s field.
	 */
	public String correctSetForTCGPlayer(String setName)
	{
		if(setName == null)
			setName = "";
		else if(setName.equals("Magic 2015"))
			setName = "Magic 2015 (M15)";
		else if(setName.equals("Magic 2014"))
			setName = "Magic 2014 (M14)";
		else if(setName.equals("Magic 2013"))
			setName = "Magic 2013 (M13)";
		else if(setName.equals("Magic 2012"))
			setName = "Magic 2012 (M12)";
		else if(setName.equals("Magic 2011"))
			setName = "Magic 2011 (M11)";
		else if(setName.equals("Magic 2010"))
			setName = "Magic 2010 (M10)";
		else if(setName.equals("Ravnica: City of Guilds"))
			setName = "Ravnica";
		else if(setName.equals("Sixth Edition"))
			setName = "Classic Sixth Edition";
		else if(setName.equals("Seventh Edition"))
			setName = "7th Edition";
		else if(setName.equals("Eighth Edition"))
			setName = "8th Edition";
		else if(setName.equals("Ninth Edition"))
			setName = "9th Edition";
		else if(setName.equals("Tenth Edition"))
			setName = "10th Edition";
		else if(setName.equals("Planechase 2012 Edition"))
			setName = "Planechase 2012";
		else if(setName.equals("Limited Edition Alpha"))
			setName = "Alpha Edition";
		else if(setName.equals("Limited Edition Beta"))
			setName = "Beta Edition";
		else if(setName.equals("Commander 2013 Edition"))
			setName = "Commander 2013";
		else if(setName.equals("Duel Decks: Divine vs. Demonic"))
			setName = "";
		else if(setName.equals("Duel Decks: Elspeth vs. Tezzeret"))
			setName = "";
		else if(setName.equals("Duel Decks: Elves vs. Goblins"))
			setName = "";
		else if(setName.equals("Duel Decks: Garruk vs. Liliana"))
			setName = "";
		else if(setName.equals("Duel Decks: Heroes vs. Monsters"))
			setName = "";
		else if(setName.equals("Duel Decks: Izzet vs. Golgari"))
			setName = "";
		else if(setName.equals("Duel Decks: Jace vs. Chandra"))
			setName = "";
		else if(setName.equals("Duel Decks: Knights vs. Dragons"))
			setName = "";
		else if(setName.equals("Duel Decks: Phyrexia vs. The Coalition"))
			setName = "";
		else if(setName.equals("Duel Decks: Sorin vs. Tibalt"))
			setName = "Duel Decks: Sorin vs. Tibalt";
		else if(setName.equals("Duel Decks: Venser vs. Koth"))
			setName = "";
		else if(setName.equals("Duel Decks: Speed vs. Cunning"))
			setName = "";
		else if(setName.equals("Time Spiral \"Timeshifted\""))
			setName = "Timeshifted";
		else if(setName.equals("Masters Edition IV"))
			setName = "";
		else if(setName.equals("Magic: The Gathering-Conspiracy"))
			setName = "Conspiracy";
		else if(setName.equals("From the Vault: Annihilation (2014)"))
			setName = "From the Vault: Annihilation";
		else if(setName.equals("Modern Masters 2015 Edition"))
			setName = "Modern Masters 2015";
		else if(setName.equals("Zendikar Expedition"))
			setName = "Zendikar Expeditions";
		
		return setName;
	}
	
	/**
	 * Builds a text listing for the children of doc.getFirstChild().getFirstChild(), adding one "
	 * \n Node: value, name" entry per child.
	 */
	@Deprecated
	public String getProductID(Document doc)
	{
		String out = "";
		
		getPriceDataHelper(doc);
		
		for(int i = 0; i < doc.getFirstChild().getFirstChild().getChildNodes().getLength(); ++i)
			out += " \n Node: " + doc.getFirstChild().getFirstChild().getChildNodes().item(i).getNodeValue() + ", " + doc.getFirstChild().getFirstChild().getChildNodes().item(i).getNodeName();
		
		return out;
	}
	
	private double getHighPrice(Document doc)
	{
		return getPriceHelper(doc, "hiprice");
	}
	
	private double getLowPrice(Document doc)
	{
		return getPriceHelper(doc, "lowprice");
	}
	
	private double getAvgPrice(Document doc)
	{
		return getPriceHelper(doc, "avgprice");
	}
	
	/**
	 * Empty text gives -1. Any other text is parsed, so the "-4" marker from priceDataInfoHelper
	 * comes back as -4.
	 */
	private double getPriceHelper(Document doc, String priceTagName)
	{
		String price = priceDataInfoHelper(doc, priceTagName);
		if(price.length() <= 0)
			return -1;
		
		return Double.parseDouble(price);
	}
	
	@Deprecated
	public String getStoreLink(Document doc)
	{
		return priceDataInfoHelper(doc, "link");
	}
	
	/**
	 * Takes the second element with the given tag name (index 1), not the first, and returns "-4"
	 * when fewer than two exist.
	 */
	private String priceDataInfoHelper(Document doc, String nodeName)
	{
		NodeList nodeElements = doc.getElementsByTagName(nodeName);
		if(nodeElements == null)
			return "-3";
		
		Node lPriceText = nodeElements.item(1);
		if(lPriceText == null)
			return "-4";
		
		String lPrice = lPriceText.getTextContent();
		
		return lPrice;
	}
	
	/**
	 * Replaces each space with %20; replaceAll treats its first argument as a regex, which a
	 * single space matches literally.
	 */
	private String prepareCardNameForPost(String cardName)
	{
		cardName = cardName.replaceAll(" ", "%20");
		return cardName;
	}
	
	/**
	 * Posts pk, s and p as a URL-encoded form body to a fixed address, retrying on some errors,
	 * then unescapes the reply and parses it. Any exception is printed and gives a null return.
	 * Each call creates its own client, and its connection manager is shut down in every case.
	 */
	private Document getPost(String serverAddress, String cardName, String setName)
	{
		String m_sServerAddress = "http://partner.tcgplayer.com/x3/phl.asmx/p?";
		HttpClient client = new DefaultHttpClient();
		HttpPost method = new HttpPost(m_sServerAddress);
		
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("pk", partnerKey));
		pairs.add(new BasicNameValuePair("s", setName));
		pairs.add(new BasicNameValuePair("p", cardName));
		
		try
		{
			method.setEntity(new UrlEncodedFormEntity(pairs));			
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		
		try
		{				
			// Turns off the Expect: 100-continue handshake, so the body is sent together with the
			// headers.
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
			
			// Retries only NoHttpResponseException and ClientProtocolException, and only while
			// executionCount is below 5, so a request runs at most 5 times. Other IO errors fail
			// at once.
			HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler()
			{		
				@Override
				public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
				{
					if (!(executionCount < 5))
			        {
			                return false;
			        }
					else if (exception instanceof NoHttpResponseException)
			        {
			                return true;
			        }
			        else if (exception instanceof ClientProtocolException)
			        {
			                return true;
			        }
			        return false;
				}
		    };
		    ((AbstractHttpClient) client).setHttpRequestRetryHandler(retryHandler);
			
			HttpResponse response = client.execute(method);

			HttpEntity ent = response.getEntity();
			String result = EntityUtils.toString(ent);
			
			// The markup in the response body comes back escaped, so &lt; and &gt; become real
			// angle brackets here. The parser then builds elements from them instead of reading
			// them as text.
			result = result.replaceAll("&lt;", "<");
			result = result.replaceAll("&gt;", ">");
			
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(result));
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations where the parser supports it, so no external entities get resolved
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch(ParserConfigurationException e)
			{
				// feature not supported by this parser
			}
			// Entity references stay as reference nodes rather than being replaced by their text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder db = factory.newDocumentBuilder();
			Document doc = db.parse(is);
			
			return doc;
		}
		catch(UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	/**
	 * Starts from the list-page URL with the partner key. For each card key in the deck map it
	 * then appends the quantity, a space, the card name and "||"; for example, 4 copies of Shock
	 * give "4 Shock||". Cards appear in the map's key iteration order, and a null deck gives the
	 * empty string.
	 */
	public String createDeckPurchaseLink(MTGDeck deck)
	{
		String finalLink = "";
		
		if(deck == null)
			return "";
		
		//Main Deck link
		finalLink = "http://store.tcgplayer.com/list/selectproductmagic.aspx?partner=" + partnerKey + "&c=";
		for(MTGCard card : deck.getDeck().keySet())
		{
			//add card quantity to link
			finalLink += String.valueOf(deck.getDeck().get(card)) + " ";
			//add card name to link
			finalLink += card.getCardName();
			finalLink += "||";
		}
		
		return finalLink;
	}
	
	public void setTravelLink(String link)
	{
		m_sTravelLink = link;
	}
	
	public String getTravelLink()
	{
		return m_sTravelLink;
	}
}
