package gdg.mtg.mtgdoctor.search;

import gdg.mtg.mtgdoctor.MTGDoctorApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGSet;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * Singleton with the choices of the search, legality, banned list and booster screens. Card sets
 * come from the local card database. Formats, the sets legal in each and their banned and
 * restricted cards come from the asset data/formats.json; a format that lists no sets allows every
 * set. The "special" entries of that file are the cards banned as a commander, reached through
 * SET_SPECIAL_NO_COMMANDER and SET_SPECIAL_NO_COMMANDER_TINY_LEADER and never offered as a choice.
 */
public class CardSetInformationManager
{
	public static final String SET_SPECIAL_NO_COMMANDER = "Banned As Commander";
	public static final String SET_SPECIAL_NO_COMMANDER_TINY_LEADER = "Banned As Tiny Leader";

	private static final String FORMATS_ASSET = "data/formats.json";

	private static final String[] MANA_COLOR_NAMES = { "White", "Blue", "Black", "Red", "Green" };
	private static final String[] MANA_COLOR_SYMBOLS = { "W", "U", "B", "R", "G" };
	private static final String[] RARITY_NAMES = { "Common", "Uncommon", "Rare", "Mythic Rare", "Special", "Land" };
	private static final String[] RARITY_SYMBOLS = { "C", "U", "R", "M", "S", "L" };

	private static CardSetInformationManager m_Instance = null;

	/** Full set names from the card database, sorted by name; null until loaded. */
	private String[] m_setNames = null;
	/** Every entry of the formats asset by name; null until loaded. */
	private Map<String, FormatInfo> m_formats = null;
	/** The names of the "formats" entries, in file order. */
	private String[] m_formatNames = null;

	private static class FormatInfo
	{
		String[] sets;
		String[] banned;
		String[] restricted;
	}

	private CardSetInformationManager()
	{
	}

	public static synchronized CardSetInformationManager getInstance()
	{
		if (m_Instance == null)
			m_Instance = new CardSetInformationManager();

		return m_Instance;
	}

	/******************************************************
	 * Sets
	 *****************************************************/

	/**
	 * The set names of the card database. An open or read failure leaves the list empty and lets a
	 * later call try again.
	 */
	public synchronized String[] getCardSetNames()
	{
		if (m_setNames == null)
		{
			List<MTGSet> sets = new ArrayList<MTGSet>();
			MTGLocalDatabaseHelper helper = new MTGLocalDatabaseHelper(MTGDoctorApplication.getInstance());
			try
			{
				helper.tryDBOpen();
				helper.getSets(sets);
				String[] names = new String[sets.size()];
				for (int i = 0; i < names.length; i++)
					names[i] = sets.get(i).getName();
				m_setNames = names;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return new String[0];
			}
			finally
			{
				helper.close();
			}
		}

		return m_setNames.clone();
	}

	/** Index 0 is "All Sets" (no set chosen); the set names follow. */
	public String[] getCardSets()
	{
		return withPlaceholder("All Sets", getCardSetNames());
	}

	/** Index 0 is "Select Set" (no set chosen); the set names follow. */
	public String[] buildBoosterSet()
	{
		return withPlaceholder("Select Set", getCardSetNames());
	}

	/******************************************************
	 * Formats
	 *****************************************************/

	public String[] getFormatChoicesNames()
	{
		loadFormats();
		return m_formatNames.clone();
	}

	/** Index 0 is "All Formats" (no format chosen); the format names follow. */
	public String[] getFormatChoices()
	{
		return withPlaceholder("All Formats", getFormatChoicesNames());
	}

	/** Index 0 is "Select Format" (no format chosen); the format names follow. */
	public String[] getValidationChoices()
	{
		return withPlaceholder("Select Format", getFormatChoicesNames());
	}

	/** The sets legal in the format; empty when every set is legal or the format is unknown. */
	public String[] getSetsInFormat(String formatName)
	{
		FormatInfo format = getFormat(formatName);
		return (format == null) ? new String[0] : format.sets.clone();
	}

	/** Null for an unknown format (such as ""), so the list shows no count. */
	public String[] getBannedCardsInFormat(String formatName)
	{
		FormatInfo format = getFormat(formatName);
		return (format == null) ? null : format.banned.clone();
	}

	/** Null for an unknown format (such as ""), so the list shows no count. */
	public String[] getRestrictedCardsInFormat(String formatName)
	{
		FormatInfo format = getFormat(formatName);
		return (format == null) ? null : format.restricted.clone();
	}

