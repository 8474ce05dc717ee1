/*
 * Feeds a list of trackers to an Android adapter view, drawing each as an icon beside its current
 * count and reporting taps to a listener. getView stores each row's position in the row's tag and
 * registers the adapter as its click handler. onClick reads that tag back to find the tracker and
 * hands it to the TrackerClickListener given at construction. Icons come from the shared
 * TrackerResourceFactory singleton.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.ITrackerResourceFactory;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.TrackerResourceFactory;

import java.util.List;

public class TrackerAdapter extends BaseAdapter implements View.OnClickListener{
    private List<IMtgTracker> mTrackersToShow;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ITrackerResourceFactory mTrackerResourceFactory;
    private TrackerClickListener mClickListener;

    public TrackerAdapter(Context context, List<IMtgTracker> trackers, TrackerClickListener listener){
        // The list is held, not copied, so later edits to it show once the view redraws.
        mTrackersToShow = trackers;
        mContext = context;
        mLayoutInflater = getLayoutInflater(mContext);
        mTrackerResourceFactory = TrackerResourceFactory.getInstance();
        mClickListener = listener;
    }

    private LayoutInflater getLayoutInflater(Context context) {
        return (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mTrackersToShow.size();
    }

    @Override
    public Object getItem(int position) {
        return mTrackersToShow.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused; attachToRoot is
        // false because the adapter view adds the row itself.
        View trackerView = mLayoutInflater.inflate(R.layout.battle_helper_tracker,parent,false);
        // onClick relies on this tag to map a tapped row back to its tracker.
        trackerView.setTag(position);
        trackerView.setOnClickListener(this);

        IMtgTracker tracker = (IMtgTracker) getItem(position);

        ImageView trackerIcon = (ImageView) trackerView.findViewById(R.id.tracker_ic);
        trackerIcon.setImageResource(mTrackerResourceFactory.getIconThumbResource(tracker));

        TextView trackerText = (TextView) trackerView.findViewById(R.id.tracker_tv);
        trackerText.setText(Integer.toString(tracker.getCount()));

        return trackerView;
    }

    @Override
    public void onClick(View v) {
        Integer trackerPosition = (Integer) v.getTag();
        IMtgTracker tracker = (IMtgTracker) getItem(trackerPosition);

        // With no listener, taps do nothing.
        if(tracker != null && mClickListener != null){
            mClickListener.onTrackerClicked(tracker);
        }

    }

    /**
     * Lets the adapter's owner react to a tap on a row with the tracker behind it.
     */
    public static interface TrackerClickListener{
        public void onTrackerClicked(IMtgTracker clickedTracker);
    }
}
