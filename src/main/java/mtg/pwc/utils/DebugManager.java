/*
 * Holds process-wide debug, demo and platform flags behind getInstance, which creates one instance
 * on its first call and returns that same object afterwards. Other code sets the flags and reads
 * them later. printDebugMessage writes to standard output only while debug is on, and
 * showDemoMessage opens the DemoMessage screen.
 */
package mtg.pwc.utils;

import android.content.Context;
import android.content.Intent;

import gdg.mtg.mtgdoctor.DemoMessage;

public class DebugManager 
{
	private static DebugManager m_Instance = null;
	public static int DEMO_MAX_DECK_COUNT = 1;
	
	public boolean m_bDebugOn = false;
	public boolean m_bDemoOn = false;
	private APP_TYPE m_currAppType;
	private boolean m_bAmazon = false;

	private DebugManager()
	{
			
	}
	
	public static DebugManager getInstance()
	{
		if(m_Instance == null)
		{
			m_Instance = new DebugManager();
		}
		
		return m_Instance;
	}
	
	public boolean isDebugOn()
	{
		return m_bDebugOn;
	}
	
	public void setDebug(boolean on)
	{
		m_bDebugOn = on;
	}
		
	public boolean isDemoVersion()
	{
		return m_bDemoOn;
	}
	
	public void setIsDemoVersion(boolean isDemo)
	{
		m_bDemoOn = isDemo;
	}
	
	public void printDebugMessage(String mess)
	{
		if(m_bDebugOn)
			System.out.println(mess);
	}
	
	
	/**
	 * Null until setAppType is called.
	 */
	public APP_TYPE getAppType()
	{
		return m_currAppType;
	}
	
	
	public void setAppType(APP_TYPE appType)
	{
		m_currAppType = appType;
	}
	
	
	public static enum APP_TYPE
	{
		APP_AMAZON,
		APP_ANDROID,
		APP_BLACKBERRY
		
	}




	/**
	 * Passes demoMessageType to the DemoMessage activity under the extra key EXTRA_MESSAGE, so the
	 * receiving screen must read that same key.
	 */
	public void showDemoMessage(Context context, int demoMessageType)
    {
    	Intent intent = new Intent(context, DemoMessage.class);
    	intent.putExtra("EXTRA_MESSAGE", demoMessageType);
    	context.startActivity(intent);
    }


}
