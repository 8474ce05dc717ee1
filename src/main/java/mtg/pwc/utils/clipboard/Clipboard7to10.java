package mtg.pwc.utils.clipboard;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * Class granting access to the clipboard of API levels 7 till 10 (longer Gingerbread)
 * 
 */
@SuppressWarnings("deprecation")
public class Clipboard7to10 implements IClipboard {

	ClipboardManager clipboardManager;

	/**
	 * Default constructor
	 * 
	 * @param context
	 *            of the calling activity
	 */
	public Clipboard7to10(Context context) {
		// This is android.text.ClipboardManager, the only clipboard type below API 11, hence the
		// deprecation suppression.
		clipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public String getText() {
		String clipboardContent = null;

		CharSequence clip = clipboardManager.getText();

		// A null clip stays null rather than becoming an empty string.
		if (clip != null)
			clipboardContent = clip.toString();

		return clipboardContent;
	}

	@Override
	public void setText(String text) {
		clipboardManager.setText(text);
	}

}
