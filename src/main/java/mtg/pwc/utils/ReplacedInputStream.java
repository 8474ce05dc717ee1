package mtg.pwc.utils;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Input stream over an online card page, read as it comes.
 */
public class ReplacedInputStream extends FilterInputStream
{
	public ReplacedInputStream(InputStream in)
	{
		super(in);
	}
}
