/*
 * Pairs a set's full and short names with a flag recording whether all of its images are present.
 */
package mtg.pwc.utils;

public class MTGSet
{
	//////////////////////////////////////////////////////////////////////////
	//						CLASS VARIABLES
	//////////////////////////////////////////////////////////////////////////
 
	private String 	 	mSetName;
	private String	 	mSetShortName;
	/**
	 * Defaults to false until setImagesComplete is called; hasAllImages only returns it.
	 */
	private boolean	 	mImagesComplete;
	
	//////////////////////////////////////////////////////////////////////////
	//								METHODS
	//////////////////////////////////////////////////////////////////////////

	public MTGSet(String sName, String sShortName)
	{
		mSetName  = sName;
		mSetShortName = sShortName;
	}

	public String getName() {return mSetName;}
	public String getShortName() {return mSetShortName;}
	public void setImagesComplete(boolean bValue) {mImagesComplete = bValue;}
	public boolean hasAllImages() {return mImagesComplete;}
}
