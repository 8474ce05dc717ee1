/*
 * Builds the lists of rule violations for a deck's main pile and sideboard under a named format.
 * Each violation is one LegalityResponse, and an empty list means none were found; a null deck or
 * null pile also gives an empty list. The exact format names "Commander", "Tiny Leaders" and
 * "Pauper" switch on extra rules: size, commander, colour, singleton and mana value rules for the
 * first two, and a common-printing rule for Pauper. Every format, including Pauper, also goes
 * through banned, restricted and card-pool checks via CardSetInformationManager. Both methods open
 * the supplied database helper before their card loop, close it afterwards, and report progress
 * once per distinct card.
 */
package gdg.mtg.mtgdoctor.legality;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponse;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseBannedCard;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseCardNotInFormat;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseDeckSize;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseDeckSizeEDH;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseEDHBannedCommander;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseEDHNoCommander;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseEDHOutCard;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseEDHSingletonCard;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponsePauperCardRarity;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseRestrictedCard;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseSideboardSize;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseTinyLeaderSideboardSize;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseTinyLeadersHighManaCard;
import gdg.mtg.mtgdoctor.search.CardSetInformationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class DeckLegalityChecker {
	
	/**
	 * Minimum main-deck size for formats other than Commander and Tiny Leaders. No maximum is
	 * checked.
	 */
	private static final int MIN_CARDS_IN_FORMAT = 60;
	/**
	 * Despite its name, this is used as an upper bound: a sideboard of 16 or more cards is
	 * flagged.
	 */
	private static final int MIN_SIDEBOARD_IN_FORMAT = 15;
	private static final int COMMANDER_SIZE_REQ = 100;
	private static final int TINY_LEADERS_SIZE_REQ = 50;
	private static final int MIN_SIDEBOARD_IN_TINY_LEADERS = 10;
	private static final int TINY_LEADERS_MAX_CARD_CMC = 3;
	
	/**
	 * Matched with equals, so the format name must match exactly, including case.
	 */
	private static final String FORMAT_NAME_COMMANDER = "Commander";
	private static final String FORMAT_NAME_TINY_LEADERS = "Tiny Leaders";
	private static final String FORMAT_NAME_PAUPER = "Pauper";
	
	public ArrayList<LegalityResponse> validateDeck(MTGDeck checkDeck, final String deckFormat, MTGLocalDatabaseHelper dbHelper, LegalityProgressUpdate progressListener)
	{
		ArrayList<LegalityResponse> validateReasons = new ArrayList<LegalityResponse>();		
		
		if(checkDeck == null)return validateReasons;
		
		SortedMap<MTGCard, Integer> cardPile = checkDeck.getDeck();
		
		if(cardPile == null)return validateReasons;
		
		boolean bCheckCommander = false; 
		boolean bCheckTinyLeaders = false;
		boolean bCheckPauper = false;
		// Commander and Tiny Leaders exclude each other, while Pauper is tested separately.
		if(deckFormat.equals(FORMAT_NAME_COMMANDER)){
			bCheckCommander = true;
		}
		else if(deckFormat.equals(FORMAT_NAME_TINY_LEADERS)){
			bCheckTinyLeaders = true;
		}
		
		if(deckFormat.equals(FORMAT_NAME_PAUPER)){
			bCheckPauper = true;
		}	
		
		// Counts distinct card entries, not copies. A deck of 60 cards made of 20 distinct cards
		// reports progress out of 20.
		int totalCards = cardPile.size();
		int curr = 0;
		// check min deck amount - 60, or commander size
		if(bCheckCommander || bCheckTinyLeaders)
		{
			checkDeck.IsCommanderDeck(); // update state var
		
			// The size must be exact, so 99 and 101 are both flagged for Commander, and anything
			// but 50 for Tiny Leaders.
			if(bCheckCommander && checkDeck.getTotalAmountOfCardsInDeck() != COMMANDER_SIZE_REQ)
			{
				validateReasons.add(new LegalityResponseDeckSizeEDH(checkDeck, COMMANDER_SIZE_REQ));
			}
			else if(bCheckTinyLeaders && checkDeck.getTotalAmountOfCardsInDeck() != TINY_LEADERS_SIZE_REQ)
			{
				validateReasons.add(new LegalityResponseDeckSizeEDH(checkDeck, TINY_LEADERS_SIZE_REQ));
			}
			
			// The commander is tested against special ban lists rather than deckFormat itself.
			if(checkDeck.GetDeckCommander() == null)
			{
				validateReasons.add(new LegalityResponseEDHNoCommander(checkDeck));
			}
			else 
			{
				MTGCard commanderCard = checkDeck.GetDeckCommander();
				if(bCheckCommander)
				{
					if(CardSetInformationManager.getInstance().isCardBannedInFormat(commanderCard.getCardName(), CardSetInformationManager.SET_SPECIAL_NO_COMMANDER)){
						validateReasons.add(new LegalityResponseEDHBannedCommander(checkDeck, commanderCard.getCardName()));
					}
				}
				else if(bCheckTinyLeaders){
					if(CardSetInformationManager.getInstance().isCardBannedInFormat(commanderCard.getCardName(), CardSetInformationManager.SET_SPECIAL_NO_COMMANDER_TINY_LEADER)){
						validateReasons.add(new LegalityResponseEDHBannedCommander(checkDeck, commanderCard.getCardName()));
					}
				}	
			}
		}
		else if(checkDeck.getTotalAmountOfCardsInDeck() < MIN_CARDS_IN_FORMAT)
		{
			validateReasons.add(new LegalityResponseDeckSize(checkDeck, MIN_CARDS_IN_FORMAT));
		}
		
		
		// check for banned cards
		dbHelper.tryDBOpen();
		checkDeck.IsCommanderDeck(); 
		for(MTGCard card : cardPile.keySet())
		{
			// Sent before curr is incremented, so the messages run from "0 of N" to "N-1 of N".
			progressListener.progressUpdate("Analyzing Deck - " + curr + " of " + totalCards);
			if(bCheckCommander || bCheckTinyLeaders)
			{
				// Without a commander the colour check is skipped, but the singleton check below
				// still runs. Basic lands may have any number of copies.
				if(checkDeck.GetDeckCommander()!= null)
					if(!checkDeck.DoCardColorsMatchCommander(card)){
						validateReasons.add(new LegalityResponseEDHOutCard(card, true));
					}
				if(checkDeck.getCopiesForCardInDeck(card) > 1 && !card.isBasicLand()){
					validateReasons.add(new LegalityResponseEDHSingletonCard(card, true));
				}
			}
			
			if(bCheckTinyLeaders)
			{
				if(card.getConvertedManaCost() > TINY_LEADERS_MAX_CARD_CMC){
					validateReasons.add(new LegalityResponseTinyLeadersHighManaCard(card, true));
				}
			}
			
			if(bCheckPauper){
				//If card is not common, it is illegal
				if(!card.isCommon() && !card.isBasicLand()){					
					MTGLocalDatabaseHelper lite = new MTGLocalDatabaseHelper(MTGDoctorApplication.getInstance());
					lite.tryDBOpen();
					List<MTGCard> copies = new ArrayList<>();
					lite.getCardsByName(new String[]{card.getCardName()}, copies);
					lite.close();
					boolean hasCommon = false;
					for (MTGCard mtgCard : copies) {
						if(mtgCard.isCommon()){
							hasCommon = true;
							break;
						}
					}
					
					if(!hasCommon){
						validateReasons.add(new LegalityResponsePauperCardRarity(card, checkDeck, true));
					}
				}
			}
			
			// Banned, restricted and card-pool checks are exclusive, in that order. Restricted
			// copies are counted across deck and sideboard: 1 + 1 = 2 is flagged. Because both
			// passes do this count, the same card can be reported twice.
			if(CardSetInformationManager.getInstance().isCardBannedInFormat(card.getCardName(), deckFormat))
			{
				validateReasons.add(new LegalityResponseBannedCard(card, true));							
			}
			else if (CardSetInformationManager.getInstance().isCardRestrictedInFormat(card.getCardName(), deckFormat)) 
			{				
				if((checkDeck.getCopiesForCardInDeck(card) + checkDeck.getCopiesForCardInSideboard(card)) > 1)
				{
					validateReasons.add(new LegalityResponseRestrictedCard(card, checkDeck, true));							
				}
			}
			else 
			{
				// Card is not banned in this format. but is it in the card pool?
				if(card.getCardSets() == null)
				{
					dbHelper.loadSetsIntoCard(card);
					if(!CardSetInformationManager.getInstance().isCardInFormat(card, deckFormat))
					{
						validateReasons.add(new LegalityResponseCardNotInFormat(card, true));
					}
				}
				else if(!CardSetInformationManager.getInstance().isCardInFormat(card, deckFormat))
				{
					validateReasons.add(new LegalityResponseCardNotInFormat(card, true));
				}
			}
			curr++;
			
		}
		// Closes the helper opened before the loop.
		dbHelper.close();
		
		if(validateReasons.size() == 0)
		{
			
		}
		
		return validateReasons;
	}
	
	public ArrayList<LegalityResponse> validateSideBoard(MTGDeck checkDeck, final String deckFormat, MTGLocalDatabaseHelper dbHelper, LegalityProgressUpdate progressListener)
	{
		ArrayList<LegalityResponse> validateReasons = new ArrayList<LegalityResponse>();
		
		if(checkDeck == null)return validateReasons;
		
		SortedMap<MTGCard, Integer> cardPile = checkDeck.getSideBoard();
		
		if(cardPile == null)return validateReasons;
		
		int totalCards = cardPile.size();
		int curr = 0;
		// Total copies in the sideboard, unlike totalCards, which counts distinct entries.
		int sbSize = checkDeck.getTotalCardAmountInSideboard();
		
		boolean bCheckCommander = false, bCheckTinyLeaders = false;
		boolean bCheckPauper = false;
		
		// Commander returns at once with an empty list, so none of the sideboard checks apply to
		// it.
		if(deckFormat.equals(FORMAT_NAME_COMMANDER)){
			bCheckCommander = true;
			if(bCheckCommander){
				return validateReasons; // no sb for commander decks.
			}
		}
		else if(deckFormat.equals(FORMAT_NAME_TINY_LEADERS)){
			bCheckTinyLeaders = true;
		}
		
		if(deckFormat.equals(FORMAT_NAME_PAUPER)){
			bCheckPauper = true;
		}	
		
		if(bCheckTinyLeaders)
		{
			// Tiny Leaders needs exactly 10 sideboard cards. The 15-card cap below also applies,
			// so 16 cards produce two responses.
			if(sbSize != MIN_SIDEBOARD_IN_TINY_LEADERS)
			{
				validateReasons.add(new LegalityResponseTinyLeaderSideboardSize(checkDeck, MIN_SIDEBOARD_IN_TINY_LEADERS));
			}
		}
		
		if(sbSize > MIN_SIDEBOARD_IN_FORMAT)
		{
			validateReasons.add(new LegalityResponseSideboardSize(checkDeck, MIN_SIDEBOARD_IN_FORMAT));
		}
		
		// check for banned cards
		dbHelper.tryDBOpen();
		// Each response built in this loop gets false where the deck pass uses true.
		for(MTGCard card : cardPile.keySet())
		{
			
			//pauper specific
			if(bCheckPauper){
				//If card is not common, it is illegal
				if(!card.isCommon() && !card.isBasicLand()){					
					MTGLocalDatabaseHelper lite = new MTGLocalDatabaseHelper(MTGDoctorApplication.getInstance());
					lite.tryDBOpen();
					List<MTGCard> copies = new ArrayList<>();
					lite.getCardsByName(new String[]{card.getCardName()}, copies);
					lite.close();
					boolean hasCommon = false;
					for (MTGCard mtgCard : copies) {
						if(mtgCard.isCommon()){
							hasCommon = true;
							break;
						}
					}
					
					if(!hasCommon){
						validateReasons.add(new LegalityResponsePauperCardRarity(card, checkDeck, false));
					}
				}
			}
			
			// Unlike the deck loop, progress is reported after the Pauper lookup.
			progressListener.progressUpdate("Analyzing SB - " + curr + " of " + totalCards);
			if(bCheckTinyLeaders)
			{
				if(card.getConvertedManaCost() > TINY_LEADERS_MAX_CARD_CMC){
					validateReasons.add(new LegalityResponseTinyLeadersHighManaCard(card, false));
				}
			}
			
			// check for banned cards in format
			if(CardSetInformationManager.getInstance().isCardBannedInFormat(card.getCardName(), deckFormat))
			{
				validateReasons.add(new LegalityResponseBannedCard(card, false));							
			}
			else if (CardSetInformationManager.getInstance().isCardRestrictedInFormat(card.getCardName(), deckFormat)) 
			{				
				if((checkDeck.getCopiesForCardInDeck(card) + checkDeck.getCopiesForCardInSideboard(card)) > 1)
				{
					validateReasons.add(new LegalityResponseRestrictedCard(card, checkDeck, false));							
				}
			}
			else 
			{
				// Card is not banned in this format. but is it in the card pool?
				if(card.getCardSets() == null)
				{
					dbHelper.loadSetsIntoCard(card);
					if(!CardSetInformationManager.getInstance().isCardInFormat(card, deckFormat))
					{
						validateReasons.add(new LegalityResponseCardNotInFormat(card, false));
					}
				}
				else if(!CardSetInformationManager.getInstance().isCardInFormat(card, deckFormat))
				{
					validateReasons.add(new LegalityResponseCardNotInFormat(card, false));
				}
			}
			curr++;
		}
		// Closes the helper opened before the loop.
		dbHelper.close();
		
		if(validateReasons.size() == 0)
		{
			
		}
		
		return validateReasons;
	}
}
