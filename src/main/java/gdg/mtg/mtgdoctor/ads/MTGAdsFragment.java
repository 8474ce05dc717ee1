/*
 * Builds the buy-the-full-app banner, which stays visible only in the demo version, and sends a
 * tap on its button to a store page.
 */
package gdg.mtg.mtgdoctor.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.DebugManager;

public class MTGAdsFragment extends Fragment implements View.OnClickListener{
	private View m_Holder;
	
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_Holder = inflater.inflate(R.layout.fragment_ad_container, container, false);
		View buyBtn = m_Holder.findViewById(R.id.ad_mtg_buy);
		buyBtn.setOnClickListener(this);
		
		// The view is inflated and the listener attached either way; outside the demo version the
		// banner is only hidden, so it takes no space.
		if(!DebugManager.getInstance().isDemoVersion())
			m_Holder.setVisibility(View.GONE);
		
		return m_Holder;
	}

	public void onClick(View v) {
		if(v.getId() == R.id.ad_mtg_buy) {
			// The app type picks the store page: Amazon and BlackBerry builds get their own store
			// listing, and any other type falls back to the Android market page.
			if(DebugManager.getInstance().getAppType() == DebugManager.APP_TYPE.APP_AMAZON) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/Game-Developers-Guild-MTG-Doctor/dp/B00DMAYZJC/ref=sr_1_1?ie=UTF8&qid=1378933493&sr=8-1&keywords=MTGDoctor"));
				startActivity(browserIntent);
			}
			else if (DebugManager.getInstance().getAppType() == DebugManager.APP_TYPE.APP_BLACKBERRY) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appworld.blackberry.com/webstore/content/128724/"));
				startActivity(browserIntent);
			}
			else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=gdg.mtg.mtgdoctor"));
				startActivity(browserIntent);
			}
		}
	}
}
