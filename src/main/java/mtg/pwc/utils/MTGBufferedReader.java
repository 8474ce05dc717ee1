package mtg.pwc.utils;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * Line reader for the online card pages.
 */
public class MTGBufferedReader extends BufferedReader
{
	public MTGBufferedReader(Reader in)
	{
		super(in);
	}
}
