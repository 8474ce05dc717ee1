package mtg.pwc.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages under a home address inside the web view; a link anywhere else opens in the
 * browser. An empty home address keeps every page in the view.
 */
public class WTWebClient extends WebViewClient
{
	private final Activity m_activity;
	private final String m_sHomeUrl;

	public WTWebClient(Activity activity, String homeUrl)
	{
		m_activity = activity;
		m_sHomeUrl = homeUrl;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if(url.startsWith(m_sHomeUrl))
		{
			return false;
		}
		m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
