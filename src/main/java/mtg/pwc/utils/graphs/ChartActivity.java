/*
 * A base activity offering one reusable custom toast: displayTextToast inflates the toast layout
 * on first use, then only swaps its text and shows it again. onPause cancels any toast still
 * showing so it does not stay on screen after the activity leaves the foreground.
 */
package mtg.pwc.utils.graphs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.R;

public class ChartActivity extends Activity {
	private Toast m_myToast = null;
	private TextView m_myToastTextView = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_myToast = null;
    }
	
	public void displayTextToast(CharSequence msg){
		// The toast and its text view are created together, so checking m_myToast alone is enough.
		if(m_myToast == null){
			m_myToast = new Toast(getApplicationContext());
			m_myToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.mtg_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
			m_myToastTextView = (TextView) layout.findViewById(R.id.toast_text);
			m_myToast.setView(layout);
		}
		// Set the info
		m_myToastTextView.setText(msg);
		// Display
		m_myToast.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(m_myToast != null){
			m_myToast.cancel();
		}
	}
	
}
