package mtg.pwc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.cardeval.MTGCardEvaluator;
import mtg.pwc.utils.comparators.cards.ManagerCardComparison;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.manacost.MTGCostUnit;
import mtg.pwc.utils.manacost.MTGCostUnitBasic;
import mtg.pwc.utils.manacost.MTGCostUnitGeneric;
import mtg.pwc.utils.manacost.MTGCostUnitLife;
import mtg.pwc.utils.manacost.MTGCostUnitSplit;

/**
 * A card's data, its parsed cost and its cached images. Bitmaps, drawables and the database helper
 * are transient, so they come back null after deserialization. The thumbnail bytes and the cached
 * main color are serialized with the card.
 */
public class MTGCard implements Comparable, Serializable, IMTGCard {

    private int mCardColor = -1;

	public static final int COLOR_UNKNOWN = -1;
    public static final int COLOR_MULTICOLOR = 1;
    public static final int COLOR_COLORLESS = 2;
    public static final int COLOR_WHITE = 3;
    public static final int COLOR_BLUE = 4;
    public static final int COLOR_BLACK = 5;
    public static final int COLOR_RED = 6;
    public static final int COLOR_GREEN = 7;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CardColor {}

	/* Cards rarity */
	private static final String RARITY_COMMON = "C";
	private static final String RARITY_UNCOMMON = "U";
	private static final String RARITY_RARE = "R";
	private static final String RARITY_MYTHIC_RARE = "M";
	private static final String RARITY_MYTHIC_RARE_2 = "MR";
	private static final String RARITY_SPECIAL = "S";
	private static final String RARITY_LAND = "L";

	/* Various strings related to land */
	public static final String LAND_SNOW_MODIFIER = "Snow-Covered";
	public static final String LAND_TYPE_PLAINS = "Plains";
	public static final String LAND_TYPE_ISLAND = "Island";
	public static final String LAND_TYPE_SWAMP = "Swamp";
	public static final String LAND_TYPE_MOUNTAIN = "Mountain";
	public static final String LAND_TYPE_FOREST = "Forest";

    Map<String, Integer> m_nManaCount;

	private HashMap<String, String> m_specialCreatureTypes;

	transient Drawable m_cardDrawable;

	// Bitmap isn't serializable
	transient Bitmap m_CardBitmap;

	String m_sCardFlavorText;
	String m_sCardName;
	String m_sCardRarity;
	String m_sCardSetName;
	String m_sCardSetShortName;
	String m_sCardText;
	String m_sCardType;
	String m_sMultiverseId;
	String m_sManaString;
	String m_sCardArtist;

	protected transient MTGDatabaseHelper m_dbHelper;
	byte[] thumbnail;

	private transient Bitmap m_cardThumbnailBitmap;
	private transient Drawable m_cardThumbnailDrawable;

	private ArrayList<MTGCostUnit> m_cardsManaCostUnits;
	private ArrayList<String> m_SetsCardBelongsTo;

	private boolean cardImageFetchOnline = false;
	private boolean isTapped = false;

	private boolean m_bIsSplitManaCard = false;
	private boolean m_bIsPaidWithLife = false;

    float m_nCardPower;
    float m_nCardToughness;

	float m_nCardConvertedCost;

	/**
	 * Constructor
	 */
	public MTGCard() {

		m_nManaCount = new HashMap<String, Integer>();
		m_nManaCount.put(EManaCostTypes.COST_TYPE_WHITE.getName(),    0);
		m_nManaCount.put(EManaCostTypes.COST_TYPE_BLACK.getName(),    0);
		m_nManaCount.put(EManaCostTypes.COST_TYPE_RED.getName(),      0);
		m_nManaCount.put(EManaCostTypes.COST_TYPE_GREEN.getName(),    0);
		m_nManaCount.put(EManaCostTypes.COST_TYPE_BLUE.getName(),     0);
		m_nManaCount.put(EManaCostTypes.COST_TYPE_GENERIC.getName(),  0);
		m_nManaCount.put(EManaCostTypes.COST_TYPE_COLORLESS.getName(),0);

		m_specialCreatureTypes = new HashMap<String, String>();
		// isSpecialCreatureType matches these keys as substrings of the type line; the value is
		// unused.
		m_specialCreatureTypes.put("Goblin", "Goblin");

		m_cardsManaCostUnits = new ArrayList<MTGCostUnit>();

		m_bIsSplitManaCard = false;
		m_bIsPaidWithLife = false;
	}

	/**
	 * Copy Constructor
	 * 
	 * @param cardToCopy Card to copy
	 */
	public MTGCard(MTGCard cardToCopy) {

		// The copy shares the mana map, images and database helper with the original instead of
		// duplicating them. Fields not assigned here keep their defaults.
		m_CardBitmap = cardToCopy.m_CardBitmap;
		m_cardDrawable = cardToCopy.m_cardDrawable;
		m_nCardConvertedCost = cardToCopy.m_nCardConvertedCost;
		m_nCardPower = cardToCopy.m_nCardPower;
		m_nCardToughness = cardToCopy.m_nCardToughness;
		m_nManaCount = cardToCopy.m_nManaCount;
		m_sCardFlavorText = cardToCopy.m_sCardFlavorText;
		m_sCardName = cardToCopy.m_sCardName;
		m_sCardRarity = cardToCopy.m_sCardRarity;
		m_sCardText = cardToCopy.m_sCardText;
		m_sCardType = cardToCopy.m_sCardType;
		m_sMultiverseId = cardToCopy.m_sMultiverseId;
		m_dbHelper = cardToCopy.m_dbHelper;
		m_sManaString = cardToCopy.m_sManaString;
		m_sCardSetName = cardToCopy.m_sCardSetName;
		m_sCardSetShortName = cardToCopy.m_sCardSetShortName;
		m_specialCreatureTypes = cardToCopy.m_specialCreatureTypes;
		m_cardsManaCostUnits = new ArrayList<MTGCostUnit>(cardToCopy.m_cardsManaCostUnits);
	}

