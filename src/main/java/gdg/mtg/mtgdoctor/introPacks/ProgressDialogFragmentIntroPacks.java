package gdg.mtg.mtgdoctor.introPacks;

import mtg.pwc.utils.fragments.ProgressDialogFragment;

/**
 * The progress dialog of the intro pack loads: it can't be cancelled, so it stays until the load
 * that started it dismisses it.
 */
public class ProgressDialogFragmentIntroPacks extends ProgressDialogFragment
{
	public static ProgressDialogFragmentIntroPacks newInstance(String text)
	{
		ProgressDialogFragmentIntroPacks frag = new ProgressDialogFragmentIntroPacks();
		frag.setDialogText(text);
		frag.setCancelable(false);
		return frag;
	}
}
