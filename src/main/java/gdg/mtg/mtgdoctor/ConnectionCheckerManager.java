package gdg.mtg.mtgdoctor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class will handle checking the network connection for our application
 *
 */
public class ConnectionCheckerManager {
	/**
	 * Static instance of the manager that is shared across the whole application
	 */
	private static ConnectionCheckerManager m_Instance = null;

	/**
	 * private default constructor to ensure singleton design pattern
	 */
	private ConnectionCheckerManager(){}


	/**
	 * This method returns the singleton instance of the object.
	 * @return
	 */
	public static ConnectionCheckerManager getInstance(){
		// check if the class static instance has been created or not
		if(m_Instance == null){
			m_Instance = new ConnectionCheckerManager();
		}
		return m_Instance;
	}

	/**
	 * This method will check to see if one of the connections is active:
	 * wifi or mobile connected, or the active network connected or connecting
	 * @param context
	 * @return
	 */
	public boolean checkConnectionActive(Context context){
		// Needs a Context only to reach the connectivity service; the manager itself holds no
		// state.
		ConnectivityManager connec = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		boolean wifiActive = false, activeNetworks = false;
		// Despite its name, wifiActive is also set when only the mobile network is connected; a
		// null NetworkInfo counts as not connected.
		if ( (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()) ) {
			wifiActive = true;
		}

		// Connecting also counts here, so the result can be true before traffic can flow.
		if( (connec.getActiveNetworkInfo() != null && connec.getActiveNetworkInfo().isConnectedOrConnecting()) ){
			activeNetworks = true;
		}
		
		// False only when every one of the three checks fails.
		return (wifiActive || activeNetworks);
	}
}
