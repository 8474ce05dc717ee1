/*
 * Inflates the loading layout and keeps its root view and progress text view, so callers can
 * change the message and show or hide the whole layout. setText and setVisibility use fields that
 * are set in onCreateView, so they work only after the fragment's view has been created.
 */
package mtg.pwc.utils.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

/**
 * <code>MTGLoadingFragment</code> inflates the tools_fragment_loading.xml
 * UI layout and includes public methods to interact with
 * the loading fragment layout.
 */
public class MTGLoadingFragment extends Fragment {

	/**
	 * Root of the inflated layout. setVisibility acts on it, so hiding it also hides the message
	 * text.
	 */
	private View m_loadingFragment;
	private TextView m_tvLoadingMessage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_loadingFragment = 
				inflater.inflate(R.layout.tools_fragment_loading, container, false);
		
        m_tvLoadingMessage = 
            (TextView) m_loadingFragment.findViewById(R.id.tool_progress_text);
        
        return m_loadingFragment;
	}
	
	public void setText(String texst)
	{
	    m_tvLoadingMessage.setText(texst);
	}
	
	public void setVisibility(int visibility)
	{
	    m_loadingFragment.setVisibility(visibility);
	}

}
