/*
 * Backs a ListView of player rows, each a checkbox next to a name, over a caller-supplied list of
 * (player, checked) pairs that it edits in place. getView binds each row's checkbox to its pair
 * through the checkbox tag. onCheckedChanged writes the new state into that pair. A click anywhere
 * on the row flips the checkbox, which goes through the same path. getPlayers and
 * getSelectedPlayers then read the edited list back.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGPair;

public class PlayerCheckedAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener
{

    /**
     * This is the caller's list object itself, so ticks are visible to whoever passed it in.
     */
    private List<MTGPair<IMtgBattleHelperPlayer, Boolean>> mPlayersSelectionToShow;

    // Display requirements fields
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public PlayerCheckedAdapter(Context context,
            List<MTGPair<IMtgBattleHelperPlayer, Boolean>> playersToDisplay)
    {

        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mPlayersSelectionToShow = playersToDisplay;

    }

    @Override
    public int getCount()
    {
        return mPlayersSelectionToShow.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mPlayersSelectionToShow.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        MTGPair<IMtgBattleHelperPlayer, Boolean> pair = (MTGPair<IMtgBattleHelperPlayer, Boolean>) getItem(position);
        // A row's id is the player's id rather than its position.
        return pair.first.getPlayerID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.search_checkbox_listitem, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.mItemCheck = (CheckBox) convertView.findViewById(R.id.search_cbx_listitem_checkbox);
            viewHolder.mItemText = (TextView) convertView.findViewById(R.id.search_cbx_listitem_itemtext);
            // The listener is attached once per inflated view and stays on it as the view is
            // recycled for other rows.
            viewHolder.mItemCheck.setOnCheckedChangeListener(this);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate fields from data item
        MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair = (MTGPair<IMtgBattleHelperPlayer, Boolean>) getItem(position);

        // Apply the name and set check
        viewHolder.mItemText.setText(playerPair.first.getPlayerName());
        // The tag must be set before setChecked. setChecked on a recycled row fires
        // onCheckedChanged when the state flips, and with the new tag in place that write goes to
        // this row's pair with its own value. Otherwise it would overwrite the previous row's
        // pair.
        viewHolder.mItemCheck.setTag(playerPair);
        viewHolder.mItemCheck.setChecked(playerPair.second);

        // Allow for row selection
        convertView.setOnClickListener(PlayerCheckedAdapter.this);

        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Update data list when checkbox is clicked
        MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair = (MTGPair<IMtgBattleHelperPlayer, Boolean>) buttonView
                .getTag();
        if (playerPair != null)
        {
            // A checkbox with no tag yet (null) is ignored rather than failing.
            playerPair.second = isChecked;
        }
    }

    @Override
    public void onClick(View v)
    {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (viewHolder != null)
        {
            boolean isChecked = viewHolder.mItemCheck.isChecked();
            // Flipping the checkbox fires onCheckedChanged, so a row click updates the pair just
            // as tapping the box does.
            viewHolder.mItemCheck.setChecked(!isChecked);
        }
    }

    private static class ViewHolder
    {
        public TextView mItemText;
        public CheckBox mItemCheck;
    }

    public List<MTGPair<IMtgBattleHelperPlayer, Boolean>> getPlayers()
    {
        return mPlayersSelectionToShow;
    }

    /**
     * This returns a new list holding the same pair objects, in list order. It is empty when
     * nothing is ticked.
     */
    public List<MTGPair<IMtgBattleHelperPlayer, Boolean>> getSelectedPlayers()
    {
        List<MTGPair<IMtgBattleHelperPlayer, Boolean>> selectedPlayers = new ArrayList<MTGPair<IMtgBattleHelperPlayer, Boolean>>();

        // Keep only checked items
        for (MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair : mPlayersSelectionToShow)
        {
            if (playerPair.second)
            {
                selectedPlayers.add(playerPair);
            }
        }

        return selectedPlayers;
    }
}
