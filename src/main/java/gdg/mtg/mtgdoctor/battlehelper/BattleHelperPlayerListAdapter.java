/*
 * Backs the battle helper player list directly from the tracker singleton. The row count is the
 * tracker's active player count, and each row is built from the player at that position. The
 * adapter keeps no data of its own, so setting it on the list again shows the tracker's current
 * state.
 */
package gdg.mtg.mtgdoctor.battlehelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class BattleHelperPlayerListAdapter extends BaseAdapter {
	
    private final Context context;
	
	public BattleHelperPlayerListAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getCount() {
		PlayerGameInfoTracker tracker = PlayerGameInfoTracker.getInstance();
		int size = 0;
		if (tracker != null)
		{
			size = tracker.GetActivePlayers();
		}
		return size; 
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		PlayerGameInfoTracker tracker = PlayerGameInfoTracker.getInstance();
		if (tracker != null)
		{
			PlayerGameInfo info = tracker.getPlayerInfo(position);

			// A new row view is built on every call, and convertView is not reused.
			PlayerGameInfoView infoBuilder = new PlayerGameInfoView(info, context, parent, false);
			v = infoBuilder.getView();
		}
		return v;
	}
}
