package gdg.mtg.mtgdoctor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The application: keeps the versions of the copied card and rules databases, and starts ACRA
 * (with no report sender) so that the code's error reports can be handed to it.
 */
@ReportsCrashes(formKey = "")
public class MTGDoctorApplication extends Application
{
	private static final String PREFS = "MTG_DOCTOR_PREFS";
	private static final String KEY_DB_VERSION = "CARDS_DB_VERSION";
	private static final String KEY_RULES_DB_VERSION = "RULES_DB_VERSION";

	private static MTGDoctorApplication m_Instance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_Instance = this;
		// Lists inflated with the application context take the app's dark theme, as the screens do.
		setTheme(android.R.style.Theme_Material);
		ACRA.init(this);
	}

	public static MTGDoctorApplication getInstance()
	{
		return m_Instance;
	}

	public int getPreviousDBVersion()
	{
		return getPrefs().getInt(KEY_DB_VERSION, 0);
	}

	public void storeDBVersion(int version)
	{
		getPrefs().edit().putInt(KEY_DB_VERSION, version).commit();
	}

	public int getPreviousRulesDBVersion()
	{
		return getPrefs().getInt(KEY_RULES_DB_VERSION, 0);
	}

	public void storeRulesDBVersion(int version)
	{
		getPrefs().edit().putInt(KEY_RULES_DB_VERSION, version).commit();
	}

	private SharedPreferences getPrefs()
	{
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
