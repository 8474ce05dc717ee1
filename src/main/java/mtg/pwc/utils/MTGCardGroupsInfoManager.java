/*
 * Sorts cards into deck-list groups. getGroupForCard picks a group name from the card's type
 * tests, getGroupTypeForCard turns that name into a one-based position in GROUP_TYPES, and
 * getGroupResource maps that position to a display string resource. GROUP_TYPES and
 * GROUP_RESOURCES share one order, so adding or moving a group means changing both arrays
 * together. One instance is created on the first getInstance call and reused after that.
 */
package mtg.pwc.utils;

import java.util.Arrays;

import gdg.mtg.mtgdoctor.R;

public class MTGCardGroupsInfoManager 
{
	public static class GROUP_TYPE
	{
		public static final String TYPE_COMMANDER = "Commander";
		public static final String TYPE_CREATURES = "Creatures";
		public static final String TYPE_ENCHANTMENT = "Enchantments";
		public static final String TYPE_SORCERIES = "Sorceries";
		public static final String TYPE_INSTANTS = "Instants";
		public static final String TYPE_ARTIFACTS = "Artifacts";
		public static final String TYPE_LANDS = "Lands";	
	
		public static final String TYPE_PLANESWALKERS = "Planeswalkers";
		public static final String TYPE_CONSPIRACY = "Conspiracy";

		public static final String TYPE_SIDEBOARD = "Sideboard";

		
		public static final String TYPE_UNKNOWN = "UNKNOWN";
	
	}
	
	
	private static MTGCardGroupsInfoManager m_Instance = null;

	
	/**
	 * This order sets the group numbers: a group's position plus one is what getGroupTypeForCard
	 * returns.
	 */
	public final String[] GROUP_TYPES = new String[] {GROUP_TYPE.TYPE_COMMANDER, GROUP_TYPE.TYPE_CREATURES, GROUP_TYPE.TYPE_ENCHANTMENT, GROUP_TYPE.TYPE_SORCERIES, GROUP_TYPE.TYPE_INSTANTS, GROUP_TYPE.TYPE_ARTIFACTS, GROUP_TYPE.TYPE_LANDS, GROUP_TYPE.TYPE_PLANESWALKERS, GROUP_TYPE.TYPE_CONSPIRACY, GROUP_TYPE.TYPE_SIDEBOARD};

	private MTGCardGroupsInfoManager()
	{
		
	}
	
	public static MTGCardGroupsInfoManager getInstance()
	{
		if(m_Instance == null)
			m_Instance = new MTGCardGroupsInfoManager();
		
		return m_Instance;
	}

	
	/**
	 * Tests run in a fixed order and the first true one wins, so an artifact creature lands in
	 * Creatures and an artifact land lands in Artifacts. Commander and Sideboard are never
	 * returned here, and a card that passes no test gets UNKNOWN.
	 */
	public String getGroupForCard(IMTGCard card)
	{
		String groupName = GROUP_TYPE.TYPE_UNKNOWN;
		
		if(card.isCardCreature())
		{
			groupName = GROUP_TYPE.TYPE_CREATURES;
		}
		else if(card.isCardEnchantment())
		{
			groupName = GROUP_TYPE.TYPE_ENCHANTMENT;
		}
		else if(card.isCardSorcery())
		{
			groupName = GROUP_TYPE.TYPE_SORCERIES;
		}
		else if(card.isCardInstant())
		{
			groupName = GROUP_TYPE.TYPE_INSTANTS;
		}
		else if(card.isCardArtifact())
		{
			groupName = GROUP_TYPE.TYPE_ARTIFACTS;
		}
		else if(card.isCardLand()) 
		{
			groupName = GROUP_TYPE.TYPE_LANDS;
		}
		else if(card.isCardPlaneswalker())
		{
			groupName = GROUP_TYPE.TYPE_PLANESWALKERS;
		}
		else if(card.isCardConspiracy())
		{
			groupName = GROUP_TYPE.TYPE_CONSPIRACY;
		}
		
		return groupName;
		
	}
	
	/**
	 * Board model form of getGroupForCard: the group as a number, its position in GROUP_TYPES plus
	 * one (1 Commander, 2 Creatures, ... 10 Sideboard). A commander card gets 1; UNKNOWN gets 0.
	 */
	public int getGroupTypeForCard(IMTGCard card)
	{
		if(card.isCommander())
			return 1;
		
		// indexOf compares with equals; for a sorcery it finds Sorceries at index 3 and returns 4.
		// Because getGroupForCard never yields Sideboard, this path never returns 10.
		return Arrays.asList(GROUP_TYPES).indexOf(getGroupForCard(card)) + 1;
	}
	
	private static final int[] GROUP_RESOURCES = new int[] {R.string.card_type_commander, R.string.card_type_creatures, R.string.card_type_enchantments, R.string.card_type_sorceries, R.string.card_type_instants, R.string.card_type_artifacts, R.string.card_type_lands, R.string.card_type_planeswalker, R.string.card_type_conspiracy, R.string.card_type_sidebard};
	
	/**
	 * The name string of a group number from getGroupTypeForCard; groupType must be 1 to 10.
	 */
	public int getGroupResource(int groupType)
	{
		return GROUP_RESOURCES[groupType - 1];
	}
	
	/**
	 * Returns the array itself, not a copy, so writes through it change the order that every
	 * lookup uses.
	 */
	public String[] getGroupTypes()
	{
		return GROUP_TYPES;
	}
	
	/**
	 * groupPos is zero-based, one less than the number that getGroupTypeForCard gives for the same
	 * group.
	 */
	public String getGroup(int groupPos)
	{
		return getGroupTypes()[groupPos];
	}
	
}
