package mtg.pwc.utils.clipboard;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Class granting access to the clipboard of API level 11 (Honey combe) and newer.<br>
 * The older ones having the {@link Clipboard7to10} clipboard
 * 
 */
@TargetApi(11)
public class Clipboard11 implements IClipboard {

	private Context mContext = null;

	private ClipboardManager clipboardManager;

	/**
	 * Default constructor
	 * 
	 * @param context
	 *            of the calling activity
	 */
	public Clipboard11(Context context) {
		mContext = context;
		clipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public String getText() {
		String clipboardContent = null;

		// Returns null both when the clipboard holds no clip and when the clip has no items.
		ClipData clipData = clipboardManager.getPrimaryClip();
		if (clipData != null) {
			// Only the first item is read; coerceToText needs the stored context to turn non-text
			// items such as URIs into text.
			if (clipData.getItemCount() > 0)
				clipboardContent = clipData.getItemAt(0).coerceToText(mContext)
						.toString();
		}

		return clipboardContent;
	}

	@Override
	public void setText(String text) {
		clipboardManager.setPrimaryClip(ClipData.newPlainText("deck", text));
	}

}
