/*
 * Serializable holder for a user's name, number, city, state or province, country and a numeric
 * id. Every field has a plain getter and setter with no checks. The id is -1 until setUID is
 * called.
 */
package gdg.mtg.mtgdoctor.profiles;

import java.io.Serializable;

public class UserProfile implements Serializable
{
	private String m_sName;
	/**
	 * getDCINumber and setDICNumber both read and write this one field.
	 */
	private String m_sDICNumber;
	private String m_sCity;
	private String m_sStateProvince;
	private String m_sCountry;
	private long m_uid;
	
	public UserProfile(String name,
				String dicNumber,
				String city,
				String state,
				String country)
	{
		// -1 marks a profile that has not yet been given an id through setUID.
		m_uid=-1;
		m_sName=name;
		m_sDICNumber=dicNumber;
		m_sCity=city;
		m_sStateProvince=state;
		m_sCountry=country;
	}
	
	public String getName()
	{
		return m_sName;
	}
	
	public void setName(String name)
	{
		m_sName=name;
	}
	
	public String getDCINumber()
	{
		return m_sDICNumber;
	}
	
	public void setDICNumber(String dicNumber)
	{
		m_sDICNumber=dicNumber;
	}

	public String getCity()
	{
		return m_sCity;
	}
	
	public void setCity(String city)
	{
		m_sCity=city;
	}
	
	public String getState()
	{
		return m_sStateProvince;
	}
	
	public void setState(String state)
	{
		m_sStateProvince=state;
	}
	
	public String getCountry()
	{
		return m_sCountry;
	}
	
	public void setCountry(String country)
	{
		m_sCountry=country;
	}
	
	public void setUID(long uid)
	{
		m_uid=uid;
	}
	
	public long getUID()
	{
		return m_uid;
	}
}
