/*
 * Shows short text messages through one shared Toast whose custom layout is inflated on first use
 * and reused afterwards. Each display call replaces the text, rotates the text view through
 * ViewModifcationManager, sets the gravity and then shows the toast.
 */
package mtg.pwc.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.nexus.ViewModifcationManager;

public class MTGToastManager
{
	/**
	 * Created lazily on the first getInstance call and returned unchanged afterwards.
	 */
	private static MTGToastManager m_Instance = null;
	
	private Toast      m_myToast         = null;
	private TextView   m_myToastTextView = null;
	
	private MTGToastManager() {}
	
	public static MTGToastManager getInstance()
	{
	    if (m_Instance == null)
	        m_Instance = new MTGToastManager();

	    return m_Instance;
	}
	
    public void displayTextToast(CharSequence cText, Activity a)
    {
        // Defaults to no rotation and bottom placement.
        displayTextToast(cText, a, 0, Gravity.BOTTOM);
    }
	
    public void displayTextToast(CharSequence cText, Activity a, float rotation, int nGravity)
    {
        // The Toast and its text view are built only once, from the first Activity's application
        // context; later Activities reuse them.
        if (m_myToast == null)
        {
            m_myToast = new Toast(a.getApplicationContext());
            LayoutInflater inflater = (LayoutInflater) a.getApplicationContext()
                                          .getSystemService(a.LAYOUT_INFLATER_SERVICE);
         
            View layout = inflater.inflate(R.layout.mtg_toast,
                           (ViewGroup) a.findViewById(R.id.toast_layout_root));
         
            m_myToastTextView = (TextView)layout.findViewById(R.id.toast_text);
         
            m_myToast.setView(layout);
        }
        m_myToastTextView.setText(cText);
        
        ViewModifcationManager.getInstance().rotateView(m_myToastTextView, rotation);
     
        // FILL_HORIZONTAL is always added, so the toast spans the width at whatever vertical
        // gravity is passed, with zero offsets.
        m_myToast.setGravity(nGravity | Gravity.FILL_HORIZONTAL, 0, 0);
        m_myToast.show();
    }
}
