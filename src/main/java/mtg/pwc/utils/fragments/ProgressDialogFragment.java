/*
 * Wraps an indeterminate ProgressDialog in a support DialogFragment whose message comes from a
 * string resource or plain text given at creation, or later from setDialogText. startProgress and
 * stopProgress check isAdded, so a repeated start does not show a second copy and a stop does not
 * dismiss a dialog that is not showing.
 */
package mtg.pwc.utils.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A progress dialog with a message, that can be started and stopped again and again.
 */
public class ProgressDialogFragment extends DialogFragment
{
	private static final String TAG = "Progress";
	private static final String ARG_TEXT = "text";
	private static final String ARG_TEXT_RES = "textRes";

	private String m_text;

	public static ProgressDialogFragment newInstance(int textRes)
	{
		ProgressDialogFragment frag = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TEXT_RES, textRes);
		frag.setArguments(args);
		return frag;
	}

	public static ProgressDialogFragment newInstance(String text)
	{
		ProgressDialogFragment frag = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TEXT, text);
		frag.setArguments(args);
		return frag;
	}

	public static void startProgress(ProgressDialogFragment frag, FragmentManager manager)
	{
		if (frag != null && !frag.isAdded())
		{
			frag.show(manager, TAG);
		}
	}

	public static void stopProgress(ProgressDialogFragment frag)
	{
		if (frag != null && frag.isAdded())
		{
			frag.dismiss();
		}
	}

	public void setDialogText(String text)
	{
		m_text = text;
		// Before onCreateDialog runs, getDialog returns null, so the text is only stored here and
		// applied when the dialog is built.
		if (getDialog() instanceof ProgressDialog)
		{
			((ProgressDialog) getDialog()).setMessage(text);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A text set through setDialogText before the dialog exists wins over the creation
		// arguments; otherwise a resource id is preferred over plain text.
		if (m_text == null)
		{
			Bundle args = getArguments();
			m_text = args.containsKey(ARG_TEXT_RES) ? getString(args.getInt(ARG_TEXT_RES)) : args.getString(ARG_TEXT);
		}
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(m_text);
		return dialog;
	}
}
