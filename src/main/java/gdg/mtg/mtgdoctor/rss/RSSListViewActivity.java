/*
 * Shows the articles of one feed picked from a spinner and opens a tapped article's link in the
 * browser. Spinner selection goes to onItemSelected, which either redisplays the cached feed or
 * calls loadRSSFeeds; that method disables the controls, parses the feed on a worker thread and
 * posts the result back to the UI thread, where handleRssListDisplay builds a new adapter and
 * enables the controls again. The list, last feed, last index, loading flag and scroll position
 * are static, so they outlive a recreated activity and are cleared in onPause only when the
 * activity is finishing.
 */
package gdg.mtg.mtgdoctor.rss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mtg.pwc.utils.MTGToastManager;

/*
 * This activity lists the articles of several MTG RSS feeds.
 */
public class RSSListViewActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

	public static final int MAX_BOOSTER_PACKS_ALLOWED = 5;

	private ListView m_rssListView;
	private EditText m_SetAmountTextEdit;
	private View progressView;
	private View addButton;
	private View clearButton;
	private Spinner rssSetSpinner;
	private RSSFeddListAdapter m_listAdapter;
	private Handler m_uiHandler;
	/**
	 * Rebuilt on every onCreate; the LinkedHashMap keeps insertion order, which sets both the
	 * spinner positions and the index-to-key lookup in loadRSSFeeds.
	 */
	private static Map<String, String> m_RssFeedsMap;

	/**
	 * Messages currently listed; replaced on the UI thread after each load, emptied by the clear
	 * button, and set to null when the activity finishes.
	 */
	private static List<RSSFeedMessage> m_rssFeedsList;

	/**
	 * Spinner position that the next load will fetch; the worker thread reads it once when it
	 * starts.
	 */
	private int m_SetSelectedIndex = 0;

	/**
	 * Cache of the last loaded feed and its spinner index; -1 means nothing is cached, so the next
	 * selection always loads.
	 */
	private static RSSFeed m_lastFeed;
	private static int m_lastSelectedIndex = -1;

	/**
	 * Static, so an activity recreated while a load is running shows the progress view and
	 * disabled controls in onCreate.
	 */
	private static boolean m_bLoading = false;

	/**
	 * First visible row, saved in onPause and restored by moveView in onCreate and onResume.
	 */
	private static int m_lastScrollPosition = 0;
	private static int m_scrollY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InitFeedsMap();

		m_uiHandler = new Handler();

		setContentView(R.layout.rss_feeds_list_viewer);

		addButton = findViewById(R.id.rss_add_feed_btn);
		addButton.setOnClickListener(this);
		addButton.setVisibility(View.GONE);

		clearButton = findViewById(R.id.rss_clear_button);
		clearButton.setOnClickListener(this);
		clearButton.setVisibility(View.GONE);
		rssSetSpinner = (Spinner) findViewById(R.id.rss_set_spinner);
		rssSetSpinner.setOnItemSelectedListener(this);
		// Spinner entries are the map keys in insertion order, so position 0 is the first feed put
		// into the map.
		ArrayAdapter<String> rssSetChoiceAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, m_RssFeedsMap
				.keySet().toArray(new String[0]));
		rssSetChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
		rssSetSpinner.setBackgroundResource(R.drawable.nice_button);
		rssSetSpinner.setAdapter(rssSetChoiceAdapter);

		m_rssListView = (ListView) findViewById(R.id.rss_list_results);
		m_rssListView.setOnItemClickListener(this);
		m_rssListView.setOnItemLongClickListener(this);
		// Keeps the list left by an earlier instance; only the first launch, or one after the
		// activity finished, starts with an empty list.
		if (m_rssFeedsList == null) {
			m_rssFeedsList = new ArrayList<RSSFeedMessage>();
		}
		m_listAdapter = new RSSFeddListAdapter(this, m_rssFeedsList.toArray(new RSSFeedMessage[0]));
		m_rssListView.setAdapter(m_listAdapter);
		m_rssListView.setVisibility(View.VISIBLE);
		progressView = findViewById(R.id.progress_layout);

		m_SetSelectedIndex = 0;

		// A load started by an earlier instance is still running, so the new views mirror the
		// disabled state that loadRSSFeeds set on the old ones.
		if (m_bLoading) {
			progressView.setVisibility(View.VISIBLE);
			rssSetSpinner.setEnabled(false);
			clearButton.setEnabled(false);
			addButton.setEnabled(false);
			m_rssListView.setEnabled(false);
		}

		moveView();
	}

	private void InitFeedsMap() {
		m_RssFeedsMap = new LinkedHashMap<String, String>();
		// Calendar.MONTH is zero-based, hence +1; month and day are zero-padded to two digits, so
		// 3 becomes "03" and 11 stays "11".
		int monthInt = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String month = "";
		if (monthInt < 10) {
			month = "0" + monthInt;
		} else {
			month += monthInt;
		}
		int dayInt = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		String day = "";
		if (dayInt < 10) {
			day = "0" + dayInt;
		} else {
			day += dayInt;
		}
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The first feed's query ends at today's date, built as month, day and year joined by %2F,
		// the URL-encoded slash.
		m_RssFeedsMap.put("Daily MTG", "http://magic.wizards.com/search-magic-ajax?fromDate=01%2F01%2F2014&toDate=" + month + "%2F" + day + "%2F"
				+ year
				+ "&f1=article&f2=-1&sort=DESC&search=&l=en");
		m_RssFeedsMap.put("TCGPlayer.com", "http://www.tcgplayer.com/RSS/rssfeed.xml");
		m_RssFeedsMap.put("Card Shark", "http://www.cardshark.com/Articles/Rss.aspx");
		m_RssFeedsMap.put("Star City Games", "http://www.starcitygames.com/rss/rssfeed.xml");
		m_RssFeedsMap.put("MTG Cast", "http://mtgcast.com/feed");
		m_RssFeedsMap.put("Channel Fireball", "http://www.channelfireball.com/feed/");
		m_RssFeedsMap.put("Gathering Magic", "http://www.gatheringmagic.com/feed/");

	}

	private void moveView() {
		m_rssListView.setSelection(m_lastScrollPosition);
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveScrollPosition();

		// Only a finishing activity drops the static cache; after a rotation the list and last
		// feed stay in place, so no reload is needed.
		if (this.isFinishing()) {
			m_lastFeed = null;
			m_lastSelectedIndex = -1;
			m_rssFeedsList = null;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

		// Position indexes the same array that the adapter draws rows from, so the link always
		// belongs to the tapped row.
		String link = m_listAdapter.getRSSFeeds()[position].getLink();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(browserIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh adapter is needed because it holds its own array; building it from the static
		// list picks up any load that finished while paused.
		m_listAdapter = new RSSFeddListAdapter(this, m_rssFeedsList.toArray(new RSSFeedMessage[0]));
		m_rssListView.setAdapter(m_listAdapter);
		m_rssListView.invalidateViews();
		moveView();
	}

	private void saveScrollPosition() {

		m_lastScrollPosition = m_rssListView.getFirstVisiblePosition();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rss_clear_button) {
			// The shared static list is emptied, and the adapter is replaced because it still
			// holds the old array.
			m_rssFeedsList.clear();
			m_listAdapter = new RSSFeddListAdapter(this, m_rssFeedsList.toArray(new RSSFeedMessage[0]));
			m_rssListView.setAdapter(m_listAdapter);
		}

		else if (v.getId() == R.id.rss_add_feed_btn) {

		}
	}

	private void loadRSSFeeds() {
		// Controls are disabled through the handler, and the flag is set before the thread starts,
		// so a recreated activity sees it.
		m_uiHandler.post(new Runnable() {

			@Override
			public void run() {
				progressView.setVisibility(View.VISIBLE);
				rssSetSpinner.setEnabled(false);
				clearButton.setEnabled(false);
				addButton.setEnabled(false);
				m_rssListView.setEnabled(false);
			}
		});

		m_bLoading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Copied once, so the key looked up and the index stored in m_lastSelectedIndex
				// always match, even if the spinner changes during the load.
				final int selectedIndex = m_SetSelectedIndex;
				// Maps the spinner position back to a key; this relies on keySet order being the
				// same order used to fill the spinner.
				String selectedKey = m_RssFeedsMap.keySet().toArray()[selectedIndex].toString();
				String feedLink = m_RssFeedsMap.get(selectedKey);

				final RSSFeed feed;
				IRSSFeedParser parser;
				// The first feed is a JSON feed, the others are XML
				if (selectedIndex == 0) {
					parser = new RSSMtgJSONFeedParser(feedLink);
				} else {
					parser = new RSSFeedParser(feedLink);
				}
				// Network reading and parsing happen here, off the UI thread.
				feed = parser.readFeed();
				// The static list is replaced on the UI thread, just before handleRssListDisplay
				// reads it.
				// update the UI
				m_uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// The static fields are written only on the UI thread, so
						// handleRssListDisplay reads the list of the feed it is given.
						m_rssFeedsList = feed.getMessages();
						m_lastFeed = feed;
						m_lastSelectedIndex = selectedIndex;

						m_bLoading = false;
						handleRssListDisplay(feed);
					}
				});
			}
		}).start();
	}

	private void handleRssListDisplay(RSSFeed feed) {
		// Controls are enabled again whether the feed came from the network or from the cache.
		m_listAdapter = new RSSFeddListAdapter(this, m_rssFeedsList.toArray(new RSSFeedMessage[0]));
		m_rssListView.setAdapter(m_listAdapter);
		m_rssListView.setEnabled(true);
		m_rssListView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		addButton.setEnabled(true);
		clearButton.setEnabled(true);
		rssSetSpinner.setEnabled(true);

		// An empty feed is what both parsers return when the stream cannot be opened, so the toast
		// points the user to the network.
		if (feed.getMessages().size() <= 0) {
			MTGToastManager.getInstance()
					.displayTextToast(
							"No Feeds were retreived. "
									+ "\nPlease make sure that you have access to the internet and that the feed address is not being blocked on your network. ",
							this);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.rss_set_spinner) {

			m_SetSelectedIndex = position;
			// Refresh the items
			if (m_SetSelectedIndex == m_lastSelectedIndex && m_lastFeed != null) {
				handleRssListDisplay(m_lastFeed);
			} else {
				loadRSSFeeds();
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
