package mtg.pwc.utils.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

/**
 * Shows text while a long task runs. setMessage and setVisibility work only after onCreateView has
 * created the views.
 */
public class MTGMessageFragment extends Fragment {



    // Used to display text when a long task is occurring
    private TextView m_messageView;
    // main holder of layout.
    private View m_fragmentView;


    // create the view and initialize pattern
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        m_fragmentView = inflater.inflate(R.layout.fragment_util_message, container, false);
        m_messageView = (TextView)m_fragmentView.findViewById(R.id.util_message);
        m_messageView.setTextColor(Color.WHITE);
        return m_fragmentView;
    }

    public void setMessage(String message) {
        m_messageView.setText(message);
    }

    public void setVisibility(int out){
        m_fragmentView.setVisibility(out);
    }
}
