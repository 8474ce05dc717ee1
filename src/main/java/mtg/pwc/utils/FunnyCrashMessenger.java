package mtg.pwc.utils;

import android.app.Activity;

/**
 * Tells the user, in a toast, that a screen could not do its work.
 */
public class FunnyCrashMessenger
{
	public void toastErrorMessage(Activity activity)
	{
		MTGToastManager.getInstance().displayTextToast("Oops! Something went wrong. Please try again.", activity);
	}
}
