package gdg.mtg.mtgdoctor.mtgo;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;
import gdg.mtg.mtgdoctor.mtgo.strategies.DeckStrategyCsv;
import gdg.mtg.mtgdoctor.mtgo.strategies.DeckStrategyDec;
import gdg.mtg.mtgdoctor.mtgo.strategies.DeckStrategyDek;
import gdg.mtg.mtgdoctor.mtgo.strategies.DeckStrategyTxt;
import gdg.mtg.mtgdoctor.mtgo.strategies.DeckStrategyWagic;
import gdg.mtg.mtgdoctor.mtgo.strategies.IDeckStorageStrategy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.clipboard.IClipboard;

/**
 * MTGODeckFileManager.java  
 * Reads and writes decks in the different deck file formats.
 * 
 * What does this mean to the user?
 * 	This handles the different MTG Deck formats (MTGO, Wagic, plain text format, deck csv).
 * 
 * Features:
 *   The format is chosen by the ".format" extension of the filename.
 *   These formats should be passed in the fileTypeDescriptor in the loadFile methods.
 *   Once a deck is read using the MTGODeckFileManager class, the cards will be stored in HashMaps
 *   (one for the main deck and one for the side board).
 * 
 */
public class MTGODeckFileManager {
	
	/**
	 * MTGODeckFileManager.  Implements the Singleton Pattern. 
	 */
	private static MTGODeckFileManager m_Instance = null;
	/**
	 * Clipboard object.
	 */
	private IClipboard mClipboard;
	
	/**
	 * wagic deck File Format.
	 */
	public static final String DECK_FORMAT_WAGIC  = ".wgc";
	/**
	 * Text Deck File Format
	 */
	public static final String DECK_FORMAT_TXT    = ".txt";
	
	
	/**
	 * Magic Online Deck (.dec format)
	 */
	public static final String DECK_FORMAT_DEC    = ".dec";
	
	
	/**
	 * Magic Online Deck (.dek format)
	 */
	public static final String DECK_FORMAT_DEK    = ".dek";
	
	/**
	 * Indicates the beginning side deck flag.
	 */
	public static final String SIDE_BOARD  = "Sideboard:";
	
	
	/**
	 * Constructs a new MTGODeckFileManager class
	 */
	private MTGODeckFileManager(){}
	
	
	/**
	 * Used in the singleton pattern to create one instance of the file manager.
	 * @return MTGODeckFileManager object.
	 */
	public static MTGODeckFileManager getInstance()
	{
		if(m_Instance == null)
		{
			m_Instance = new MTGODeckFileManager();
		}
		
		return m_Instance;
	}
	
	/**
	 * Stores the clipboard object in a delegate form into the MTGODeckFileManager.
	 */
	public void setClipboard(IClipboard clipboard) {
		this.mClipboard = clipboard;
	}
	
	
	
	/**
	 * Writes a Deck to the root of the SD card as a default file format.
	 * @param deck Deck Object to write to disk
	 */
	public void writeDeckToSDCard(MTGDeck deck)
	{
		//Write the deck from the write position
		if(deck != null && deck.getName() != null && deck.getName().length() > 0)
		{
			// For example, a deck named "My Deck" becomes "My_Deck.txt" at the external storage
			// root.
			String fileName = this.convertNameToFileName(deck);
			fileName += MTGODeckFileManager.DECK_FORMAT_TXT; //write out to text.
			this.writeDeckToSDCard(deck, this.getSDRootDirectory(), fileName);
		}
	}
	
	/**
	 * Converts the deck name into a file name by replacing spaces with underscores.
	 * 
	 * @param deck The deck whose name is converted
	 * @return The file name, or an empty string if the deck is null
	 */
	private String convertNameToFileName(MTGDeck deck)
    {
        String fileName;
        if (deck == null)
        {
            fileName = "";
        }
        else
        {
            fileName = deck.getName();
            fileName = fileName.replace(' ', '_');
        }
        return fileName;
    }
	