    /** Check if the string contains any of the special creature types. */
	public boolean isSpecialCreatureType(String type) {
		for (String key : m_specialCreatureTypes.keySet()){
			if (type.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param nManaCost Mana Cost Map
	 */
	public void setManaCount(Map<String, Integer> nManaCost) {
		m_nManaCount = nManaCost;
	}

	/**
	 * @return Amount of Mana colors
	 */
	public Map<String, Integer> getManaCount() {
		return m_nManaCount;
	}

	/**
	 * @param sMultiverseID
	 *            given multiverse ID
	 */
	public void setMultiverseId(final String sMultiverseID) {
		// Surrounding whitespace is removed, and null throws NullPointerException.
		m_sMultiverseId = sMultiverseID;
		m_sMultiverseId = m_sMultiverseId.trim();
	}

	/**
	 * @return Multiverse ID
	 */
	public String getMultiverseID() {
		return m_sMultiverseId;
	}

	/**
	 * @param sName card name
	 */
	public void setCardName(final String sName) {
		m_sCardName = sName;
	}

	/**
	 * @return Card Name
	 */
	public String getCardName() {
		return m_sCardName;
	}

	/**
	 * @param strColor color
	 * @return amount of the given mana type
	 */
	public int getManaAMount(final String strColor) {
		if (!m_nManaCount.containsKey(strColor)) {
			return 0;
		}
		return m_nManaCount.get(strColor);
	}

	/**
	 * @param color mana type
	 * @param amount given amount
	 */
	public void setManaOfColor(final String color, final int amount) {

		m_nManaCount.put(color, amount);
	}

	/**
	 * @param manacost
	 *            color of a mana type to set
	 */

	public void addManaColor(String manacost) {
		String curr_mana = manacost;
		// Splits in the "or" tag
		final String[] color = curr_mana.split(" or ");
		for (int i = 0; i < color.length; ++i) {
			curr_mana = color[i].trim();
			if (isManaColor(curr_mana)) {
				curr_mana = getColorFromString(curr_mana);
				// The map needs a key for every color name. The constructor seeds them at zero,
				// but a map passed to setManaCount without them makes this unboxing throw.
				int currCount = m_nManaCount.get(curr_mana);
				++currCount;

				m_nManaCount.put(curr_mana, currCount);
			} else {
				// A non-color part longer than two characters sets the generic count to -1.
				// Otherwise this part is parsed as the generic count and replaces any earlier
				// value. Non-numeric input throws
				// NumberFormatException.
				if (manacost.length() <= 0) {
					return;
				}
				if (curr_mana.length() > 2) {
					curr_mana = "-1";
				}

				int currCount = Integer.parseInt(curr_mana);
				curr_mana = EManaCostTypes.COST_TYPE_GENERIC.getName();
				m_nManaCount.put(curr_mana, currCount);
			}
		}

	}

	/**
	 * @param sPower
	 *            Given power
	 */
	public void setPower(String sPower) {
	    // Anything containing "*" counts as 0, e.g. "1+*". An empty string is also 0, and
	    // fractions such as "0.5" are kept.
	    if (sPower.contains("*")) {
            sPower = "0";
        }
		m_nCardPower = Float.parseFloat((sPower.length() > 0) ? sPower : "0");
	}

	/**
	 * @return Power
	 */
	public float getPower() {
		return m_nCardPower;
	}

	/**
	 * @param Toughness Given Toughness
	 */
	public void setToughness(String Toughness) {
	    if(Toughness.contains("*")){
	        Toughness = "0";
        }
		m_nCardToughness = Float.parseFloat((Toughness.length() > 0) ? Toughness : "0");
	}

	/**
	 * @return Toughness
	 */
	public float getToughness() {
		return m_nCardToughness;
	}

	/**
	 * @return TRUE if card is a basic land
	 */
	public boolean isBasicLand() {

		// Requires both the card type and the name to be set.
		return m_sCardType.contains("Basic Land") || isSnowCoveredBasicLand();
	}

	public static boolean isBasicLand(String cardName) {
		// Assume that it is not basic
		boolean isBasic = false;
		for (int i = 0; i < EManaCostTypes.COST_TYPE_COLORLESS.getTypeLand().length; ++i) {
			// Colorless land names from the mana type table also count as basic.
			isBasic = isBasic  | EManaCostTypes.COST_TYPE_COLORLESS.getTypeLand()[i].equalsIgnoreCase(cardName);
		}
		return cardName.equalsIgnoreCase("Plains") ||
				cardName.equalsIgnoreCase("Mountain")  ||
				cardName.equalsIgnoreCase("Swamp")  ||
				cardName.equalsIgnoreCase("Island")  ||
				cardName.equalsIgnoreCase("Forest")  ||
				isBasic || isSnowCoveredBasicLand(cardName);
	}

	/**
	 * @return TRUE if card a snow-covered variation of a basic land
	 */
	private boolean isSnowCoveredBasicLand() {
		return m_sCardName.equalsIgnoreCase("Snow-Covered Plains") ||
				m_sCardName.equalsIgnoreCase("Snow-Covered Mountain") ||
				m_sCardName.equalsIgnoreCase("Snow-Covered Swamp") ||
				m_sCardName.equalsIgnoreCase("Snow-Covered Island") ||
				m_sCardName.equalsIgnoreCase("Snow-Covered Forest");
	}

	public static boolean isSnowCoveredBasicLand(String cardName) {
		return cardName.equalsIgnoreCase("Snow-Covered Plains") ||
				cardName.equalsIgnoreCase("Snow-Covered Mountain") ||
				cardName.equalsIgnoreCase("Snow-Covered Swamp") ||
				cardName.equalsIgnoreCase("Snow-Covered Island") ||
				cardName.equalsIgnoreCase("Snow-Covered Forest");
	}

	/**
	 * It checks a given string and tells if it represents a mana color.
	 *  
	 * @param strMana String ID
	 * @return TRUE if a string represents a mana color
	 */
	private boolean isManaColor(final String strMana) {

		// Matching goes by substring through getColorFromString, so a color name anywhere in the
		// string counts.
		return strMana != null && (EManaCostTypes.COST_TYPE_WHITE.getName().equals(getColorFromString(strMana)) ||
				EManaCostTypes.COST_TYPE_BLACK.getName().equals(getColorFromString(strMana)) ||
				EManaCostTypes.COST_TYPE_RED.getName().equals(getColorFromString(strMana)) ||
				EManaCostTypes.COST_TYPE_BLUE.getName().equals(getColorFromString(strMana)) ||
				EManaCostTypes.COST_TYPE_GREEN.getName().equals(getColorFromString(strMana)) ||
				EManaCostTypes.COST_TYPE_COLORLESS.getName().equals(getColorFromString(strMana)));
	}

	/**
	 * @param manaString Mana String
	 * @return Color name from string
	 */
	private String getColorFromString(final String manaString) {
		// The first name found wins, checked in the order white, blue, green, red, black,
		// colorless. Null input or no match gives "".
		return manaString == null ? 
				"" : manaString.contains(EManaCostTypes.COST_TYPE_WHITE.getName()) ? 
						EManaCostTypes.COST_TYPE_WHITE.getName() : manaString.contains(EManaCostTypes.COST_TYPE_BLUE.getName()) ? 
								EManaCostTypes.COST_TYPE_BLUE.getName() : manaString.contains(EManaCostTypes.COST_TYPE_GREEN.getName()) ? 
										EManaCostTypes.COST_TYPE_GREEN.getName() : manaString.contains(EManaCostTypes.COST_TYPE_RED.getName()) ? 
												EManaCostTypes.COST_TYPE_RED.getName() : manaString.contains(EManaCostTypes.COST_TYPE_BLACK.getName()) ? 
														EManaCostTypes.COST_TYPE_BLACK.getName() : manaString.contains(EManaCostTypes.COST_TYPE_COLORLESS.getName()) ? 
																EManaCostTypes.COST_TYPE_COLORLESS.getName() : "";
	}

	/**
	 * @param manaString Mana
	 * @return Color Name from String
	 */
	private String getColorFromSymbol(final String manaString) {

		return manaString == null ? 
				"" : manaString.contains(EManaCostTypes.COST_TYPE_WHITE.getSymbol()) ? 
						EManaCostTypes.COST_TYPE_WHITE.getName() : manaString.contains(EManaCostTypes.COST_TYPE_BLUE.getSymbol()) ? 
								EManaCostTypes.COST_TYPE_BLUE.getName() : manaString.contains(EManaCostTypes.COST_TYPE_GREEN.getSymbol()) ? 
										EManaCostTypes.COST_TYPE_GREEN.getName() : manaString.contains(EManaCostTypes.COST_TYPE_RED.getSymbol()) ? 
												EManaCostTypes.COST_TYPE_RED.getName() : manaString.contains(EManaCostTypes.COST_TYPE_BLACK.getSymbol()) ? 
														EManaCostTypes.COST_TYPE_BLACK.getName() : manaString.contains(EManaCostTypes.COST_TYPE_COLORLESS.getSymbol()) ? 
																EManaCostTypes.COST_TYPE_COLORLESS.getName() : "";
	}

	/** @param strCmc Converted Mana Cost string to set */
	public void setConvertedManaCost(final String strCmc) {

		// Null or empty input leaves the previous value. A decimal is rounded half up, so "2.5"
		// becomes 3.
		if (strCmc == null || strCmc.length() <= 0) {
			return;
		}

		if (strCmc.contains(".")) {
			m_nCardConvertedCost = (int)Math.round(Double.parseDouble(strCmc));
		} else {
			m_nCardConvertedCost = Integer.parseInt(strCmc);
		}
	}

	/** @return Converted Mana Cost */
	public float getConvertedManaCost() {

		return m_nCardConvertedCost;
	}

	/** @param sType Card type to set */
	public void setCardType(final String sType) {
		m_sCardType = sType;
	}

	/** @return Card Type */
	public String getCardType() {

		return m_sCardType;
	}

    /**
     * @return TRUE if a card is a Conspiracy
     */
    public boolean isCardConspiracy() {

        return m_sCardType.contains("Conspiracy");
    }

    /**
     * @return TRUE if a card is a Vehicle
     */
    public boolean isVehicle() {

        return m_sCardType.contains("Vehicle");
	}

    /**
     * @return TRUE if a card is a Legendary
     */
    public boolean IsCardLegendary() {

        return m_sCardType.contains("Legendary");
	}

    /**
     * @return TRUE if a card is a Planeswalker
     */
    public boolean isCardPlaneswalker() {

        return m_sCardType.contains("Planeswalker");
	}

	/**
	 * @return TRUE if a card is a sorcery
	 */
	public boolean isCardSorcery() {

		return m_sCardType.contains("Sorcery") && !m_sCardType.contains("Creature");
	}

    /**
     * @return TRUE if a card is an Instant
     */
    public boolean isCardInstant() {

        return (m_sCardType.contains("Instant") || m_sCardType.contains("Mana Source")
                || m_sCardType.contains("Interrupt")) && !m_sCardType.contains("Creature");
    }

    /**
     * @return TRUE if a card is an Enchantment
     */
    public boolean isCardEnchantment() {

        return (m_sCardType.contains("Enchantment") && !m_sCardType.contains("Creature")
                || m_sCardType.contains("Enchant "));
	}

    /**
     * @return TRUE if a card is an Artifact
     */
    public boolean isCardArtifact() {

        return m_sCardType.contains("Artifact") && !m_sCardType.contains("Creature");
	}

    /**
     * @return TRUE if a card is a Land
     */
    public boolean isCardLand() {

        // Basic lands always count. Other cards need "Land" in the type and must not be
        // enchantments, so "Enchant Land" is not a land.
        return (!isBasicLand() ? m_sCardType.contains("Land") && !isCardEnchantment() : true);
	}

    /**
     * @return TRUE if a card is a Creature
     */
    public boolean isCardCreature() {

        // Lands and enchantments are excluded. A special type such as "Goblin" anywhere in the
        // type line counts as a creature.
        return (m_sCardType.contains("Creature")
                || m_sCardType.contains("Summon")
                || m_sCardType.contains("Biggest, Baddest")
                || isSpecialCreatureType(m_sCardType)
				)
				&& !isCardLand()
                && !isCardEnchantment();
    }
    
    public Bitmap getCardBitmap() {

        // Loads through getCardImage when no drawable is cached.
        if (m_cardDrawable == null)
            this.getCardImage();

        return m_CardBitmap;
    }

    public Drawable getCardImage(MTGDatabaseHelper helper) {

        m_dbHelper = helper;
        return getCardImage();
    }

	/**
	 * Gets the image of the card
	 * Check against DB first if not fetch online
     */
	// TODO In current implementation we are tied to databse connection in order to fetch the bitmap
	// As we are serilizing our MTGCard object, and we do not serilize our DB connection
	// we should redesign this functionality and create a abstract method for it
	public synchronized Drawable getCardImage() {

		// Lookup order matters. The fetch-disabled flag wins even over a cached drawable. After
		// that comes the cached drawable, then the database by multiverse ID, and only then the
		// network. A deserialized card has no database helper, so it goes straight to the network.
		if (m_bDontFecth) {
            return null;
		}
		if(m_cardDrawable != null){
				return m_cardDrawable;
		}
		if (m_dbHelper != null) {

			final byte[] imageInByte = m_dbHelper.getCardImage(m_sMultiverseId);

			if (imageInByte != null) {

               // Store thumbnail
                setDBCardBitmapThumbnail(imageInByte);
                setImage(createImageDrable(imageInByte));
                m_CardBitmap = ((BitmapDrawable) m_cardDrawable).getBitmap();
			}
		}

		// We have the image
		if (m_cardDrawable != null) {
			return m_cardDrawable;
		}

		return fetchCardImage();
	}

    private Drawable createImageDrable(byte[] imageInByte) {

        Drawable d = null;
        Bitmap bitMapImage = null;

        if (imageInByte != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPurgeable = true;
            bitMapImage = BitmapFactory.decodeByteArray(
                    imageInByte, 0, imageInByte.length, opts);
            d = new BitmapDrawable(bitMapImage);
        }

        return d;
    }

    public synchronized Drawable fetchCardImage() {

        try {

            String multiID = m_sMultiverseId;
            // Strip the trailing "MIA" suffix from the multiverse ID
            if (multiID.contains("MIA")) {
                multiID = multiID.substring(0, multiID.length() - 3);
            }

            URL url = new URL("http://gatherer.wizards.com/Handlers/Image.ashx?"
                    + "multiverseid=" + multiID + "&type=card");
            // getContent blocks on the network. Only MalformedURLException and IOException are
            // caught here; other failures propagate to the caller.
            Object content = url.getContent();
            InputStream image = (InputStream) content;

            try {
                m_cardDrawable = Drawable.createFromStream(image, "src");
            } finally {
                image.close();
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPurgeable = true;

            if (m_cardDrawable != null) {
                // Marks the card dirty so callers can tell the image came from the network.
                cardImageFetchOnline = true;
                // The cast relies on createFromStream returning a BitmapDrawable.
                m_CardBitmap = ((BitmapDrawable) m_cardDrawable).getBitmap();
                // This also builds the thumbnail if none exists yet.
                setCardBitmap(m_CardBitmap);

                return m_cardDrawable;
            }

        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return null;
    }

    public void releaseImageResources() {

        // Acts only when a live bitmap exists. Afterwards needsToFetchCardImage returns true
        // again.
        if (m_CardBitmap != null && !m_CardBitmap.isRecycled()) {
            m_CardBitmap.recycle();
            m_cardDrawable = null;
            m_CardBitmap = null;
        }
    }
    
    public void setCardBitmap(Bitmap cardBitmap){
    	
    	m_CardBitmap = cardBitmap;

    	// If the card thumbnail is not yet set, we set it
        if (null != cardBitmap) {

            // The thumbnail is built only once. The full bitmap is re-encoded as JPEG at quality
            // 100 so the thumbnail follows the same byte path as database images. Those bytes also
            // become the stored thumbnail.
            if (m_cardThumbnailBitmap == null || m_cardThumbnailDrawable == null) {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                m_CardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                setDBCardBitmapThumbnail(stream.toByteArray());
            }
        }

    }

	public void setDBCardBitmapThumbnail(byte[] imageInByte) {

		// The bytes are stored even when null. This array is what gets serialized and what
		// getThumbnilInBytes returns.
		thumbnail = imageInByte;

		if (imageInByte != null) {

            // Downsample the bitmap for the thumbnail
            final int SampleSize = 2;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPurgeable = true;
            opts.inSampleSize = SampleSize;

			// Halving each side, e.g. 312 by 444 decodes to 156 by 222. The crop then takes 82 by
			// 60 pixels starting at x 15, y 20. The decoded image must therefore be at least 97 by
			// 80, or createBitmap throws IllegalArgumentException.
			m_cardThumbnailBitmap = BitmapFactory.decodeByteArray(
					imageInByte, 0, imageInByte.length, opts);

			// Crop the thumbnail to the card art area
            m_cardThumbnailBitmap = Bitmap.createBitmap(m_cardThumbnailBitmap,
                    15, 20, 82, 60, null, false);

			m_cardThumbnailDrawable = new BitmapDrawable(m_cardThumbnailBitmap);
		}
	}

	public byte[] getThumbnilInBytes() {
		return this.thumbnail;
	}

	public Drawable getThumbnailDrawable() {
		return m_cardThumbnailDrawable;
	}

	@Override
	public String toString() {
		String out = "";

		out += "Card Name: " + m_sCardName + "\n";
		return out;
	}

	/** @param cardImage Image to set */
	public void setImage(final Drawable cardImage) {
		m_cardDrawable = cardImage;
	}

	@Override
	public boolean equals(final Object obj) {

		if (!(obj instanceof MTGCard)) {
			return false;
		}

		final MTGCard testCard = (MTGCard) obj;

		// Equality is by multiverse ID, ignoring case.
		return testCard.getMultiverseID().equalsIgnoreCase(getMultiverseID());
	}

	@Override
	public int hashCode() {
		int hash = 0;
		final String id = getMultiverseID();
		for (int i = 0; i < id.length(); ++i) {
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
		}
		return hash;
	}

	public boolean needsToFetchCardImage() {

		return m_cardDrawable == null;
	}

	@Override
	public int compareTo(final Object card) {

		int retCode = 0;

		// Null or a non-card compares as 0.
		if (card == null || !(card instanceof MTGCard)) {
			return retCode;
		}

		final MTGCard tempCard = (MTGCard) card;

		retCode = ManagerCardComparison.getInstance().compareCards(this, tempCard);

		return retCode;

	}

	public void SetDBReference(final MTGDatabaseHelper dbConnection) {

		m_dbHelper = dbConnection;
	}

	public MTGDatabaseHelper getDBReference() {

		return m_dbHelper;
	}

	public void setCardText(final String cardText) {

		m_sCardText = cardText;
	}

	public void setCardFlavorText(final String cardFlavorText) {
		m_sCardFlavorText = cardFlavorText;
	}

	public String getCardText() {

		return m_sCardText;
	}

	public String getCardFlavor() {
		return m_sCardFlavorText;
	}

	public String getCardRarity() {

		return m_sCardRarity;
	}

	public void setCardRarity(final String cardRarity) {

		m_sCardRarity = cardRarity;
	}

	public String getCardSetName() {
		return m_sCardSetName;
	}

	public void setCardSetName(final String setName) {

		m_sCardSetName = setName;
	}

	/**
	 * Sets the name of the artist
	 * @param artistName
	 */
	public void setCardArtistName(final String artistName) {

		m_sCardArtist = artistName;
	}

	/**
	 * Gets the name of the artist
	 * @return String
	 */
	public String getCardArtistName() {

		return m_sCardArtist;
	}

	/**
	 * Sets the name of the set
	 * @param setShortName
	 */
	public void setCardSetShortName(final String setShortName) {

		m_sCardSetShortName = setShortName;
	}

	/**
	 * Gets the name of the set
	 * @return String
	 */
	public String getCardSetShortName() {

		return m_sCardSetShortName;
	}

	public void populateMana(final String manaCost) {

		m_sManaString = manaCost.trim();

		// Tokens are split on single spaces; doubled spaces give empty tokens, which are skipped
		// below.
		final String[] mana = m_sManaString.split(" ");
		// Only the converted cost is reset here. Color counts and cost units are added to whatever
		// is already there.
		m_nCardConvertedCost = 0;

		for (int i = 0; i < mana.length; ++i) {

			final String s = mana[i];

			if (s.length() <= 0) {
				continue;
			}
			// Digit-only tokens are generic cost. The number replaces the generic entry rather
			// than adding to it, but it does add to the converted cost. Values past int range
			// saturate at Integer.MAX_VALUE in the cast.
			if (isStringNumber(s)) {
				final int num = (int) Double.parseDouble(s);
				m_nCardConvertedCost += num;
				m_nManaCount.put(EManaCostTypes.COST_TYPE_GENERIC.getName(), num);

				final MTGCostUnit colorUnit = new MTGCostUnitGeneric(num);
				colorUnit.setCostOwner(this);
				m_cardsManaCostUnits.add(colorUnit);

			} else if (s.charAt(0) == 'X') {

				// X adds a zero generic unit and nothing to the converted cost.
				final MTGCostUnit colorUnit = new MTGCostUnitGeneric(0.0);
				colorUnit.setCostOwner(this);
				m_cardsManaCostUnits.add(colorUnit);

			} else {

				MTGCostUnit colorUnit = null;

				// A two-character token starting with 'P' is payable with life; any other pair is
				// a split unit. Each case sets its matching card flag.
				if (s.length() == 2) {
					if (s.charAt(0) == 'P') {

						colorUnit = new MTGCostUnitLife(s);
						colorUnit.setCostOwner(this);
						m_bIsPaidWithLife = true;

					} else {
						// Has split mana
						colorUnit = new MTGCostUnitSplit(s);
						colorUnit.setCostOwner(this);
						m_bIsSplitManaCard = true;
					}

					m_cardsManaCostUnits.add(colorUnit);

				} else { // TODO Temporary solution for hybrid mana!
						// Longer tokens build a basic unit from the whole mana string, not just
						// this token.
						colorUnit = new MTGCostUnitBasic(m_sManaString);
						colorUnit.setCostOwner(this);
						m_cardsManaCostUnits.add(colorUnit);
				}

				// Store the information
				if (colorUnit != null) {
					colorUnit.setCostOwner(this);
				}

				// Every character that is a color symbol adds one to that color, so a two-color
				// token counts toward both colors.
				for (int j = 0; j < s.length(); ++j) {

					final String color = getColorFromSymbol("" + s.charAt(j));
					if (m_nManaCount.containsKey(color)) {
						int currMana = m_nManaCount.get(color);
						++currMana;
						m_nManaCount.put(color, currMana);
					}
				}

				// The token as a whole adds at most one to the converted cost. For example, "3"
				// followed by two colored tokens gives 5.
				String color = getColorFromSymbol(s);
				if (m_nManaCount.containsKey(color)) {
					++m_nCardConvertedCost;
				}
			}
		}
	}

	public String getManaString() {
		return m_sManaString;
	}

	public boolean containtsSplitMana() {
		return m_bIsSplitManaCard;
	}

	public boolean containtsPaidWithLifeMana() {

		return m_bIsPaidWithLife;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<MTGCostUnit> getCardCostUnits() {

        // A shallow copy: changing the list does not reach the card, but the units are shared.
        return (ArrayList<MTGCostUnit>) m_cardsManaCostUnits.clone();
	}

	/**
	 * Returns Mana symbols with their appropriate count
	 * 
	 * @return HashMap<String, Integer>
	 */
	public HashMap<String, Integer> getManaSymbolsString() {

		int startIndex = 0;
		final String[] symbols = m_sManaString.split(" ");

		// A leading number is skipped, and later numbers and X are skipped too. A 2 followed by
		// the same colored token twice yields one key with count 2.
		if (isStringNumber(symbols[0])) {
			startIndex = 1;
		}

		final HashMap<String, Integer> manaSymbols = new HashMap<String, Integer>();

		for (int i = startIndex; i < symbols.length; ++i) {

			final String currSymbol = symbols[i];

			if (isStringNumber(currSymbol) || currSymbol.equals("X")) {
				continue;
			}

			if (!manaSymbols.containsKey(currSymbol)) {
				manaSymbols.put(currSymbol, 1);
			} else {
				manaSymbols
						.put(currSymbol, manaSymbols.get(currSymbol) + 1);
			}
		}

		return manaSymbols;
	}

	private boolean isStringNumber(final String str) {

        boolean b = false;

        // Only ASCII digits qualify. Signs, decimal points and empty strings are not numbers.
        if (str != null && str.length() > 0) {

            b = true;
            for (int i = 0; i < str.length(); ++i){
                if (str.charAt(i) > '9' || str.charAt(i) < '0'){
                    b = false;
                    break;
                }
            }
        }

		return b;
	}

	private int stringToUnsignedInteger(final String str) {

		int out = 0;
		if (!isStringNumber(str)) {
			out = -1;
		} else {
			for (int i = 0; i < str.length(); ++i) {
				final char num = str.charAt(i);
				out *= 10;
				out += (num - '0');
			}
		}

		return out;
	}

	/**
	 * @return TRUE if the card is a legendary creature or a planeswalker
	 */
	public boolean isCommanderCandidate() {

		return (IsCardLegendary() && isCardCreature()) || isCardPlaneswalker();
	}

	/**
	 * Return true if the card is Common, false otherwise.
	 *
	 * @return
	 */
	public boolean isCommon() {

		return RARITY_COMMON.equalsIgnoreCase(m_sCardRarity);
	}

	/**
	 * Return true if the card is uncommon, false otherwise.
	 *
	 * @return
	 */
	public boolean isUnCommon() {

		return RARITY_UNCOMMON.equalsIgnoreCase(m_sCardRarity);
	}

	/**
	 * Return true if the card is Rare, false otherwise.
	 *
	 * @return
	 */
	public boolean isRare() {

		return RARITY_RARE.equalsIgnoreCase(m_sCardRarity);
	}

	/**
	 * Return true if the card is Mythic Rare, false otherwise.
	 *
	 * @return
	 */
	public boolean isMythicRare() {

		return RARITY_MYTHIC_RARE.equalsIgnoreCase(m_sCardRarity) ||
				RARITY_MYTHIC_RARE_2.equalsIgnoreCase(m_sCardRarity);
	}

	/**
	 * Return true if the card is special, false otherwise.
	 *
	 * @return
	 */
	public boolean isSpecial() {

		return RARITY_SPECIAL.equalsIgnoreCase(m_sCardRarity);
	}

	/**
	 * Return true if the card is a land, false otherwise.
	 *
	 * @return
	 */
	public boolean isLandRarity() {

		return RARITY_LAND.equalsIgnoreCase(m_sCardRarity);
	}

	/**
	 * @return TRUE if the card image was fetched online
	 */
	public boolean isDirty() {

		// Becomes true only after an online fetch and stays so until setDirty(false).
		return cardImageFetchOnline;
	}

	public void setDirty(boolean dirty){
		cardImageFetchOnline = dirty;
	}

	/**
	 * Heuristics for detecting mana dorks
	 * Disclaimer the heuristics may fail
	 *
	 * @return
	 */
	public boolean isManaAccelerator() {

		// Card text must be set, since null text throws.
		final boolean addManaCheck = getCardText().contains("to your mana pool");
		final boolean payLessCheck = getCardText().contains("less to cast");
		final boolean addManaCheck2 = getCardText().contains("to his or her mana pool");

		return addManaCheck || addManaCheck2 || payLessCheck;
	}

	/**
	 * Returns a list of expansion sets
	 * to which card belongs to.
	 *
	 * @return String ArrayList
	 */
	public ArrayList<String> getCardSets() {

		return m_SetsCardBelongsTo;
	}

	public void setCardSets(
			final ArrayList<String> sets) {

		m_SetsCardBelongsTo = sets;
	}

	private String getLandFromSymbol(final String symbol) {

		// Colorless maps to the second land entry, the other colors to the first. Unmatched
		// symbols give "NON-BASIC", which the callers' text checks then look for.
		return symbol.equalsIgnoreCase(EManaCostTypes.COST_TYPE_GREEN.getSymbol())?
				EManaCostTypes.COST_TYPE_GREEN.getTypeLand()[0]: symbol.equalsIgnoreCase(EManaCostTypes.COST_TYPE_WHITE.getSymbol())?
						EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0]: symbol.equalsIgnoreCase(EManaCostTypes.COST_TYPE_RED.getSymbol())?
								EManaCostTypes.COST_TYPE_RED.getTypeLand()[0]: symbol.equalsIgnoreCase(EManaCostTypes.COST_TYPE_BLACK.getSymbol())?
										EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0]: symbol.equalsIgnoreCase(EManaCostTypes.COST_TYPE_BLUE.getSymbol())?
												EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0]: symbol.equalsIgnoreCase(EManaCostTypes.COST_TYPE_COLORLESS.getSymbol())?
														EManaCostTypes.COST_TYPE_COLORLESS.getTypeLand()[1]: "NON-BASIC";
	}

	public boolean canLandFetchColor(final String color) {

		boolean isFetchable = false;
		// Each character is tried as a symbol and the first match stops the loop. An empty string
		// gives false.
		for (int i = 0; i < color.length(); ++i) {

			if (getCardText().contains("Search your library for") &&
					(getCardText().contains(getLandFromSymbol("" + color.charAt(i))) || getCardText().contains("basic land card"))) {
				isFetchable = true;
			} else {
				isFetchable = false;
			}

			if (isFetchable) {
				break;
			}
		}

		return isFetchable;
	}

	/**
	 * @return TRUE if it has "Search your library for" string
	 */
	public boolean isCardFetchLand() {
		return isCardLand() && getCardText().contains("Search your library for");
	}

	/**
	 * Checks if the card can produce "m" mana
	 * of a given color using fuzzy logic.
	 *
	 * @param color
	 *            - Color in string format
	 * @return @boolean
	 */
	public boolean canProduceManaColor(final String color) {

		boolean canProduce = false;

		for (int i = 0; i < color.length(); ++i) {

			// Digits and spaces are skipped. Any "Spend this mana only" text rules out every
			// color.
			if (isStringNumber("" + color.charAt(i)) || color.charAt(i) == ' ') {
				continue;
			}

			if ((m_sCardName.equalsIgnoreCase(getLandFromSymbol("" + color.charAt(i))) ||
				m_sCardType.contains(getLandFromSymbol("" + color.charAt(i))) ||
				(getCardText().contains("{" + color.charAt(i) + "}") && getCardText().contains("to your mana pool")) ||
				(getCardText().contains("mana of any color") && getCardText().contains("to your mana pool")) ||
				(getCardText().contains("equal to your devotion to that color") && getCardText().contains("to your mana pool"))) &&
				!getCardText().contains("Spend this mana only")) {
				canProduce = true;
			} else {
				canProduce = false;
			}

			if (canProduce) {
				break;
			}
		}

		return canProduce;
	}

	/**
	 * Checks if the card can produce "m" mana
	 * Only for creatures of a given color
	 *
	 * @param color
	 *            - Color in string format
	 * @return @boolean
	 */
	public boolean canProduceColorOnlyCreatures(final String color) {

		boolean canProduce = false;

		for (int i = 0; i < color.length(); ++i) {

			canProduce = getCardText().contains("{" + color.charAt(i) + "}") &&
					getCardText().contains("to your mana pool") &&
					getCardText().contains("Spend this mana only") &&
					getCardText().contains("creature");

			if (canProduce) {
				break;
			}
		}

		return canProduce;
	}

	/**
	 * Checks if a card can produce multicolor mana
	 * for creatures
	 *
	 * @return
	 */
	public boolean canProduceMultiColorOnlyCreatures() {

		return getCardText().contains("mana of any color") &&
				getCardText().contains("to your mana pool") &&
				getCardText().contains("Spend this mana only") &&
				getCardText().contains("creature");
	}

	public boolean canProduceColorOnlyArtifiacts(final String color) {

		boolean canProduce = false;

		for (int i = 0; i < color.length(); ++i) {

			canProduce = getCardText().contains("{" + color.charAt(i) + "}") &&
					getCardText().contains("to your mana pool") &&
					getCardText().contains("Spend this mana only") &&
					getCardText().contains("artifact");

			if (canProduce) {
				break;
			}
		}

		return canProduce;
	}

	public boolean canProduceMultiColorOnlyArtifacts() {

		return getCardText().contains("mana of any color") &&
				getCardText().contains("to your mana pool") &&
				getCardText().contains("Spend this mana only") &&
				getCardText().contains("artifact");
	}

	/**
	 * Checks if a card text contains the substring
	 * 'to your mana pool' (could produce mana)
	 *
	 * @return
	 */
	public boolean canProduceMana() {

		return getCardText().contains("to your mana pool");
	}

	private boolean canProduceManaLimited(final String type) {

		// Matching of the type ignores case.
		return getCardText().contains("Spend this mana only") &&
			   getCardText().toLowerCase(Locale.ROOT).contains(type.toLowerCase(Locale.ROOT));
	}

	public boolean canProduceManaOnlyArtifact() {

		return canProduceManaLimited("artifact");
	}

	public boolean canProduceManaOnlyCreatures() {

		return canProduceManaLimited("creature");
	}

	/**
	 * Return unique color symbols count
	 * contained in the card
	 *
	 * @return int
	 */
	public int getUniqueColorSymbolsCount(){
	    int total = 0;

		// Only generic mana is skipped; colorless counts as a color here.
		for (final String mana : m_nManaCount.keySet()){
			//skip generic mana
			if(mana.equals(EManaCostTypes.COST_TYPE_GENERIC.getName())){
				continue;
			}
			if (m_nManaCount.get(mana) > 0) {
				++total;
            }
        }

        return total;
    }

	/**
	 * Returns card rank (usefulness) when
	 * playing commander format
	 *
	 * @return
	 */
	public float getCardCommanderRank() {

		float rank = 1.0f;

		final float convertedManaCost = this.getConvertedManaCost();
		// A converted cost of 0 gives an infinite float rank, not an exception. A cost of 4 gives
		// 0.25 times the evaluation.
		rank *= 1.0f/convertedManaCost;
		rank *= MTGCardEvaluator.getInstance().getCreatureCardEvaluation(this);

		return rank;
	}

	/**
	 * Returns unique color symbols
	 * contained in the card
	 *
	 * @return String
	 */
	public String getUniqueSymbols(){
		
		String symbols = "";
		
		for(final String mana : m_nManaCount.keySet()){
            //skip generic mana
            if(mana.equals(EManaCostTypes.COST_TYPE_GENERIC.getName())){
                continue;
            }
            if(m_nManaCount.get(mana) > 0){
                // Each symbol gets a trailing space. The order follows the HashMap and is
                // unspecified.
                symbols += converColorToSymbol(mana)+" ";
            }
        }
        
        return symbols;
    }
	
	public String converColorToSymbol(final String color) {
		
		String symbol = "";
		
		if(color.equals(EManaCostTypes.COST_TYPE_WHITE.getName())){
			symbol = EManaCostTypes.COST_TYPE_WHITE.getSymbol();
		}
		if(color.equals(EManaCostTypes.COST_TYPE_BLACK.getName())){
			symbol = EManaCostTypes.COST_TYPE_BLACK.getSymbol();
		}
		if(color.equals(EManaCostTypes.COST_TYPE_BLUE.getName())){
			symbol = EManaCostTypes.COST_TYPE_BLUE.getSymbol();
		}
		if(color.equals(EManaCostTypes.COST_TYPE_GREEN.getName())){
			symbol = EManaCostTypes.COST_TYPE_GREEN.getSymbol();
		}
		if(color.equals(EManaCostTypes.COST_TYPE_RED.getName())){
			symbol = EManaCostTypes.COST_TYPE_RED.getSymbol();
		}
		if(color.equals(EManaCostTypes.COST_TYPE_COLORLESS.getName())){
			symbol = EManaCostTypes.COST_TYPE_COLORLESS.getSymbol();
		}

		return symbol;
	}
	
	public void setTapped(final boolean tap){
		isTapped = tap;
	}
	
	public boolean isTapped(){
		return isTapped;
	}
	
	/**
	 * @return 0 for basic lands, 1 for fetch lands, 2 otherwise
	 */
	public int getManaUsagePriority(){

		return isBasicLand()? 0: isCardFetchLand()? 1: 2;
	}

	int m_nCardNumber;

	public void setCardNumber(int number){
		m_nCardNumber = number;
	}

	public int getCardNumber(){
		return m_nCardNumber;
	}

	// Board model state. The tracker is not serializable, so a deserialized card has no owner.
	private boolean m_bIsCommander = false;
	private transient IMTGBoardCardTracker m_owner;
	private int m_nAmountInCollection;

	public boolean isCommander(){
		return m_bIsCommander;
	}

	public void setCommander(boolean isCommander){
		m_bIsCommander = isCommander;
	}

	public IMTGBoardCardTracker getOwner(){
		return m_owner;
	}

	public void setOwner(IMTGBoardCardTracker owner){
		m_owner = owner;
	}

	public int getAmountInCollection(){
		return m_nAmountInCollection;
	}

	public void setAmmountInCollection(int amount){
		m_nAmountInCollection = amount;
	}

	public void releaseMemory() {

		// Both bitmaps are recycled, but unlike releaseImageResources the fields stay set.
		if (m_cardThumbnailBitmap != null) {
			m_cardThumbnailBitmap.recycle();
		}

		if (m_CardBitmap != null) {
			m_CardBitmap.recycle();
		}
	}

	/**
	 * When set, getCardImage returns null even if an image is cached.
	 */
	boolean m_bDontFecth = false;

	public void setDontFetch(final boolean bDontFetch) {
		m_bDontFecth = bDontFetch;
	}

    @CardColor
	public int getCardMainColor(){
        // The result is cached after the first call; -1 means not computed yet. Nothing resets it,
        // so a later change to the mana string does not change the result. The cache is serialized
        // with the card.
        if(mCardColor != -1){
            return mCardColor;
        }
        Map<String, Integer> colorsMap = getManaSymbolsString();
        Set<String> colorKeys = colorsMap.keySet();
        // No colored tokens means colorless. Two or more distinct tokens means multicolor, even
        // when they share a color.
        if(colorKeys.size() == 0){
            mCardColor = COLOR_COLORLESS;
            return mCardColor;
        }
        if(colorKeys.size() > 1){
            mCardColor = COLOR_MULTICOLOR;
            return mCardColor;
        }

        else{
            // A single token with several symbols resolves to the first match in the order black,
            // blue, green, red, white, colorless.
            final String cardColor = colorKeys.iterator().next();
            if(cardColor.contains(EManaCostTypes.COST_TYPE_BLACK.getSymbol())){
                mCardColor = COLOR_BLACK;
                return mCardColor;
            }
            if(cardColor.contains(EManaCostTypes.COST_TYPE_BLUE.getSymbol())){
                mCardColor = COLOR_BLUE;
                return mCardColor;
            }
            if(cardColor.contains(EManaCostTypes.COST_TYPE_GREEN.getSymbol())){
                mCardColor = COLOR_GREEN;
                return mCardColor;
            }
            if(cardColor.contains(EManaCostTypes.COST_TYPE_RED.getSymbol())){
                mCardColor = COLOR_RED;
                return mCardColor;
            }
            if(cardColor.contains(EManaCostTypes.COST_TYPE_WHITE.getSymbol())){
                mCardColor = COLOR_WHITE;
                return mCardColor;
            }
            if(cardColor.contains(EManaCostTypes.COST_TYPE_COLORLESS.getSymbol())){
                mCardColor = COLOR_COLORLESS;
                return mCardColor;
            }
        }
        mCardColor = COLOR_COLORLESS;
        return mCardColor;
    }
}
