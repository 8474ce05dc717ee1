package mtg.pwc.utils.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.R;

/**
 * An instance of this fragment can create a MTGC-branded TOAST-like textview that will show for only a short period of time when pop-up
 * error messages need to be displayed, but placing a Toast in the layout isn't really that feasible.
 *
 * Deprecated - Try using TOAST with a custom layout.
 */
@Deprecated
public class MTGToastFragment extends Fragment {

    // Main Contexts and information holders
    private LayoutInflater m_inflaInflater;
    private View m_fragmentView;


    //Toast Variables
    private Toast m_myToast = null;
    private TextView m_myToastTextView = null;
    
    // create the view and initialize pattern
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        m_inflaInflater = inflater;
        m_fragmentView = inflateView(inflater);
        return new View(inflater.getContext());
    }

    /**
     * Needs the inflater saved by onCreateView. Every call reuses the same Toast and only replaces
     * its text.
     */
    public void displayToast(CharSequence text){
        inflateView(m_inflaInflater);
        m_myToastTextView.setText(text);
        m_myToast.show();
    }

    private View inflateView(LayoutInflater inflater){
        // The Toast and its layout are built once, and later calls return the same view. The
        // layout is inflated without a parent because the Toast owns it, not a container.
        if (m_myToast == null)
        {
            m_myToast = new Toast(getActivity().getApplicationContext());
            m_myToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            m_fragmentView = inflater.inflate(R.layout.mtg_toast, null);
            m_myToastTextView = (TextView) (m_fragmentView.findViewById(R.id.toast_text));
            m_myToast.setView(m_fragmentView);
        }
        return m_fragmentView;
    }


}