	/**
	 * Writes a Deck to a specified directory on the SD Card.
	 * If either one of the parameters are null.  The deck is NOT written to disk.
	 * @param deck Deck Object to write to disk
	 * @param dir The directory in which to save the Deck
	 * @param filename The file name
	 * @return true once the file is written
	 */
	public boolean writeDeckToSDCard(MTGDeck deck, String dir, String filename)
	{
		boolean written = false;
		//Write the deck from the write position
		if(deck != null && dir != null && filename != null)
		{
			// This always writes plain text, whatever extension the file name has.
			File deckFile = new File(dir, filename);

			//Default storage strategy is the default that should be used.
			IDeckStorageStrategy strategy = null;
			strategy = new DeckStrategyTxt();
			byte[] dataToWrite = strategy.getDeckOutput(deck).getBytes();
			
			FileOutputStream fos = null;
			// A file that cannot be opened or written is caught here, and the method returns false.
			try {
				fos = new FileOutputStream(deckFile);
				fos.write(dataToWrite);
				fos.flush();
				fos.close();
				written = true;
			} catch (FileNotFoundException fnfe) {
			} catch (IOException ioe) {
			} finally {
				if (fos != null) {
					try { fos.close(); } catch (IOException closeEx) {}
				}
			}
		}
		return written;
	}
	
