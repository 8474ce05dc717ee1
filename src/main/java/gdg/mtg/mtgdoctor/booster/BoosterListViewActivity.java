/*
 * Generates booster packs for a chosen set and lists them; tapping a row marks the pack opened and
 * shows it, a long press removes it, and clear empties the list. The pack list, loading flag,
 * scroll position and current instance are static, so a recreated screen shows the same packs and
 * loading state. Adding validates the count and set, then loadBoosters disables the controls,
 * builds packs on a background thread from the local database with the main database as fallback,
 * and posts back to append them and re-enable whichever instance is on screen.
 */
package gdg.mtg.mtgdoctor.booster;

import android.app.Activity;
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
import java.util.List;

import mtg.pwc.utils.MTGBoosterPack;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.ViewFuncHelper;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class BoosterListViewActivity extends Activity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private ListView m_boosterListView;
    /**
     * Static so it outlives each instance; it is changed only on the main thread, with the
     * worker's results appended through the handler.
     */
    private static List<MTGBoosterPack> m_boosterList;
    private BoosterListAdapter m_listAdapter;
    private Spinner boosterSetSpinner;
    private View progressView;
    private View addButton;
    private View clearButton;
    private Handler m_uiHandler;
    private EditText m_SetAmountTextEdit;
    private int m_SetSelectedIndex = 0;
    /**
     * True from loadBoosters until the posted result runs; onCreate reads it so a screen created
     * mid-load starts with its controls disabled.
     */
    private static boolean m_bLoading = false;
    // The instance now on screen, so a finished load refreshes its views.
    private static BoosterListViewActivity m_activeInstance;

    private static int m_lastScrollPosition = 0;
    private static int m_scrollY = 0;

    public static final int MAX_BOOSTER_PACKS_ALLOWED = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so posts from the worker thread run on the main
        // thread.
        m_uiHandler = new Handler();
        m_activeInstance = this;

        setContentView(R.layout.booster_list_viewer);

        addButton = findViewById(R.id.booster_add_button);
        addButton.setOnClickListener(this);
        clearButton = findViewById(R.id.booster_clear_button);
        clearButton.setOnClickListener(this);

        boosterSetSpinner = (Spinner) findViewById(R.id.booster_set_spinner);
        boosterSetSpinner.setOnItemSelectedListener(this);
        String[] boosterSet = MTGBoosterPackBuilder.getInstance().getSets();
        ArrayAdapter<String> boosterSetChoiceAdapter =
                new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, boosterSet);
        boosterSetChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        boosterSetSpinner.setAdapter(boosterSetChoiceAdapter);

        m_boosterListView = (ListView) findViewById(R.id.booster_list_results);
        m_boosterListView.setOnItemClickListener(this);
        m_boosterListView.setOnItemLongClickListener(this);

        if(m_boosterList == null) {
            m_boosterList = new ArrayList<MTGBoosterPack>();
        }

        // The adapter gets an array snapshot of the list, so each change to the list is followed
        // by building a new adapter.
        m_listAdapter = new BoosterListAdapter(this, m_boosterList.toArray(new MTGBoosterPack[0]));
        m_boosterListView.setAdapter(m_listAdapter);
        m_boosterListView.setVisibility(View.VISIBLE);

        progressView = findViewById(R.id.progress_layout);
        m_SetSelectedIndex = 0;
        m_SetAmountTextEdit = (EditText) findViewById(R.id.booster_add_counter);
        m_SetAmountTextEdit.setText("1");
        ViewFuncHelper.getInstance().moveCursorToEnd(m_SetAmountTextEdit);
        if(m_bLoading) {
            progressView.setVisibility(View.VISIBLE);
            boosterSetSpinner.setEnabled(false);
            clearButton.setEnabled(false);
            addButton.setEnabled(false);
            m_boosterListView.setEnabled(false);
        }
        moveView();
    }

    private void moveView() {
        // Scrolls so the row that was first visible when the screen paused is back at the top.
        m_boosterListView.setSelection(m_lastScrollPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveScrollPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a destroyed older screen cannot drop a newer
        // one.
        if(m_activeInstance == this) {
            m_activeInstance = null;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Row positions match the list because the adapter was built from the whole list in order.
        m_boosterList.remove(position);
        m_listAdapter = new BoosterListAdapter(this, m_boosterList.toArray(new MTGBoosterPack[0]));
        m_boosterListView.setAdapter(m_listAdapter);
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // toArray copies references, so the flag is set on the same pack held in the shared list
        // and survives rebuilt adapters; invalidateViews redraws the label.
        m_listAdapter.getBoosters()[position].setBoosterOpen(true);
        m_boosterListView.invalidateViews();
        BoosterPackViewerActivity.openBoosterToShow(m_listAdapter.getBoosters()[position], this);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume so list changes made while the screen was paused show up.
        m_listAdapter = new BoosterListAdapter(this, m_boosterList.toArray(new MTGBoosterPack[0]));
        m_boosterListView.setAdapter(m_listAdapter);
        m_boosterListView.invalidateViews();

        moveView();
    }

    private void saveScrollPosition() {
        m_lastScrollPosition = m_boosterListView.getFirstVisiblePosition();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.booster_clear_button) {
            m_boosterList.clear();
            m_listAdapter = new BoosterListAdapter(this, m_boosterList.toArray(new MTGBoosterPack[0]));
            m_boosterListView.setAdapter(m_listAdapter);
        } else if(v.getId() == R.id.booster_add_button) {
            System.out.println("Lenght: "+m_SetAmountTextEdit.getText().length());
            boolean allowAMount = true;
            // Both checks run, so a bad count and a missing set can show two toasts in one tap;
            // e.g. "3" passes, while "7" or "abc" fail isAllowedAmount.
            if(m_SetAmountTextEdit.getText().length() <= 0) {
                MTGToastManager.getInstance().displayTextToast("Enter a number of packs to generate.", this);
                allowAMount = false;
            } else if(!isAllowedAmount(m_SetAmountTextEdit.getText().toString())) {
                MTGToastManager.getInstance().displayTextToast(
                        "Enter at most " + MAX_BOOSTER_PACKS_ALLOWED + " packs.", this);
                allowAMount = false;
            }
            boolean allowedSet = true;
            // Spinner position 0 counts as no set chosen, so the first entry of getSets cannot be
            // generated.
            if(m_SetSelectedIndex <= 0) {
                MTGToastManager.getInstance().displayTextToast("Enter a set.", this);
                allowedSet = false;
            }
            if(allowAMount && allowedSet) {
                loadBoosters();
            }
        }
    }

    private static boolean isAllowedAmount(String text) {
        try {
            // "6" gives 6 > 5, so false; text that is not an integer throws NumberFormatException
            // and gives false.
            return Integer.parseInt(text) <= MAX_BOOSTER_PACKS_ALLOWED;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    private void loadBoosters() {
        m_bLoading = true;
        // This parse cannot fail here, because onClick calls this only after isAllowedAmount
        // parsed the same text.
        final int boosterAmount = Integer.parseInt(m_SetAmountTextEdit.getText().toString());
        // Disabling the controls goes through the handler like the re-enabling at the end.
        m_uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.VISIBLE);
                boosterSetSpinner.setEnabled(false);
                clearButton.setEnabled(false);
                addButton.setEnabled(false);
                m_boosterListView.setEnabled(false);
            }
        });
        // Database reads run on a new thread to keep them off the main thread; the helpers are
        // given this activity as their context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MTGDatabaseHelper helper = new MTGDatabaseHelper(BoosterListViewActivity.this);
                MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(BoosterListViewActivity.this);
                // The local database is opened before the query and closed before the fallback,
                // which uses the main database helper instead.
                localHelper.tryDBOpen();
                final List<MTGBoosterPack> newBoosters = new ArrayList<MTGBoosterPack>();
                // Generated packs are collected apart and appended to the shared list on the UI
                // thread, so packs from earlier runs stay in it.
                MTGBoosterPackBuilder.
                        getInstance()
                        .getBoostersFromSet(localHelper, newBoosters, m_SetSelectedIndex, boosterAmount);
                localHelper.close();
                // Fall back to the main database when the local one yields no boosters
                if(newBoosters.size() <= 0) {
                    System.out.println("Boosters not found on the database");
                    MTGBoosterPackBuilder.
                            getInstance()
                            .getBoostersFromSet(helper, newBoosters, m_SetSelectedIndex, boosterAmount);
                }
                // Results go back through the handler because the shared list and the views are
                // touched only on the main thread.
                m_uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Packs are appended and the flag cleared even when no screen is active,
                        // so the next onCreate shows them with controls enabled.
                        m_boosterList.addAll(newBoosters);
                        m_bLoading = false;
                        // Updates whichever instance is on screen now, which may not be the one
                        // that started the load.
                        BoosterListViewActivity activity = m_activeInstance;
                        if(activity == null) {
                            return;
                        }
                        activity.m_listAdapter =
                                new BoosterListAdapter(activity,
                                        m_boosterList.toArray(new MTGBoosterPack[0]));
                        activity.m_boosterListView.setAdapter(activity.m_listAdapter);
                        activity.m_boosterListView.setEnabled(true);
                        activity.progressView.setVisibility(View.GONE);
                        activity.addButton.setEnabled(true);
                        activity.clearButton.setEnabled(true);
                        activity.boosterSetSpinner.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId() == R.id.booster_set_spinner) {
            // Only this spinner sets the chosen set index.
            m_SetSelectedIndex = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
