package mtg.pwc.utils.clipboard;

import android.content.Context;
import android.os.Build;

/**
 * Clipboard class factory class
 * 
 */
public class ClipboardFactory {

	private static ClipboardFactory INSTANCE = new ClipboardFactory();

	private ClipboardFactory() {

	}

	public static ClipboardFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Retrieves a the correct clipboard manager
	 * 
	 * @param context
	 * @return the correct object for this particular Android API level
	 */
	public IClipboard getClipboard(Context context) {
		IClipboard outClipboard;

		// Clipboard11 is marked @TargetApi(11), so it must only be built on level 11 or newer. A
		// new wrapper is made on each call.
		if (Build.VERSION.SDK_INT < 11)
			outClipboard = new Clipboard7to10(context);
		else {
			outClipboard = new Clipboard11(context);
		}

		return outClipboard;
	}

}
