package gdg.mtg.mtgdoctor.rss;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.List;

/**
 * ListView Adapter class for regular list.
 */
public class RSSFeddListAdapter extends ArrayAdapter<RSSFeedMessage> {

	private final Context context;
	private RSSFeedMessage[] rssToDisplay;
	private ResourceImageGetter mImageGetter;

	public RSSFeddListAdapter(Context context, RSSFeedMessage[] rssFeeds) {
		super(context, R.layout.rss_feeds_list_item, rssFeeds);
		rssToDisplay = rssFeeds;
		this.context = context;
		mImageGetter = new ResourceImageGetter(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is never used.
		View rowView = inflater.inflate(R.layout.rss_feeds_list_item, parent, false);

		// Set up title
		TextView rssTitle = (TextView) rowView.findViewById(R.id.rss_item_title);
		// Rows read from rssToDisplay, and the row count comes from the same array.
		rssTitle.setText(rssToDisplay[position].getTitle());

		TextView feedDate = (TextView) rowView.findViewById(R.id.rss_item_date);
		feedDate.setText("Date: " + rssToDisplay[position].getPubDate());

		// Set up description
		String feedDesc = rssToDisplay[position].getDescription();
		TextView rssDesc = (TextView) rowView.findViewById(R.id.rss_item_description);
		// Image tags in the description go through mImageGetter, which supplies no drawable.
		rssDesc.setText(Html.fromHtml(feedDesc, mImageGetter,
				null));

		return rowView;
	}

	@Override
	public int getCount() {
		return rssToDisplay.length;
	}

	public RSSFeedMessage[] getRSSFeeds() {
		return rssToDisplay;
	}

	public void setRSSFeed(List<RSSFeedMessage> packs) {
		if (packs != null) {
			// A null list leaves the current array in place. Only this field changes; the row
			// count follows it.
			rssToDisplay = packs.toArray(new RSSFeedMessage[0]);
		}
	}

	/**
	 * Image getter for HTML descriptions; images are not loaded.
	 */
	private static class ResourceImageGetter implements Html.ImageGetter {

	    private Context mContext;

	    public ResourceImageGetter(Context context) {
	      mContext = context;
	    }

	    @Override
	    public Drawable getDrawable(String source) {
	      Drawable drawable = null;

	      return drawable;
	    }
	  }
}
