/*
 * Lists simulation results and opens the detail viewer for a tapped row. openGameSimListView
 * stores the list and the title in static fields before starting the activity, and onCreate reads
 * them back; with no list, the activity finishes at once. A row tap passes the chosen record to
 * GameSimulationViewerActivity with a title built the same way as the row text. The back button
 * finishes the activity.
 */
package gdg.mtg.mtgdoctor.gamesim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;

public class GameSimulationListViewerActivity
extends
Activity
implements
AdapterView.OnItemClickListener, View.OnClickListener
{

    /**
     * Set by openGameSimListView and never cleared here, so it stays set after this activity ends.
     */
    private static ArrayList<GameSimulationResultRecord> m_simulationList;
    private static String m_title;
    private View m_backButton;
    private ListView m_viewResults;
    @SuppressWarnings("unused")
    private View m_progressLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_sim_list_viewer);
        if (m_simulationList == null)
        {
            finish();
        }
        else
        {
            this.setTitle(m_title);
            m_progressLayout = findViewById(R.id.progress_layout);
            m_viewResults = (ListView) this.findViewById(R.id.game_sim_list_results);
            
            m_backButton = findViewById(R.id.game_sim_back_button);
            m_backButton.setOnClickListener(this);
            // The adapter wraps this same list, so a row position is also an index into
            // m_simulationList in onItemClick.
            m_viewResults.setAdapter(new GameSimulationAdapter(this.getApplicationContext(), m_simulationList));
            m_viewResults.setOnItemClickListener(this);
        }
    }

    public static void openGameSimListView(ArrayList<GameSimulationResultRecord> simulationList, String title,
            Activity caller)
    {
        Intent i = new Intent(caller,
                GameSimulationListViewerActivity.class);
        // Both statics must be set before startActivity so that onCreate finds them.
        m_simulationList = simulationList;
        m_title = title;
        caller.startActivity(i);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.game_sim_back_button)
        {
            finish();
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        //Open Game Simulation Viewer Activity Here
        int selectedIndex = arg2;
        GameSimulationResultRecord gameSime = m_simulationList.get(selectedIndex);
        // The title repeats the row text: index 2 becomes "#3".
        GameSimulationViewerActivity.openBoosterToShow(gameSime, "Game Simulation #" +(selectedIndex+1) + " - " +  gameSime.getSimulationResult(), this);
    }

}