	/**
	 * Writes a Deck to a specified File Path.
	 * @param deck Deck Object to write to disk
	 * @param fullPath The full path in which to save the Deck
	 * @return true once the file is written
	 */
	public boolean writeDeckToSDCard(MTGDeck deck, String fullPath)
	{
		boolean written = false;
		if(deck != null && fullPath != null)
		{
			// Only a path with no dot anywhere gets .txt appended; "/sdcard/deck" becomes
			// "/sdcard/deck.txt".
			if(!fullPath.contains(".")) //Default format encase one wasn't provided.
			{
				fullPath += MTGODeckFileManager.DECK_FORMAT_TXT;
			}
			
			File deckFile = new File(fullPath);

			
			//Default storage strategy is the default that should be used.
			IDeckStorageStrategy strategy = null;
			// Extensions are compared case-insensitively, so ".DEC" picks the .dec strategy. Any
			// unrecognised extension falls back to plain text.
			if(fullPath.toLowerCase().endsWith(MTGODeckFileManager.DECK_FORMAT_DEC))
			{
				strategy = new DeckStrategyDec();
			}
			else if(fullPath.toLowerCase().endsWith(MTGODeckFileManager.DECK_FORMAT_DEK))
			{
				strategy = new DeckStrategyDek();
			}
			else if(fullPath.toLowerCase().endsWith(MTGODeckFileManager.DECK_FORMAT_WAGIC ))
			{
				strategy = new DeckStrategyWagic();
			}
			//Special Format, deck csv.
			else if(fullPath.toLowerCase().endsWith(".dcsv" ))
			{
				strategy = new DeckStrategyCsv();
			}
			else
			{
				//Default Strategy uses the Text Deck Storage Strategy.
				strategy = new DeckStrategyTxt();
			}
			
			if(strategy != null)
			{
				byte[] dataToWrite = strategy.getDeckOutput(deck).getBytes();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(deckFile);
					fos.write(dataToWrite);
					fos.flush();
					fos.close();
					written = true;
					
					//Notify the media scanner of the new file.
					MediaScannerConnection.scanFile(MTGDoctorApplication.getInstance().getApplicationContext(), new String[]{deckFile.getAbsolutePath()}, null, null);
					
				} catch (FileNotFoundException fnfe) {
				} catch (IOException ioe) {
				} finally {
					if (fos != null) {
						try { fos.close(); } catch (IOException closeEx) {}
					}
				}
			}
			
		}
		return written;
	}
	
	/**
	 * Writes a Deck through an OutputStream.
	 * @param deck Deck Object to write to disk.
	 * @param filename The File Name, used to choose the deck format.
	 * @param outStream The OutputStream to write the deck data.
	 * @return true once the deck data is written
	 */
	public boolean writeDeckToSDCard(MTGDeck deck, String filename, OutputStream outStream)
	{
		boolean written = false;
		//Write the deck from the write position
		if(deck != null && filename != null)
		{
			// The name is used only to choose the format; no file is created from it.
			if(!filename.contains("."))
			{
				filename += MTGODeckFileManager.DECK_FORMAT_TXT;
			}

			//Default storage strategy is the default that should be used.
			IDeckStorageStrategy strategy = null;
			if(filename.toLowerCase().endsWith(MTGODeckFileManager.DECK_FORMAT_DEC))
			{
				strategy = new DeckStrategyDec();
			}
			else if(filename.toLowerCase().endsWith(MTGODeckFileManager.DECK_FORMAT_DEK))
			{
				strategy = new DeckStrategyDek();
			}
			else if(filename.toLowerCase().endsWith(MTGODeckFileManager.DECK_FORMAT_WAGIC ))
			{
				strategy = new DeckStrategyWagic();
			}
			else if(filename.toLowerCase().endsWith(".dcsv" ))
			{
				strategy = new DeckStrategyCsv();
			}
			else
			{
				strategy = new DeckStrategyTxt();
			}
			
			if(strategy != null)
			{
				byte[] dataToWrite = strategy.getDeckOutput(deck).getBytes();

				try {
					// The stream is closed here once written, so the caller must not write to it
					// afterwards.
					outStream.write(dataToWrite);
					outStream.flush();
					outStream.close();
					written = true;
				} catch (FileNotFoundException fnfe) {
				} catch (IOException ioe) {
				}
			}
			
		}
		return written;
	}
	
	
	/**
	 * Loads the Deck Into the Main application.
	 * @param fullFilePath  The full file path.
	 * @param tempDeck  The deck currently being used
	 * @param deckCard  The main deck temporary hash map
	 * @param sideBoard The side board deck temporary hash map
	 */
	public void loadDeckFromSD(String fullFilePath, MTGDeck tempDeck, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard)
	{
		// Any null argument makes the load a no-op and leaves both maps untouched.
		if(deckCard == null || sideBoard == null || tempDeck == null || fullFilePath == null)
		{
			return;
		}
				
		File myFile = new File(fullFilePath);
		InputStream inStream = null;
		
		if(myFile.isDirectory())
		{
			return;
		}
		
		else
		{
			// If the file cannot be opened, inStream stays null and openDeckHelper does nothing.
			try {
				inStream = new FileInputStream(myFile);
				
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			}

			this.openDeckHelper(fullFilePath, inStream, tempDeck, deckCard, sideBoard);
		}
	}
	
	/**
	 * Loads the Deck Into the Main application.
	 * This method uses String Manipulation to translate the data from the clipboard.
	 * Note:  This is an experimental feature and is not guaranteed to work 100% of the time!
	 * @param activeContext the Context used during activation.
	 * @param fileTypeDescriptor The file descriptor of the deck data being run.
	 * @param tempDeck  The deck currently being used
	 * @param deckCard  The main deck temporary hash map
	 * @param sideBoard The side board deck temporary hash map
	 */
	public void loadDeckFromClipboard(Context activeContext, String fileTypeDescriptor, MTGDeck tempDeck, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard)
	{
		// setClipboard must have been called first, because mClipboard is not set by the
		// constructor.
		String currData = this.mClipboard.getText();
		if(currData != null)
		{
			
			//If there is no early line break, the clipboard holds raw single line input
			//which must be split into one card per line.
			int newlineIndex = currData.indexOf("\n");
			// If the first newline is missing or comes after character 20, the text is treated as
			// a one-line paste. For "4 Vapor Snag\n2 Rukh Egg" the newline is at index 12, so the
			// text is kept as is.
			int limit = 20; //Too much space.  Guess this is now a raw input.
			if(newlineIndex < 0 || newlineIndex > limit)
			{
				currData = this.processClipboardInput(currData);
			}
			
			InputStream inStream = new ByteArrayInputStream(currData.getBytes());
			// The descriptor chooses the format the same way a file extension does.
			this.openDeckHelper(fileTypeDescriptor, inStream, tempDeck, deckCard, sideBoard);
		}
	}
	
	
	/**
	 * Converts the clipboard data into something readable for the application.
	 * Example Bad Input:
	 * |4 Vapor Snag 2 Weldfast Engineer 1 Wilt-Leaf Liege 4 Insectile Aberration 2 Vengeful Pharaoh 1 Simic Root 1 Conviction 1 Viridian Corrupter 1 Giant Harbinger 2 Rukh Egg 4 Conspiracy 3 Aura Finesse 3 Contact Killer 2 Champion of the Flame 3 Sigil Blessing 3 Thragtusk 4 Thought-Knot Seer 1 Stingerfling Spider 3 Doomed Traveler 2 Mire Boa 1 Wolfir Avenger 4 Survival Cache 1 Boros Glyphkeeper 1 Recross the Paths 4 Curse of the Nightly Hunt 4 Hungry Lynx 3 Angelic Destiny 3 Worldspine Wurm 2 Tempered Steel 19 Forest 18 Plains 1 Squelching Drake 1 Icatian Moneychanger 1 Mindbreak Trap 1 Archangel Avacyn 1 Azur the Brine Mage 3 Pollen Lullaby 1 Geist of Saint Traft 
		 * @param clipboardRaw The string used to represent the clipboard's raw output
		 * @return The formatted representation that can be read by the HashMap.
		 */
		private String processClipboardInput(String clipboardRaw)
		{
			if(clipboardRaw == null) {return null;} 
			
			//Split the String Based on Spaces.
			StringBuilder inputFinal = new StringBuilder();
			StringBuilder mtgoCar = new StringBuilder();
			final String symbol = SIDE_BOARD;
			
			// Tokens are split on single spaces, and a digits-only token starts a new card line.
			// For "4 Vapor Snag 2 Rukh Egg" the result is "\n4 Vapor Snag \n2 Rukh Egg \n". That
			// is a leading empty line, then one card per line, each with a trailing space.
			String[] rawArr =  clipboardRaw.split(" ");
			for(String s: rawArr)
			{
				//When the sideboard is seen.
				if(symbol.equals(s))
				{
					//Finish the pending card line before the sideboard label.
					mtgoCar.append("\n");
					inputFinal.append(mtgoCar.toString());
					mtgoCar = new StringBuilder();
					
					inputFinal.append(s);
					inputFinal.append("\n");
				}
				else if(TextUtils.isDigitsOnly(s))
				{
					//New Number Rotation
					//Attempt to add the line to the Final Input
					if(mtgoCar != null)
					{
						mtgoCar.append("\n"); //Put in Line Spacing
						inputFinal.append(mtgoCar.toString());
					}
					
					mtgoCar = new StringBuilder(); //Reset the String Builder.
					mtgoCar.append(s);
					mtgoCar.append(" ");
				}
				else
				{
					//Append to the MTGO Card Representation.
					mtgoCar.append(s);
					mtgoCar.append(" ");
				}
			}
			
			//Add the last card line.
			if(mtgoCar.length() > 0)
			{
				mtgoCar.append("\n");
				inputFinal.append(mtgoCar.toString());
			}
			
			return inputFinal.toString();
			
		}
	
	/**
	 * Adds a Card to the Deck and Side Board list
	 * @param tempDeck The deck currently being used
	 * @param objectTemp The card to add
	 * @param replacementNumber The amount of cards as text
	 * @param sideBoard Whether the card belongs to the side board
	 * @param deckCard The main deck temporary hash map
	 * @param sideBoardCard The side board deck temporary hash map
	 */
	private void updateDeckInfoHelper(MTGDeck tempDeck, MTGOCardInfo objectTemp, String replacementNumber, boolean sideBoard, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoardCard)
	{
		// An unparsable count adds 0, so the card is still stored as a key.
		int amountCardNum = this.convertStringToInt(replacementNumber);

		if(sideBoard) //Is a sideboard card?
		{
			// A card that appears more than once has its counts summed under the existing key
			// instead of being replaced.
			if(sideBoardCard.containsKey(objectTemp))
			{
				amountCardNum += sideBoardCard.get(objectTemp);
			}
			
			sideBoardCard.put(objectTemp, amountCardNum);
		}
		else //NOT a sideboard card, add to the list
		{
			if(deckCard.containsKey(objectTemp))
			{
				amountCardNum += deckCard.get(objectTemp);
			}
			
			deckCard.put(objectTemp, amountCardNum);
		}
	}
	
	/**
	 * Returns the Root of the SD Card
	 * @return String object for the root directory of the SD Card.
	 */
	public String getSDRootDirectory()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * Converts a String Item into an integer.
	 * Note: Only Works for Positive Numbers!  Any text with other characters will return a 0.
	 * @param number The String representation of a number.
	 * @return integer number
	 */
	private int convertStringToInt(String number)
	{
		int conversionInt = 0;
		if(number != null)
		{
			boolean hasNonDigit = false;
			number = number.toLowerCase();
			// Every "x" is removed after lowercasing, so "4x", "4X" and "x4" all give 4.
			if(number.contains("x"))
			{
				number = number.replace("x", "");
			}
			
			for(int i = 0; i < number.length(); i++)
			{
				char digit = number.charAt(i);
				int testInt = digit - '0';
				// Any other character, including a minus sign or a space, makes the whole result
				// 0. For example "4a" and "-3" both give 0, and null or empty text also gives 0.
				if(testInt >= 0 && testInt <= 9)
				{
					// There is no overflow check, so more than ten digits wrap around in int
					// arithmetic.
					conversionInt = (conversionInt * 10) + testInt;
				}
				else
				{
					hasNonDigit = true;
					break;
				}
			}
			
			if(hasNonDigit == true)
			{
				conversionInt = 0;
			}
		}
		
		return conversionInt;
	}
	
	/**
	 * Loads the Deck Into the Main application.
	 * @param inputStream The input stream holding the deck data
	 * @param tempName The name of the current temporary input stream
	 * @param tempDeck  The deck currently being used
	 * @param deckCard  The main deck temporary hash map
	 * @param sideBoard The side board deck temporary hash map
	 */
	public void loadDeckInputStream(InputStream inputStream, String tempName, MTGDeck tempDeck, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard)
	{
		if(deckCard == null || sideBoard == null || tempDeck == null || tempName == null)
		{
			return;
		}
		else
		{
			// A null inputStream is accepted here and ignored by openDeckHelper.
			this.openDeckHelper(tempName, inputStream, tempDeck, deckCard, sideBoard);
		}
	}
	
	/**
	 * Helper method to open the deck.
	 * 
	 * @param fullFilePath The full file path or file type descriptor, used to choose the deck format.
	 * @param inStream The input stream for the file.
	 * @param tempDeck The deck that is about to be loaded.
	 * @param deckCard The main deck temporary hash map
	 * @param sideBoard The side board deck temporary hash map
	 */
	private void openDeckHelper(String fullFilePath, InputStream inStream, MTGDeck tempDeck, HashMap<MTGOCardInfo, Integer> deckCard, HashMap<MTGOCardInfo, Integer> sideBoard)
	{
		// The path or descriptor must be non-null whenever a stream is given, because it is
		// lowercased below.
		if(inStream != null)
		{
			IDeckStorageStrategy strategy = null;
			
			// The suffixes cannot overlap, so the order of these checks does not change the
			// result. An unknown suffix is read as plain text.
			if(fullFilePath.toLowerCase().endsWith(MTGODeckFileManager.DECK_FORMAT_DEK))
			{
				strategy = new DeckStrategyDek();
			}
			else if(fullFilePath.toLowerCase().endsWith(MTGODeckFileManager.DECK_FORMAT_DEC))
			{
				strategy = new DeckStrategyDec();
			}
			else if(fullFilePath.toLowerCase().endsWith(MTGODeckFileManager.DECK_FORMAT_TXT))
			{
				strategy = new DeckStrategyTxt();
			}
			else if(fullFilePath.toLowerCase().endsWith(MTGODeckFileManager.DECK_FORMAT_WAGIC ))
			{
				strategy = new DeckStrategyWagic();
			}
			//Special Format, deck csv.
			else if(fullFilePath.toLowerCase().endsWith(".dcsv" ))
			{
				strategy = new DeckStrategyCsv();
			}
			else
			{
				//Default Strategy uses the Text Deck Storage Strategy.
				strategy = new DeckStrategyTxt();
			}
			
			if(strategy != null)
			{
				// The chosen strategy fills deckCard and sideBoard.
				strategy.readDeck(fullFilePath, inStream, tempDeck, deckCard, sideBoard);
			}
		}
		
	}
	
}
