/*
 * Feeds a list of simulation result records to a ListView, one row per record, labelled with its
 * one-based number and result text. A null list counts as empty. getView inflates a fresh row on
 * each call. Every row reports the same item id.
 */
package gdg.mtg.mtgdoctor.gamesim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;

public class GameSimulationAdapter extends BaseAdapter
{
    private final Context m_context;

    private final ArrayList<GameSimulationResultRecord> m_simulationResults;

    public GameSimulationAdapter(Context context,
            ArrayList<GameSimulationResultRecord> simulationResults)
    {
        m_context = context;
        m_simulationResults = simulationResults;
    }

    @Override
    public int getCount()
    {
        // A null list gives a count of 0, so the list shows no rows.
        return (m_simulationResults == null ? 0 : m_simulationResults.size());
    }

    @Override
    public Object getItem(int arg0)
    {
        return (m_simulationResults == null ? null : m_simulationResults.get(arg0));
    }

    @Override
    public long getItemId(int position)
    {
        // Every row returns 0, so item ids do not tell rows apart; callers use the position
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View outView = inflater.inflate(R.layout.game_sim_list_viewer_item,
                parent, false);

        TextView nameView = (TextView) outView
                .findViewById(R.id.game_sim_list_item_name);
        // For example, position 0 with result "Win" reads "Game Simulation #1 - Win".
        nameView.setText("Game Simulation #" + (position + 1) + " - " +  
                m_simulationResults.get(position).getSimulationResult());
        return outView;
    }
}