	public boolean isCardBannedInFormat(String cardName, String formatName)
	{
		FormatInfo format = getFormat(formatName);
		return format != null && Arrays.asList(format.banned).contains(cardName);
	}

	public boolean isCardRestrictedInFormat(String cardName, String formatName)
	{
		FormatInfo format = getFormat(formatName);
		return format != null && Arrays.asList(format.restricted).contains(cardName);
	}

	/**
	 * True when the format allows every set, or when one of the card's sets is legal in it. A card
	 * whose sets are not known (null) is not in a format that lists its sets.
	 */
	public boolean isCardInFormat(MTGCard card, String formatName)
	{
		List<String> legalSets = Arrays.asList(getSetsInFormat(formatName));
		if (legalSets.isEmpty())
			return true;

		List<String> cardSets = card.getCardSets();
		if (cardSets == null)
			return false;

		for (String set : cardSets)
		{
			if (legalSets.contains(set))
				return true;
		}
		return false;
	}

	/******************************************************
	 * Colors, rarities and names
	 *****************************************************/

	public String[] getManaColorChoices()
	{
		return MANA_COLOR_NAMES.clone();
	}

	/** "White" gives "W", and so on; any other text is returned unchanged. */
	public String converColorToSymbol(String colorName)
	{
		int index = Arrays.asList(MANA_COLOR_NAMES).indexOf(colorName);
		return (index < 0) ? colorName : MANA_COLOR_SYMBOLS[index];
	}

	public String[] getRarityNames()
	{
		return RARITY_NAMES.clone();
	}

	/** "Common" gives "C", as stored in cards.cardRarity; any other text is returned unchanged. */
	public String getRaritySymbolFromName(String rarityName)
	{
		int index = Arrays.asList(RARITY_NAMES).indexOf(rarityName);
		return (index < 0) ? rarityName : RARITY_SYMBOLS[index];
	}

	/**
	 * The name a price search uses for a card. Basic lands have many printings in a set, so they
	 * are told apart by collector number: "Forest" number 250 gives "Forest (250)". Every other card
	 * keeps its name.
	 */
	public String getAlternateNameForCard(String multiverseId, String cardName, String cardSet, String cardType, boolean isBasicLand, String collectorNumber)
	{
		if (isBasicLand && collectorNumber != null && collectorNumber.length() > 0)
			return cardName + " (" + collectorNumber + ")";

		return cardName;
	}

	/******************************************************
	 * Helpers
	 *****************************************************/

	private static String[] withPlaceholder(String placeholder, String[] names)
	{
		String[] choices = new String[names.length + 1];
		choices[0] = placeholder;
		System.arraycopy(names, 0, choices, 1, names.length);
		return choices;
	}

	private FormatInfo getFormat(String formatName)
	{
		loadFormats();
		return m_formats.get(formatName);
	}

	/**
	 * Reads the formats asset once. It holds two arrays, "formats" (the choices, in order) and
	 * "special", of objects with "name" and the optional string arrays "sets", "banned" and
	 * "restricted". A read failure leaves no formats.
	 */
	private synchronized void loadFormats()
	{
		if (m_formats != null)
			return;

		Map<String, FormatInfo> formats = new LinkedHashMap<String, FormatInfo>();
		List<String> choices = new ArrayList<String>();
		try
		{
			InputStream input = MTGDoctorApplication.getInstance().getAssets().open(FORMATS_ASSET);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = input.read(buffer)) > 0)
				bytes.write(buffer, 0, read);
			input.close();

			JSONObject root = new JSONObject(bytes.toString("UTF-8"));
			String[] groups = { "formats", "special" };
			for (String group : groups)
			{
				JSONArray entries = root.optJSONArray(group);
				for (int i = 0; entries != null && i < entries.length(); i++)
				{
					JSONObject entry = entries.getJSONObject(i);
					FormatInfo format = new FormatInfo();
					format.sets = readNames(entry.optJSONArray("sets"));
					format.banned = readNames(entry.optJSONArray("banned"));
					format.restricted = readNames(entry.optJSONArray("restricted"));
					String name = entry.getString("name");
					formats.put(name, format);
					if (group.equals("formats"))
						choices.add(name);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			formats.clear();
			choices.clear();
		}

		m_formatNames = choices.toArray(new String[0]);
		m_formats = formats;
	}

	private static String[] readNames(JSONArray array) throws Exception
	{
		String[] names = new String[(array == null) ? 0 : array.length()];
		for (int i = 0; i < names.length; i++)
			names[i] = array.getString(i);
		return names;
	}
}
