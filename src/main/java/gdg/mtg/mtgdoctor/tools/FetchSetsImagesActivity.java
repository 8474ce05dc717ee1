/*
 * The work runs as a chain of tasks: onCreate starts the set load, onSetsLoadFinished starts the
 * image check against the preferences, and onCheckEnd keeps the checked sets and draws the list. A
 * tap or long press starts a download or clear task for the set at that row, and mBusy lets only
 * one run at a time. Their end callbacks reset mBusy and pass the set to storeFlag, which updates
 * the set, the preferences and the list together.
 */
package gdg.mtg.mtgdoctor.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.tools.tasks.TaskCheckSetImages;
import gdg.mtg.mtgdoctor.tools.tasks.TaskClearSetImages;
import gdg.mtg.mtgdoctor.tools.tasks.TaskDownloadSetImages;
import gdg.mtg.mtgdoctor.tools.tasks.TaskLoadSetsFromDb;
import mtg.pwc.utils.MTGSet;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * Lists the sets and whether their card images are stored. A tap downloads and stores the images
 * of a set, a long press clears them. The flags are kept in preferences under the set short name.
 */
public class FetchSetsImagesActivity extends Activity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        TaskLoadSetsFromDb.LoadSetListener, TaskCheckSetImages.CheckListener,
        TaskDownloadSetImages.DownloadSetImageListener, TaskClearSetImages.ClearSetImageListener {

    /**
     * Preferences file name; each key is a set short name, true when that set's images are stored.
     */
    public static final String PREFS_SET_IMAGES = "MTG_SET_IMAGES";

    private ListView mSetsList;
    private TextView mStatusText;
    private SharedPreferences mPrefs;
    /**
     * Row positions index straight into this list, because showSets adds one row per set in list
     * order.
     */
    private List<MTGSet> mSets = new ArrayList<>();
    /**
     * Set on a tap or long press and cleared only in onDownloadEnd and onClearEnd.
     */
    private boolean mBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_fetch_sets_images);

        mStatusText = (TextView) findViewById(R.id.fetch_sets_status_text);
        mSetsList = (ListView) findViewById(R.id.fetch_sets_list);
        mSetsList.setOnItemClickListener(this);
        mSetsList.setOnItemLongClickListener(this);
        mPrefs = getSharedPreferences(PREFS_SET_IMAGES, MODE_PRIVATE);

        new TaskLoadSetsFromDb(new MTGLocalDatabaseHelper(this), this).execute();
    }

    private void showSets() {

        List<String> rows = new ArrayList<>();
        for (MTGSet set : mSets) {

            // Each row reads as the set name, " - ", then the stored or missing string.
            rows.add(set.getName() + " - " + getString(set.hasAllImages()
                    ? R.string.fetch_sets_images_stored : R.string.fetch_sets_images_missing));
        }
        mSetsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void showStatus(final String text) {

        // runOnUiThread runs the update at once on the UI thread and posts it otherwise, so this
        // works from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusText.setText(text);
            }
        });
    }

    private void storeFlag(MTGSet set, boolean complete) {

        set.setImagesComplete(complete);
        // commit writes synchronously, so a later check task reads the new value; the redraw then
        // shows the changed row.
        mPrefs.edit().putBoolean(set.getShortName(), complete).commit();
        showSets();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps while a download or clear runs are ignored.
        if (!mBusy) {

            mBusy = true;
            new TaskDownloadSetImages(new MTGLocalDatabaseHelper(this), new MTGDatabaseHelper(this), this)
                    .execute(mSets.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (!mBusy) {

            mBusy = true;
            new TaskClearSetImages(new MTGLocalDatabaseHelper(this), new MTGDatabaseHelper(this), this)
                    .execute(mSets.get(position));
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onSetsLoadStarted() {

        showStatus(getString(R.string.fetch_sets_loading));
    }

    @Override
    public void onSetsLoadFailed() {

        showStatus(getString(R.string.fetch_sets_failed));
    }

    @Override
    public void onSetsLoadFinished(List<MTGSet> sets) {

        new TaskCheckSetImages(mPrefs, this).execute(sets);
    }

    @Override
    public void onCheckStart() {
    }

    @Override
    public void onCheckEnd(List<MTGSet> outSets) {

        // A null result leaves the current list and status as they were.
        if (outSets != null) {

            mSets = outSets;
            showSets();
            showStatus(getString(R.string.fetch_sets_hint));
        }
    }

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onDownloadStatus(MTGSet set, int progress, int total) {

        // For example, "SetName: 12/250" after 12 of 250 images.
        showStatus(set.getName() + ": " + progress + "/" + total);
    }

    @Override
    public void onDownloadFailed(Exception e) {

        showStatus(getString(R.string.fetch_sets_failed));
    }

    @Override
    public void onDownloadEnd(MTGSet set) {

        mBusy = false;
        // A null set leaves the flag and list unchanged; only mBusy is reset.
        if (set != null) {

            storeFlag(set, true);
            showStatus(getString(R.string.fetch_sets_hint));
        }
    }

    @Override
    public void onClearStart() {
    }

    @Override
    public void onClearStatus(MTGSet set, int progress, int total) {

        showStatus(set.getName() + ": " + progress + "/" + total);
    }

    @Override
    public void onClearFailed(Exception e) {

        showStatus(getString(R.string.fetch_sets_failed));
    }

    @Override
    public void onClearEnd(MTGSet set) {

        mBusy = false;
        if (set != null) {

            // Clearing stores false, so the row then shows the missing string.
            storeFlag(set, false);
            showStatus(getString(R.string.fetch_sets_hint));
        }
    }
}
