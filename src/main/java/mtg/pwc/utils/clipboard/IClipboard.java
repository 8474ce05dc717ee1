package mtg.pwc.utils.clipboard;

/**
 * Text access to the system clipboard.
 */
public interface IClipboard
{
	String getText();

	void setText(String text);
}
