/*
 * Shows a web page in the mtgDoctorBrowser WebView with JavaScript enabled, page handling passed
 * to a WTWebClient built with this activity, and the screen locked to portrait.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mtg.pwc.utils.WTWebClient;

public class TCGPlayerWebActivity extends Activity {
	private WebView					webView;
	private WebViewClient			webClient;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("MTG Doctor");
        setContentView(R.layout.webviewer);
        setupWebView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
	
	private void setupWebView() {
        webView = (WebView) findViewById(R.id.mtgDoctorBrowser);

        // JavaScript is switched on before the client is attached and the URL is loaded, so the
        // first page already runs with it.
        webView.getSettings().setJavaScriptEnabled(true);
                   
        webClient = new WTWebClient(this, "");
        
        webView.setWebViewClient(webClient);
        
        String testCacheCardUrl = "";
        webView.loadUrl(testCacheCardUrl);
    }
}
