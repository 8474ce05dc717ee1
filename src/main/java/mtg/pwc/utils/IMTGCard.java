package mtg.pwc.utils;

import android.graphics.drawable.Drawable;

import mtg.pwc.utils.boards.IMTGBoardCardTracker;

/**
 * A card as the board model sees it. Comparable is raw, as in MTGCard, because boards keep cards
 * as TreeMap keys.
 */
public interface IMTGCard extends Comparable {
	String getCardName();
	String getMultiverseID();
	String getCardType();
	String getCardText();
	String getCardRarity();
	String getCardSetName();
	String getCardSetShortName();
	String getManaString();
	String getUniqueSymbols();
	String converColorToSymbol(String color);
	int getCardNumber();
	int getManaAMount(String color);
	float getConvertedManaCost();
	float getPower();
	float getToughness();
	Drawable getThumbnailDrawable();
	Drawable getCardImage();
	boolean containtsSplitMana();
	boolean containtsPaidWithLifeMana();
	boolean isBasicLand();
	boolean isCardArtifact();
	boolean isCardConspiracy();
	boolean isCardCreature();
	boolean isCardEnchantment();
	boolean isCardInstant();
	boolean isCardLand();
	boolean isCardPlaneswalker();
	boolean isCardSorcery();
	boolean isVehicle();
	boolean isCommon();
	boolean isUnCommon();
	boolean isRare();
	boolean isMythicRare();
	boolean isLandRarity();
	boolean canProduceManaColor(String color);

	boolean isCommander();
	void setCommander(boolean isCommander);
	/** The tracker holding this card on a board, or null. */
	IMTGBoardCardTracker getOwner();
	void setOwner(IMTGBoardCardTracker owner);
	/** Copies the user's collection holds, as last stored with setAmmountInCollection. */
	int getAmountInCollection();
	void setAmmountInCollection(int amount);
}
