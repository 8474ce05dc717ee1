/*
 * Lists the mana cost kinds, each with a display name, a one-letter symbol and the names of lands
 * that make that mana; generic has an empty symbol and no lands, and colorless lists two land
 * names.
 */
package mtg.pwc.utils;

public enum EManaCostTypes
{
	COST_TYPE_WHITE("White", "W", new String[] { "Plains"}),
	COST_TYPE_BLACK("Black", "B", new String[] { "Swamp" }),
	COST_TYPE_RED("Red", "R", new String[] {"Mountain"}),
	COST_TYPE_BLUE("Blue", "U", new String[] {"Island" }),
	COST_TYPE_GREEN("Green", "G", new String[] {"Forest"}),
	COST_TYPE_COLORLESS("Colorless", "C", new String[] {"Colorless", "Wastes"}),
	COST_TYPE_GENERIC("Generic", "", new String[] {});

	private String mTypeName;
	private String mTypeSymbol;
	private String[] mTypeLand;
	private EManaCostTypes(String typeName, String typeSymbol, String[] typeLand) 
	{
		mTypeName = typeName;
		mTypeSymbol = typeSymbol;
		mTypeLand = typeLand;
	}
	
	public String getName()
	{
		return mTypeName;
	}
	
	public String getSymbol()
	{
		return mTypeSymbol;
	}

	/**
	 * Returns the constant's own array, so writing into it changes it for every later caller.
	 */
	public String[] getTypeLand()
	{
		return mTypeLand;
	}
	
}
