/*
 * Downloads card pages from a remote card search site over HTTP POST, cuts the card-details or
 * checklist markup out of each response, parses that fragment as an XML DOM, and fills an MTGCard
 * or MTGDualCard from it. Public entry points fetch a Document by card name, by multiverse ID or
 * by a list query, then hand it to the private buildCard(Document), which uses an
 * OnlineCardInfoParser and the build* helpers to copy fields onto the card. The single shared
 * instance carries state between steps: each page scan stores the scraped multiverse ID in
 * m_sMultiverseID, and buildCard(Document) then copies it onto a single-faced card, so a fetch
 * must run before its build. A list search sets cardFoundWhenLookingForList when the site answered
 * with one card's details page instead of a result table.
 */
package mtg.pwc.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.acra.ErrorReporter;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OnlineMTGCardBuilder {
	
	private static final char AMP = '&';
	private static final String QUOTE = "\"";
	private static final String BLANK = "";
	private static final String SPACE = " ";
	
	/**
	 * The key with its equals sign; getMultiverseId adds MULTI_TEST_LEN to the match index to
	 * reach the first character of the value.
	 */
	private static final String MULTIVERSE_ID = "multiverseid";
	private static final String MULTI_TEST = MULTIVERSE_ID + "=";
	private static final int MULTI_TEST_LEN = MULTI_TEST.length();
	
	/**
	 * Nesting counters add one for each line containing TABLE and subtract one for TABLE2;
	 * "/table>" matches "</table>" closing tags.
	 */
	private static final String TABLE = "<table";
	private static final String TABLE2 = "/table>";
	
	/**
	 * A list fetch reads up to the line holding TITLE, and checks the following line for
	 * CARD_SEARCH to tell a result page from a single card's page.
	 */
	private static final String TITLE = "<title>";
	private static final String CARD_SEARCH = "Card Search";
	
	/**
	 * These bound one details block; a dual-faced card's page holds more than one, so the scanners
	 * count end markers before stopping.
	 */
	private static final String CARD_DETAILS_TEXT = "<!-- Card Details Table -->";
	private static final String CARD_DETAILS_END_TEXT = "<!-- End Card Details Table -->";
	/**
	 * The checklist table starts on the first line containing both this word and TABLE.
	 */
	private static final String CHECKLIST = "checklist";
	
	private static final String DUAL_ONE_CHECK = "_ctl05_componentWrapper";
	private static final String DUAL_ONE = "_ctl05";
	private static final String DUAL_TWO = "_ctl06";
	
	/**
	 * Created lazily by getInstance and shared by every caller afterwards.
	 */
	private static OnlineMTGCardBuilder m_Instance = null;
	
	private MTGCard m_foundCard;
	
	/**
	 * Reset to false at the start of every list fetch and set to true only when the response was
	 * parsed as a single card page; buildCardList reads it right after the fetch.
	 */
	private boolean cardFoundWhenLookingForList = false;
	/**
	 * Holds the card built when a list search landed on a single card; buildCardList resets it
	 * after each successful fetch.
	 */
	public MTGCard cardFoundWhileList = null;


	/**
	 * Overwritten by every page scan with the value from the first line mentioning "multiverseid";
	 * buildCard(Document) copies it onto the new card, so it describes the most recent fetch only.
	 */
	private String m_sMultiverseID;
	private String m_sMultiverseID2;
	
	private OnlineMTGCardBuilder()
	{
	}
	
	/**
	 * Scratch file that receives the checklist table before DOM parsing; it is deleted after each
	 * parse attempt.
	 */
	private String TEMP_SEARCH_OUT_FILE = "/data/data/gdg.mtg.mtgdoctor/search.xml";
	
	/**
	 * Appends the file name directly, so "/some/dir" becomes "/some/dir/search.xml"; pass the
	 * directory without a trailing slash.
	 */
	public void setTempSerchDir(String dataDir){
		TEMP_SEARCH_OUT_FILE = dataDir + "/search.xml";
	}
	
	/**
	 * First call creates the instance and later calls return the same one, so all callers share
	 * its fields.
	 */
	public static OnlineMTGCardBuilder getInstance()
	{
		if(m_Instance==null)
			m_Instance = new OnlineMTGCardBuilder();
		
		return m_Instance;
	}
	public void setFoundCard( MTGCard card )
	{
		m_foundCard = card;
	}
	
	/**
	 * When the deck manager has a missing-card record for this name, the page is fetched by that
	 * record's multiverse ID instead of by name search. A null Document from either fetch, or a
	 * page with no recognizable name, yields null, as do parser exceptions, which are only
	 * printed.
	 */
	public MTGCard buildCard( String cardName ){
		//by name
		try {
			
			Document doc;
			MTGDeckManager mng = MTGDeckManager.getInstance();
			MTGMissingCardInfo mci = mng.isMissingCardName(cardName);
			if( mci!=null )
				doc = createPostByMultiverse( mci.multiverseID );
			else
				doc= createPost( cardName );
			
			return buildCard( doc ); 
			

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * On a failed fetch the list comes back empty. When the site returned one card instead of a
	 * result table, the list also stays empty and the card is left in cardFoundWhileList, so
	 * callers must check both.
	 */
	public ArrayList<MTGCardSearchInfo> buildCardList( String searchQuery ){
		Document doc = null;
		ArrayList<MTGCardSearchInfo> results = new ArrayList<MTGCardSearchInfo>();
		try {
			
			doc = createMultiCardPost( searchQuery );
			cardFoundWhileList = null;
			if( doc == null )
				return results;
			else if( cardFoundWhenLookingForList ){
				cardFoundWhileList = buildCard( doc );
			}
			else{
		
				OnlineCardListInfoParser cardParser = new OnlineCardListInfoParser( doc );
				results = cardParser.getResultCardInfoList();
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		
		return results;
	}
	
	/**
	 * Fetches the details page for the ID directly; returns null when there is no response, when
	 * no card name is found, or when parsing throws.
	 */
	public MTGCard buildCardById( String multiverseID ){
		try {
			long start = System.currentTimeMillis();
			Document doc = createPostByMultiverse( multiverseID );
			return buildCard( doc );
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A non-empty plain card name selects the single-card path; otherwise a non-empty first dual
	 * name selects the dual path, and a page with neither gives null. Only the first face receives
	 * the mana cost and converted mana cost; the second face gets its own ID, name, type and
	 * power/toughness.
	 */
	private MTGCard buildCard( Document doc ){
		if( doc == null )
			return null;
		
		OnlineCardInfoParser cardParser = new OnlineCardInfoParser( doc );

		MTGCard card = new MTGCard();
		card.setMultiverseId( m_sMultiverseID );
		if (cardParser.getCardName().length() > 0 ){
			buildCardName(cardParser, card);
			buildManaCost(cardParser, card);
			buildConvertedManaCost(cardParser, card);
			buildCardType(cardParser, card);
			buildCardPowerToughness(cardParser, card);
		}
		else if( cardParser.getDualCardName1().length() > 0 ){
			// Replaces the card that received m_sMultiverseID, so a dual card's IDs come from the
			// parser's per-face values instead.
			card = new MTGDualCard(null);
			buildDualCardMultiverseID1(cardParser, card);
			MTGCard flippedSide = new MTGCard();
			buildDualCardMultiverseID2(cardParser, flippedSide);

			buildDualCardName1( cardParser, card );
			buildDualCardName2( cardParser, flippedSide );
			buildDualCardManaCost1( cardParser, card );
			buildDualCardConvertedManaCost( cardParser, card );
			buildDualCardType1( cardParser, card );
			buildDualCardType2( cardParser, flippedSide );
			buildDualCardPowerToughness1( cardParser, card );
			buildDualCardPowerToughness2( cardParser, flippedSide );
			((MTGDualCard)card).setFlippedSide( flippedSide );
		}
		else
			return null;
		
		return card;
	}
	
	/**
	 * Also records the name as custom crash-report data, so a failure later in the build can be
	 * matched to the card.
	 */
	public void buildCardName( OnlineCardInfoParser parser, MTGCard card ){
		String cardName = parser.getCardName();
		ErrorReporter.getInstance().putCustomData("CardName:", cardName);
		card.setCardName( cardName );
	}
	
	public void buildDualCardName1( OnlineCardInfoParser parser, MTGCard card ){
		String cardName = parser.getDualCardName1();
		card.setCardName( cardName );
	}
	
	public void buildDualCardName2( OnlineCardInfoParser parser, MTGCard card ){
		String cardName = parser.getDualCardName2();
		card.setCardName( cardName );
	}
	
	/**
	 * The cost arrives comma-separated: "2,U,U" gives three addManaColor calls with "2", "U" and
	 * "U". An empty cost still gives one call with "", because splitting an empty string yields
	 * one empty element.
	 */
	public void buildManaCost( OnlineCardInfoParser parser, MTGCard card ){
		String manaCost=  parser.getCardManaCost();
		String[] manaCostArray = manaCost.split(",");
		for(int i=0; i<manaCostArray.length;i++)
			card.addManaColor( manaCostArray[i] );
	}
	
	public void buildDualCardManaCost1( OnlineCardInfoParser parser, MTGCard card ){
		String manaCost=  parser.getDualCardManaCost1();
		String[] manaCostArray = manaCost.split(",");
		for(int i=0; i<manaCostArray.length;i++)
			card.addManaColor( manaCostArray[i] );
	}
	
	public void buildConvertedManaCost( OnlineCardInfoParser parser, MTGCard card ){
		String convertedCost = parser.getCardConvertedManaCost();
		card.setConvertedManaCost( convertedCost );
		
	}
	
	public void buildDualCardConvertedManaCost( OnlineCardInfoParser parser, MTGCard card ){
		String convertedCost = parser.getDualCardConvertedManaCost1();
		card.setConvertedManaCost( convertedCost );
		
	}
	
	public void buildCardType( OnlineCardInfoParser parser, MTGCard card ){
		String cardType = parser.getCardType();
		card.setCardType( cardType );
	}
	
	public void buildDualCardType1( OnlineCardInfoParser parser, MTGCard card ){
		String cardType = parser.getDualCardType1();
		card.setCardType( cardType );
	}
	
	public void buildDualCardType2( OnlineCardInfoParser parser, MTGCard card ){
		String cardType = parser.getDualCardType2();
		card.setCardType( cardType );
	}

	/**
	 * Brace-wrapped single-digit fractions are removed first so their slash cannot split the
	 * value: "2{1/2} / 3" becomes "2 / 3", giving power "2" and toughness "3". A value without a
	 * slash, such as an empty one, sets both to "0".
	 */
	public void buildCardPowerToughness( OnlineCardInfoParser parser, MTGCard card ){
		String cardPowerToughness = parser.getCardPowerToughness();
		cardPowerToughness = cardPowerToughness.replaceAll("\\{[0-9]/[0-9]\\}", "");
		String[] pt = cardPowerToughness.split("/");
		
		ErrorReporter.getInstance().putCustomData("CardToughnessPowerLine", cardPowerToughness);
		
		if( pt.length>1 ){
			card.setPower( pt[0].trim() );
			card.setToughness( pt[1].trim() );
		}
		else{
			card.setPower( "0" );
			card.setToughness( "0" );
		}
	}
	
	/**
	 * Same split as the single-card version, but without removing brace-wrapped fractions; "4 / 5"
	 * gives "4" and "5", anything without a slash gives "0" and "0".
	 */
	public void buildDualCardPowerToughness1( OnlineCardInfoParser parser, MTGCard card ){
		String[] pt = parser.getDualCardPowerToughness1().split("/");
		if( pt.length>1 ){
			card.setPower( pt[0].trim() );
			card.setToughness( pt[1].trim() );
		}
		else{
			card.setPower( "0" );
			card.setToughness( "0" );
		}
	}
	
	public void buildDualCardPowerToughness2( OnlineCardInfoParser parser, MTGCard card ){
		
		String[] pt = parser.getDualCardPowerToughness2().split("/");
		if( pt.length>1 ){
			card.setPower( pt[0].trim() );
			card.setToughness( pt[1].trim() );
		}
		else{
			card.setPower( "0" );
			card.setToughness( "0" );
		}
	}

	/**
	 * Copies the parser's first-face multiverse ID onto the given card.
	 */
	public void buildDualCardMultiverseID1( OnlineCardInfoParser parser, MTGCard card ){
		String cardType = parser.getDualCardMultiveseID1();
		
		card.setMultiverseId( cardType );
	}
	
	public void buildDualCardMultiverseID2( OnlineCardInfoParser parser, MTGCard card ){
		String cardType = parser.getDualCardMultiveseID2();
		
		card.setMultiverseId( cardType );
	}
	
	/**
	 * The name becomes a bracketed word query through prepareSearchFromCardName. The stream is
	 * closed in finally even if parsing throws, and null is returned when no response stream was
	 * obtained.
	 */
	public Document createPost( String cardName ) throws ParserConfigurationException, SAXException{
		InputStream is = getHTTPResponseFromServer("http://gatherer.wizards.com/Pages/Search/Default.aspx?name=" + prepareSearchFromCardName(cardName));
		
		if( is != null)
			try {
				return createXMLDocForCard( is );
			} finally {
				closeQuietly( is );
			}
		else
			return null;
	}
	
	/**
	 * searchString is appended verbatim to the checklist query, so it must already start with "&"
	 * and be URL-encoded.
	 */
	public Document createMultiCardPost( String searchString ) throws ParserConfigurationException, SAXException{
		return createCardListPostHelper2( "http://gatherer.wizards.com/Pages/Search/Default.aspx?output=checklist" + searchString ); 
	}
	
	/**
	 * Opens the details page for the ID; the stream is closed whether or not parsing succeeds.
	 */
	public Document createPostByMultiverse( String multiverseID ) throws ParserConfigurationException, SAXException{
		InputStream is = getHTTPResponseFromServer("http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid=" + multiverseID);	
		
		if( is != null )
			try {
				return createXMLDocForCard( is );
			} finally {
				closeQuietly( is );
			}
		else
			return null;
	}
	
	/**
	 * Keeps the lines from the first cardDetails table through its matching close tag, adding a
	 * newline after each, then parses them as XML.
	 */
	private Document createPostHelper( String serverAddress ) throws ParserConfigurationException, SAXException
	{
		String m_sServerAddress = serverAddress;
		
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(m_sServerAddress);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try
		{
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
			// Allows at most five executions in total, and retries only on NoHttpResponseException
			// or ClientProtocolException; any other IOException ends the request at once.
			HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
			    public boolean retryRequest(
			            IOException exception, int executionCount, HttpContext context) {
			    	 boolean bRetry = false;
			    	    if (executionCount < 5) {
			    	        if (exception instanceof NoHttpResponseException) {
			    	            bRetry = true; // No response
			    	        }
			    	        else if (exception instanceof ClientProtocolException) {
			    	        	bRetry = true; // Response from server wasn't HTTP
			    	        }
			    	    } 
			        return bRetry;
			    }
			};
			((AbstractHttpClient) client).setHttpRequestRetryHandler(retryHandler);
			HttpResponse response = client.execute(post);
			InputStream is = response.getEntity().getContent();
			BufferedReader bis = new BufferedReader( new InputStreamReader( is ) );
			String line; 
			
			boolean cardInfoFound = false;
			boolean multiverseIDFound = false;
			
			String allContent = "";
			int tableCount = 0;
			while( (line = bis.readLine()) != null ){
				
				// Only the first line mentioning the ID is used; later matches are ignored by the
				// flag.
				if( line.contains( MULTIVERSE_ID ) && !multiverseIDFound ){
					String multiverseId = getMultiverseId(line);
					m_sMultiverseID = multiverseId;
					multiverseIDFound = true;
				}
				
				if(line.contains("<table class=\"cardDetails\"")){
					cardInfoFound = true;
				}
				
				if(cardInfoFound){
					line = removeHyphenIssue( line );
					allContent += line + "\n";
				}
				
				// A line holding both an open and a close tag raises and lowers the depth, so the
				// loop stops only when the outermost table's closing line brings the count back to
				// zero.
				if(cardInfoFound && line.contains(TABLE))
					tableCount++;
				if(cardInfoFound && line.contains(TABLE2))
					if(--tableCount==0)
						break;
			}
			String cleansedString = null;
			// Ampersands are escaped and italic tags dropped because the XML parser rejects bare
			// ampersands and the scraped markup is not well-formed around those tags.
			cleansedString = allContent.replaceAll("&", "&amp;");
			cleansedString = cleansedString.replaceAll("<i>", "");
			cleansedString = cleansedString.replaceAll("</i>", "");
			

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();		
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			factory.setIgnoringComments(false);
			factory.setIgnoringElementContentWhitespace(false);
			factory.setExpandEntityReferences(false);		
			
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();			
			inStream.setCharacterStream(new StringReader(cleansedString));		
			Document doc = db.parse(inStream);
			return doc;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 		
		return null;
	}
	
	/**
	 * Splits the address at "&": the first piece is the POST target, and each later "name=value"
	 * piece becomes a form field.
	 */
	private Document createPostHelper2( String serverAddress ) throws ParserConfigurationException, SAXException
	{
		HttpClient client = new DefaultHttpClient();
		String[] tokens = serverAddress.split("&");
		String m_sServerAddress = tokens[0];
		HttpPost post = new HttpPost(m_sServerAddress);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		// Copy the built in token list out by removing the bad token at 0
		for(int i=1; i<tokens.length;i++){
			// A piece without "=" such as "flag", or with an empty value such as "set=", splits
			// into one element and is dropped; "a=b=c" keeps only the pair a and b.
			String[] params = tokens[i].split("=");
			if(params.length>=2){
				pairs.add(new BasicNameValuePair(params[0], params[1]));
			}
		}
		
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try
		{
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
			HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
			    public boolean retryRequest(
			            IOException exception, int executionCount, HttpContext context) {
			    	 boolean bRetry = false;
			    	    if (executionCount < 5) {
			    	        if (exception instanceof NoHttpResponseException) {
			    	            bRetry = true; // No response
			    	        }
			    	        else if (exception instanceof ClientProtocolException) {
			    	        	bRetry = true; // Response from server wasn't HTTP
			    	        }
			    	    } 
			        return bRetry;
			    }
			};
			((AbstractHttpClient) client).setHttpRequestRetryHandler(retryHandler);
			HttpResponse response = client.execute(post);
			InputStream is = response.getEntity().getContent();
			BufferedReader bis = new BufferedReader( new InputStreamReader( is ) );
			String line; 
			
			boolean cardInfoFound = false;
			boolean multiverseIDFound = false;
			
			StringBuilder cardInfoBuilder = new StringBuilder();
			boolean dualCard = false;
			int cardTables = 0;
			
			int tableCount = 0;
			while( (line = bis.readLine()) != null ){
				
				if( line.contains( MULTIVERSE_ID ) && !multiverseIDFound ){
					String multiverseId = getMultiverseId(line);
					m_sMultiverseID = multiverseId;
					multiverseIDFound = true;
				}
				
				// Collection begins at the details start marker; for a single card it ends at the
				// first end marker, while a page with a DUAL_ONE line continues until the third
				// end marker.
				if(line.contains(CARD_DETAILS_TEXT))
					cardInfoFound = true;
				
				
				if(cardInfoFound && line.contains(DUAL_ONE))
					dualCard = true;
				
				if(cardInfoFound){
					line = removeHyphenIssue( line );
					cardInfoBuilder.append(line);
				}
				
				
				if(cardInfoFound && line.contains(TABLE))
					tableCount++;
				if(cardInfoFound && line.contains(TABLE2))
					tableCount--;
				if(line.contains(CARD_DETAILS_END_TEXT)){
					if(!dualCard){ //will cause this to actually pase the document
						break;
					}
					else if(dualCard)
						cardTables++;
					if(cardTables>2)
						break;
				}
			}
			String cleansedString = null;
			cleansedString = cardInfoBuilder.toString();
			cleansedString = cleansedString.replaceAll("&", "&amp;");
			cleansedString = cleansedString.replaceAll("<i>", "");
			cleansedString = cleansedString.replaceAll("</i>", "");
			

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();		
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			factory.setIgnoringComments(false);
			factory.setIgnoringElementContentWhitespace(false);
			factory.setExpandEntityReferences(false);		
			
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();			
			inStream.setCharacterStream(new StringReader(cleansedString));		
			Document doc = db.parse(inStream);
			return doc;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Collects the page from the first details start marker and parses the result. The first
	 * DUAL_ONE_CHECK line marks a dual card, which keeps collection going past further end
	 * markers. IOException and DOMException give null; if no marker is found the fragment is empty
	 * and db.parse throws SAXException to the caller.
	 */
	private Document createXMLDocForCard( InputStream is ) throws ParserConfigurationException, SAXException{
		try {

			
			ReplacedInputStream replacedStream = new ReplacedInputStream( is );
			MTGBufferedReader bis = new MTGBufferedReader( new InputStreamReader( replacedStream ) );
			String line; 
			
			
			boolean cardInfoFound = false;
			boolean multiverseIDFound = false;
			
			StringBuilder cardInfoBuilder = new StringBuilder();
			boolean dualCard = false;
			boolean dualNotFound = true;
			int cardTables = 0;
			
			while( (line = bis.readLine()) != null ){
				
				// The ID can come from a line before the details marker, so it describes the page
				// as a whole rather than the collected fragment.
				if( line.contains( MULTIVERSE_ID ) && !multiverseIDFound ){
					String multiverseId = getMultiverseId(line);
					m_sMultiverseID = multiverseId;
					multiverseIDFound = true;
				}
				
				if(line.contains(CARD_DETAILS_TEXT))
					cardInfoFound = true;
				
				
				// dualNotFound makes the check fire once; later matches change nothing.
				if(dualNotFound && cardInfoFound && line.contains(DUAL_ONE_CHECK)){
					dualCard = true;
					dualNotFound = false;
				}
				
				// Lines are joined without newlines, so the end of one line runs straight into the
				// start of the next in the parsed text.
				if(cardInfoFound)
					cardInfoBuilder.append(line);
				

				// Single card: stop at the first end marker. Dual card: each end marker is counted
				// and the loop stops at the third one, when cardTables reaches 3.
				if(line.contains(CARD_DETAILS_END_TEXT)){
					if(!dualCard){ //will cause this to actually pase the document
						break;
					}
					else if(dualCard)
						cardTables++;
					if(cardTables>2)
						break;
				}
			}
			String cleansedString = null;
			cleansedString = cardInfoBuilder.toString();
			// Unlike the POST helpers, this path does not escape ampersands; only italic tags are
			// removed before parsing.
			cleansedString = cleansedString.replaceAll("<i>", "");
			cleansedString = cleansedString.replaceAll("</i>", "");
			

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();		
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			factory.setIgnoringComments(false);
			factory.setIgnoringElementContentWhitespace(false);
			factory.setExpandEntityReferences(false);		
			
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();			

			inStream.setCharacterStream(new StringReader(cleansedString));		
			Document doc = db.parse(inStream);
			return doc;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	
	
	/**
	 * Streams the checklist table from a fresh POST into the scratch file, parses that file, and
	 * deletes it in finally whatever the outcome.
	 */
	@SuppressWarnings("resource")
	@Deprecated
	private Document createCardListPostHelper( String serverAddress ) throws ParserConfigurationException, SAXException
	{
		String m_sServerAddress = serverAddress;
		HttpParams httpParamenters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParamenters, 2000000);
		HttpClient client = new DefaultHttpClient(httpParamenters);
		HttpPost post = new HttpPost(m_sServerAddress);
		FileInputStream parsedPage = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try
		{
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
			HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
			    public boolean retryRequest(
			            IOException exception, int executionCount, HttpContext context) {
			    	 boolean bRetry = false;
			    	    if (executionCount < 5) {
			    	        if (exception instanceof NoHttpResponseException) {
			    	            bRetry = true; // No response
			    	        }
			    	        else if (exception instanceof ClientProtocolException) {
			    	        	bRetry = true; // Response from server wasn't HTTP
			    	        }
			    	    } 
			        return bRetry;
			    }
			};
			((AbstractHttpClient) client).setHttpRequestRetryHandler(retryHandler);
			long startCode =System.currentTimeMillis();
			HttpResponse response = client.execute(post);
			
			InputStream is = response.getEntity().getContent();
			ReplacedInputStream isR = new ReplacedInputStream( is );
			MTGBufferedReader bis = new MTGBufferedReader( new InputStreamReader( isR ) );
			String line; 
			
			boolean cardInfoNotFound = true;
			int linesSaved = 0;
			int maxLinesToSave = 2000;
			
			int tableCount = 0;
			String z_outFileName = TEMP_SEARCH_OUT_FILE;
			
			startCode =System.currentTimeMillis();
			FileOutputStream z_xmlOutFile = new FileOutputStream(z_outFileName);
			
			while( (line = bis.readLine()) != null ){
				
				// Lines before the checklist table are skipped; the first line containing both
				// markers is the first one written.
				if( cardInfoNotFound && line.contains(CHECKLIST) && line.contains(TABLE))
					cardInfoNotFound = false;
				
				if(cardInfoNotFound)
					continue;
				z_xmlOutFile.write(line.getBytes());
				linesSaved++;
				if(linesSaved>= maxLinesToSave){
					z_xmlOutFile.flush();
					linesSaved = 0;
				}
				if(line.contains(TABLE))
					tableCount++;
				if(line.contains(TABLE2)){
					if(--tableCount==0){
						z_xmlOutFile.flush();
						break;
					}
				}
					
			}

			bis.close();
			z_xmlOutFile.close();
			long stopCode = System.currentTimeMillis();
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();		
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			factory.setIgnoringComments(false);
			factory.setIgnoringElementContentWhitespace(false);
			factory.setExpandEntityReferences(false);		
			
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			// The file is reopened for reading only after both streams were closed above, so all
			// written bytes are on disk before parsing.
			parsedPage = new FileInputStream(z_outFileName);
			inStream.setByteStream(parsedPage);
			Document doc = db.parse(inStream);
			parsedPage.close();
			return doc;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} finally{
			long stopCode = System.currentTimeMillis();
			if(parsedPage!=null)
				try {
					parsedPage.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			String z_outFileName = TEMP_SEARCH_OUT_FILE;
			File f = new File(z_outFileName);
			if(f.exists())
				f.delete();
		}		
		return null;
	}
	
	/**
	 * Copies the checklist table from the stream into the scratch file, flushing every 2000 lines,
	 * and stops when table depth returns to zero. The file is parsed only if the table start was
	 * seen; otherwise, and on any caught exception, null is returned. The scratch file is deleted
	 * in finally.
	 */
	@SuppressWarnings("resource")
	private Document createXMLDocForCardList( InputStream is )
	{
		Document doc = null;
		FileInputStream parsedPage = null;
		FileOutputStream z_xmlOutFile = null;
		try {
			
			if(is != null){				
				ReplacedInputStream isR = new ReplacedInputStream( is );
				MTGBufferedReader bis = new MTGBufferedReader( new InputStreamReader( isR ) );
				String line; 
				boolean cardInfoNotFound = true;
				int linesSaved = 0;
				int maxLinesToSave = 2000;
				int tableCount = 0;
				String z_outFileName = TEMP_SEARCH_OUT_FILE;
				z_xmlOutFile = new FileOutputStream(z_outFileName);
				
				while( (line = bis.readLine()) != null ){
					// Once a line has both the checklist marker and a table tag, the flag stays
					// false for the rest of the read.
					if( cardInfoNotFound && line.contains(CHECKLIST) && line.contains(TABLE))
						cardInfoNotFound = false;
					if(cardInfoNotFound)
						continue;
					// Lines are written without a newline, so the file holds the table's lines
					// joined together.
					z_xmlOutFile.write(line.getBytes());
					linesSaved++;
					if(linesSaved>= maxLinesToSave){
						z_xmlOutFile.flush();
						linesSaved = 0;
					}
					// Depth counting starts on the opening line itself, so that line counts as
					// depth one and its closing tag ends the copy.
					if(line.contains(TABLE))
						tableCount++;
					if(line.contains(TABLE2))
						if(--tableCount==0){
							z_xmlOutFile.flush();
							break;
						}
					
						
				}
				// Closed before the file is reopened for reading; the second close in finally has
				// no further effect on an already closed FileOutputStream.
				z_xmlOutFile.close();

				// A page without a checklist table leaves an empty file, which is not parsed.
				if(!cardInfoNotFound){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();		
					factory.setValidating(false);
					factory.setNamespaceAware(true);
					factory.setIgnoringComments(false);
					factory.setIgnoringElementContentWhitespace(false);
					factory.setExpandEntityReferences(false);
					DocumentBuilder db = factory.newDocumentBuilder();
					InputSource inStream = new InputSource();
					parsedPage = new FileInputStream(TEMP_SEARCH_OUT_FILE);
					inStream.setByteStream(parsedPage);
					doc = db.parse(inStream);
					parsedPage.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}finally{
			long stop = System.currentTimeMillis();
			if(z_xmlOutFile!=null)
				try {
					z_xmlOutFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(parsedPage!=null)
				try {
					parsedPage.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			String z_outFileName = TEMP_SEARCH_OUT_FILE;
			File f = new File(z_outFileName);
			if(f.exists())
				f.delete();
		}		
		return doc;
	}
	

	private Document createCardListPostHelper2( String serverAddress ) throws ParserConfigurationException, SAXException
	{
			  
				// Cleared first so a stale true from an earlier search cannot mark this response
				// as a single card.
				cardFoundWhenLookingForList = false;
				
				InputStream is = getHTTPResponseFromServer( serverAddress );
				Document doc = null;
				
				if(is==null)
					return  null;
						
				BufferedReader bf;
				try {
					bf = new BufferedReader(new InputStreamReader( is ));

					String line = null;
					// Reads byte by byte from the raw stream rather than through the reader, so
					// nothing past the consumed lines is buffered away; the rest of the page is
					// left for the builder chosen below.
					do{
						line = readRawLine( is );
						if (line!=null && line.contains(TITLE) )
							break;
					}while(line!=null);
					// The line right after the title decides the page kind. When no title line
					// exists this read returns null and the single-card branch is taken.
					line = readRawLine( is );
					
					if(line!=null && line.contains(CARD_SEARCH))
						doc = createXMLDocForCardList( is );
					else if(doc==null){
						// The flag is set only after parsing returns; if createXMLDocForCard
						// throws, it stays false.
						doc = createXMLDocForCard( is );
						cardFoundWhenLookingForList = true;
					}
						
							
					is.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeQuietly( is );
				}

				return doc;
		
	}
	
	/**
	 * Sends a POST with an empty form body to the full address, query string included, with a
	 * connection timeout of 2000000 milliseconds and the same five-execution retry rule as the
	 * helpers. Returns the response body stream whatever the status code; the caller must close
	 * it. Caught failures give null.
	 */
	private InputStream getHTTPResponseFromServer( String serverAddress ){
		InputStream is = null;
		String m_sServerAddress = serverAddress;
		HttpParams httpParamenters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParamenters, 2000000);
		HttpClient client = new DefaultHttpClient(httpParamenters);
		HttpPost post = new HttpPost(m_sServerAddress);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try
		{
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
			HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
			    public boolean retryRequest(
			            IOException exception, int executionCount, HttpContext context) {
			    	 boolean bRetry = false;
			    	    if (executionCount < 5) {
			    	        if (exception instanceof NoHttpResponseException) {
			    	            bRetry = true; // No response
			    	        }
			    	        else if (exception instanceof ClientProtocolException) {
			    	        	bRetry = true; // Response from server wasn't HTTP
			    	        }
			    	    } 
			        return bRetry;
			    }
			};
			((AbstractHttpClient) client).setHttpRequestRetryHandler(retryHandler);
			
			HttpResponse response = client.execute(post);
			is = response.getEntity().getContent();
			
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}
		
		return is;
	}
	

	/**
	 * Prints an IOException instead of throwing it, so it can sit in a finally block without
	 * hiding the exception already in flight; the stream must not be null.
	 */
	private void closeQuietly( InputStream is ){
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each byte becomes one char with no charset decoding; '\n' ends the line and is dropped,
	 * while '\r' is kept. For bytes "ab\ncd" it returns "ab", then "cd", then null. A bare "\n"
	 * gives "", so null means only that the stream ended with nothing read.
	 */
	private String readRawLine( InputStream in ) throws IOException{
		StringBuilder lineBuilder = new StringBuilder();
		int c;
		while( (c = in.read()) != -1 ){
			if( c == '\n' )
				return lineBuilder.toString();
			lineBuilder.append( (char) c );
		}
		return lineBuilder.length() > 0 ? lineBuilder.toString() : null;
	}
	
	/**
	 * Removes the first "</i>" together with the character right after it, and the next "</i>",
	 * keeping the text between them.
	 */
	private String removeHyphenIssue( String in ){
		int h_dex = in.indexOf("</i>");
		
		if( h_dex>=0 ){
			// skips the first closing tag together with the character after it
			int h_next = h_dex + "</i>".length() + 1;
			int h_next2 = in.indexOf("</i>", h_next);
			
			
			// Trace for "a</i>-b</i>c": h_dex 1, h_next 6, h_next2 7, giving "a" + "b" + "c" =
			// "abc".
			String cleanOutput = in.substring(0, h_dex) + in.substring(h_next,h_next2) + in.substring(h_next2+"</i>".length());
			in = cleanOutput;
		}
		
		return in;
	}
	
	@SuppressWarnings("unused")
	private byte[] removeAllToken( char token, String in ){
		byte[] inputChars;
		if(in.indexOf(token)<0){
			inputChars = in.getBytes();
		} else {
			inputChars = in.getBytes();
			for(int i = 0; i < inputChars.length; i++) {
				if (inputChars[i] == token) {
					inputChars[i] = (byte) ' ';
				}
			}
		}
		
		return inputChars;
	}
	
	private void removeAllToken( String token, StringBuilder in ){
		
		if(in.indexOf(token)>0){
			boolean found = true;
			int dex = in.indexOf(token);
			while(found=dex>0){
				in.deleteCharAt(dex);
				dex = in.indexOf(token);
			}
		}
		
		
	}
	
	@SuppressWarnings("unused")
	private String removeToken( char token, String in ){
		int h_dex = in.indexOf(token);
		
		if( h_dex>=0 )
			in = in.substring(0, h_dex) + in.substring(h_dex+1);	
		
		return in;
	}
	
	/**
	 * Wraps each space-separated word as "+[word]": "Lightning Bolt" gives "+[Lightning]+[Bolt]".
	 * Consecutive spaces give empty words, so "a  b" gives "+[a]+[]+[b]".
	 */
	public String prepareSearchFromCardName( String cardName ){
		String[] tokens = cardName.split(SPACE);
		String searchString = BLANK;
		for( int i=0; i<tokens.length; i++) 
			searchString = searchString + "+[" + tokens[i] + "]";
		
		return searchString;
	}
	
	/**
	 * Returns the text after "multiverseid=" up to the next double quote, or up to the next space
	 * when no quote follows. For `x?multiverseid=123"` the result is "123".
	 */
	public String getMultiverseId( String projectSection ){
		int multiversIndex = projectSection.indexOf(MULTI_TEST);
		int endIndex = projectSection.indexOf(QUOTE, multiversIndex);
		String result = "";

		// indexOf returns -1 when no quote follows the key, which triggers the fallback to a
		// space.
		if(endIndex<=0)
			endIndex = projectSection.indexOf(SPACE, multiversIndex);
		// Returns "" when no terminator was found (endIndex -1) or when the terminator comes right
		// after "=", which would make the value empty.
		if(multiversIndex+MULTI_TEST_LEN >= endIndex)
			return result;
		try {
			result = projectSection.substring(multiversIndex+MULTI_TEST_LEN, endIndex);
		} catch (StringIndexOutOfBoundsException e) {
			System.err.println(projectSection + "\n" + e.getStackTrace());
		}
		return result;
	}
}
