/*
 * Provides small Android view helpers behind one lazily created instance: moving an EditText
 * cursor to the end, and showing text in a single reused custom toast. The toast and its TextView
 * are fields set together on the first displayTextToast call and reused by every later call.
 */
package mtg.pwc.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.R;

public class ViewFuncHelper
{
	private static ViewFuncHelper m_Instance = null;
	private Toast m_myToast = null;
	private TextView m_myToastTextView = null;
	
	private ViewFuncHelper()
	{
		
	}
	
	public static ViewFuncHelper getInstance()
	{
		if(m_Instance == null)
			m_Instance = new ViewFuncHelper();
		
		return m_Instance;
	}
	
	/**
	 * The selection is set inside a posted Runnable, so it runs on the view's message queue after
	 * already queued updates, using the text length at that moment. A null box does nothing.
	 */
	public void moveCursorToEnd(final EditText textBox)
	{
		if(textBox != null)
		 {
			 textBox.post(new Runnable()
			 {
				 @Override
				 public void run()
				 {
					 // move the cursor
					 textBox.setSelection(textBox.getText().toString().length());
				 }
			 });
		 }
	}
	
	/**
	 * The toast and its view are built once, from the application context. Later calls only
	 * swap the text and show it again.
	 */
	public void displayTextToast(final Activity caller, CharSequence text)
	{
		// The first call needs a non-null caller; later calls never touch caller.
		if(m_myToast == null)
		{
			Context appContext = caller.getApplicationContext();
			m_myToast = new Toast(appContext);
			m_myToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			LayoutInflater inflater = (LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layoutView = inflater.inflate(R.layout.mtg_toast, null);
			m_myToastTextView = (TextView)layoutView.findViewById(R.id.toast_text);
			m_myToast.setView(layoutView);
		}
		
		m_myToastTextView.setText(text);
		m_myToast.show();
	}
}
