/*
 * Shows the banned and restricted card lists for a chosen format in an expandable list, and opens
 * the search detail screen for a tapped card. The spinner is filled from the validation choices.
 * Picking an entry builds a new adapter for that format, and position 0 uses an empty format name.
 * Tapping a card looks its name up in the local database on a worker thread and stores the first
 * match's multiverse ID in the deck manager singleton. It then posts the screen launch back to the
 * UI thread through the handler created in onCreate.
 */
package gdg.mtg.mtgdoctor.banned;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardSearchAddViewActivity_v2;
import gdg.mtg.mtgdoctor.search.CardSetInformationManager;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class BannedRestrictedCardsActivity extends Activity implements ExpandableListView.OnChildClickListener, AdapterView.OnItemSelectedListener {

    private ExpandableListView m_expandableList;
    private View m_progressLayout;
    private BannedRestrictedExpandableListAdapter m_adapter;
    /**
     * Created on the UI thread in onCreate, so anything posted to it runs on the main looper; the
     * worker thread in onChildClick relies on this to start an activity.
     */
    private Handler uiHandler;

    private Spinner m_formatSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHandler =new Handler();

        setContentView(R.layout.banned_restricted_view);

        m_formatSpinner = findViewById(R.id.format_spinner);
        // The spinner items and onItemSelected index the same getValidationChoices array, so a
        // spinner position matches a format only while that array stays the same.
        ArrayAdapter arrad = new ArrayAdapter(this, R.layout.simple_list_item_single_choice,
                CardSetInformationManager.getInstance().getValidationChoices());

        arrad.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        m_formatSpinner.setBackgroundResource(R.drawable.nice_button);
        m_formatSpinner.setAdapter(arrad);
        m_formatSpinner.setOnItemSelectedListener(this);
        m_expandableList = findViewById(R.id.banned_list_results);
        m_expandableList.setOnChildClickListener(this);
        m_progressLayout = findViewById(R.id.progress_layout);
        m_progressLayout.setVisibility(View.GONE);
        // Starts with an empty format name, the same as picking spinner position 0.
        m_adapter = new BannedRestrictedExpandableListAdapter(this, "");
        m_expandableList.setAdapter(m_adapter);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,
                                final int childPosition, long id) {
        // Look up the card off the UI thread, then open its details on the UI thread.
        new Thread(new Runnable(){

            @Override
            public void run() {
                // A new helper is opened for each tap. It is closed both after a lookup and when
                // the name is empty.
                MTGLocalDatabaseHelper db_helper = new MTGLocalDatabaseHelper(getApplicationContext());
                db_helper.tryDBOpen();
                ArrayList<MTGCard> cards_out_list = new ArrayList<MTGCard>();
                // The adapter returns an empty string when the group has no list, and the length
                // check below treats that as nothing to open.
                String cardName = (String) m_adapter.getChild(groupPosition, childPosition);
                if (cardName != null && cardName.length() > 0)
                {
                    // The lookup fills the out list, and only the first entry is used, so a name
                    // with several printings opens whichever one the query returns first.
                    db_helper.getCardsByName(new String[] {cardName} , cards_out_list);
                    db_helper.close();
                    if (cards_out_list.size() > 0)
                    {
                        if (MTGDeckManager.getInstance() != null)
                        {
                            // The active card is cleared and the ID stored in the shared manager
                            // before the launch is posted, so the posted runnable reads the ID
                            // just stored.
                            MTGDeckManager.getInstance().setActiveCard(null);
                            MTGDeckManager.getInstance().setActiveMultiverseID(cards_out_list.get(0).getMultiverseID());
                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    CardSearchAddViewActivity_v2.openSearchActivity(MTGDeckManager.getInstance().getActiveMultiverseID(), BannedRestrictedCardsActivity.this);

                                }

                            });
                        }
                    }
                }
                else
                {
                    db_helper.close();
                }
            }

        }).start();
        // Returns true at once to mark the click handled; the lookup and launch finish later.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Position 0 maps to an empty format name. Any other position passes the chosen string;
        // for example, position 2 passes getValidationChoices()[2].
        if (pos == 0)
        {
            m_adapter = new BannedRestrictedExpandableListAdapter(this, "");
        } else {
            // A new adapter is built for each selection because the adapter takes its format only
            // through the constructor.
            m_adapter = new BannedRestrictedExpandableListAdapter(this,
                    CardSetInformationManager.getInstance().getValidationChoices()[pos]);
        }
        m_expandableList.setAdapter(m_adapter);

    }

    /**
     * The list stays on the last chosen format.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
