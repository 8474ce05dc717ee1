/*
 * Shows a menu of option buttons and routes each tap to another screen, a browser link or an email
 * chooser; in demo builds the booster, SD transfer and collection buttons open DemoMessage
 * instead. A long press on the move-to-SD button exports the local database as a CSV file in the
 * public DCIM folder through TaskDbToCsv, which reports back through the three listener callbacks
 * at the end. The file field links the two halves: onLongClick sets it before the task starts and
 * onCompleted reads it, so onCompleted relies on a long press having happened first. Touches
 * outside the window's bounds close the screen.
 */
package gdg.mtg.mtgdoctor.booster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.DemoMessage;
import gdg.mtg.mtgdoctor.MTGDoctorApplication;
import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.banned.BannedRestrictedCardsActivity;
import gdg.mtg.mtgdoctor.collections.activities.MainCollectionViewActivity;
import gdg.mtg.mtgdoctor.mtgrules.activities.MTGRulesTopicsActivity;
import gdg.mtg.mtgdoctor.profiles.UserProfilesActivity;
import gdg.mtg.mtgdoctor.rss.RSSListViewActivity;
import gdg.mtg.mtgdoctor.sdtransfer.TransferToSDProgress;
import gdg.mtg.mtgdoctor.tools.FetchSetsImagesActivity;
import gdg.mtg.mtgdoctor.tools.sd.TaskDbToCsv;
import gdg.mtg.mtgdoctor.trader.TraderActivity;
import gdg.mtg.mtgdoctor.wishlist.WishlistActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import mtg.pwc.utils.DebugManager;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class BoosterExtraActivity extends Activity
        implements View.OnClickListener, View.OnLongClickListener, TaskDbToCsv.DbToCsvListener {
    /**
     * Export target, null until the first long press on the move-to-SD button; onCompleted hands
     * its path to the media scanner.
     */
    File file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booster_options);
        View landView = this.findViewById(R.id.land_view);
        // Only a layout that contains land_view gets this: the window is stretched to the full
        // screen width while its height follows its content.
        if(landView != null) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.getWindow().setAttributes(params);

        }
        // Every id looked up here is used without a null check, so each must exist in
        // booster_options or onCreate throws a NullPointerException.
        View secretButton = findViewById(R.id.extra_secret_button);
        secretButton.setOnClickListener(this);

        View bugButton = findViewById(R.id.extra_bug_button);
        bugButton.setOnClickListener(this);

        View boosterBtn = findViewById(R.id.extra_booster_button);
        boosterBtn.setOnClickListener(this);
        // Forcing VISIBLE here overrides whatever visibility the layout gives these buttons.
        boosterBtn.setVisibility(View.VISIBLE);

        View mtgNews = findViewById(R.id.extra_rss_button);
        mtgNews.setOnClickListener(this);
        mtgNews.setVisibility(View.VISIBLE);
        
        View mtgTrader = findViewById(R.id.extra_trader_button);
        mtgTrader.setOnClickListener(this);
        mtgTrader.setVisibility(View.VISIBLE);
        
        View mtgWishlist = findViewById(R.id.extra_wishlist_button);
        mtgWishlist.setOnClickListener(this);
        mtgWishlist.setVisibility(View.VISIBLE);
        
        View moveToSD = findViewById(R.id.move_to_sd_button);
        moveToSD.setOnClickListener(this);
        // This button has both listeners: a short tap opens the SD transfer screen and a long
        // press starts the CSV export in onLongClick.
        moveToSD.setOnLongClickListener(this);
        moveToSD.setVisibility(View.VISIBLE);

        View bannedRestricted = findViewById(R.id.banned_restricted_button);
        bannedRestricted.setOnClickListener(this);
        bannedRestricted.setVisibility(View.VISIBLE);

        View blogButton = findViewById(R.id.extra_blog_button);
        blogButton.setOnClickListener(this);

        View collectionButton = findViewById(R.id.extra_collection_button);
        collectionButton.setOnClickListener(this);

        View playerProfiles = findViewById(R.id.extra_profiles_button);
        playerProfiles.setOnClickListener(this);

        View mtgRules = findViewById(R.id.extra_rules_mtg_button);
        mtgRules.setOnClickListener(this);

        View offlineSets = findViewById(R.id.extra_download_images);
        offlineSets.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by id in one if-else chain; an id that matches no branch does
        // nothing.
        if(v.getId() == R.id.extra_booster_button) {
            // Demo builds see DemoMessage instead of the booster screen; the same check gates the
            // SD transfer and collection buttons.
            if(DebugManager.getInstance().isDemoVersion()) {
                Intent i = new Intent(this, DemoMessage.class);
                startActivity(i);
            } else {
                Intent i = new Intent(this, BoosterListViewActivity.class);
                startActivity(i);
            }
        } else if(v.getId() == R.id.extra_secret_button) {
            if(DebugManager.getInstance().isDemoVersion()) {
                // The third argument titles the chooser and the fourth becomes the subject, tagged
                // with the build type and version; the body is left empty.
                sendEmail(this, new String[]{"feedback@developer.example"},
                        "Feature Suggestion",
                        "MTG Doctor Demo v"+getVersionName()+" - Feature Suggestion", "");
            } else {
                sendEmail(this, new String[]{"feedback@developer.example"},
                        "Feature Suggestion",
                        "MTG Doctor v"+getVersionName()+" - Feature Suggestion", "");
            }
        } else if(v.getId() == R.id.extra_bug_button) {
            if(DebugManager.getInstance().isDemoVersion()) {
                sendEmail(this, new String[]{"feedback@developer.example"},
                        "Problem Report",
                        "MTG Doctor Demo v" + getVersionName() + " - Bug Report", "");
            } else {
                sendEmail(this, new String[]{"feedback@developer.example"},
                        "Problem Report",
                        "MTG Doctor v" + getVersionName() + " - Bug Report", "");
            }
        } else if(v.getId() == R.id.extra_rss_button) {
            Intent i = new Intent(this, RSSListViewActivity.class);
            startActivity(i);
        } else if(v.getId() == R.id.extra_trader_button) {
            Intent i = new Intent(this, TraderActivity.class);
            startActivity(i);
        } else if(v.getId() == R.id.extra_wishlist_button) {
            Intent i = new Intent(this, WishlistActivity.class);
            startActivity(i);
        } else if(v.getId() == R.id.move_to_sd_button) {
            if(DebugManager.getInstance().isDemoVersion()) {
                Intent i = new Intent(this, DemoMessage.class);
                startActivity(i);
            } else {
                Intent i = new Intent(this, TransferToSDProgress.class);
                startActivity(i);
            }
        } else if(v.getId() == R.id.banned_restricted_button) {
            Intent i = new Intent(this, BannedRestrictedCardsActivity.class);
            startActivity(i);
        } else if(v.getId() == R.id.extra_blog_button) {
            // ACTION_VIEW hands the link to whatever app handles it; if no app can, startActivity
            // throws ActivityNotFoundException.
            String blogLink = "http://devblog.example";
            Intent blogSite = new Intent(Intent.ACTION_VIEW, Uri.parse(blogLink));
            startActivity(blogSite);
        } else if(v.getId() == R.id.extra_collection_button) {
            if(DebugManager.getInstance().isDemoVersion()) {
                Intent i = new Intent(this, DemoMessage.class);
                startActivity(i);
            } else {
                Intent collectionIntent = new Intent(this, MainCollectionViewActivity.class);
                startActivity(collectionIntent);
            }
        } else if(v.getId() == R.id.extra_profiles_button) {
            Intent i = new Intent(this, UserProfilesActivity.class);
            startActivity(i);
        } else if(v.getId() == R.id.extra_rules_mtg_button) {
            Intent rulesIntent = new Intent(this, MTGRulesTopicsActivity.class);
            startActivity(rulesIntent);
        } else if(v.getId() == R.id.extra_download_images) {
            Intent downloadSetImages = new Intent(this, FetchSetsImagesActivity.class);
            startActivity(downloadSetImages);
        }
    }
    /**
     * Reads the installed package's version name; on any failure it returns the empty string, so a
     * subject then reads "MTG Doctor v - Bug Report".
     */
    private String getVersionName() {
        String versionName = "";

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Ignore.
        }

        return versionName;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Tap anywhere to close dialog.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
            finish();
        // Check if contains
        Rect dialogBounds = new Rect();
        // The decor view's hit rect is the window's outline; e.g. with bounds (0,0)-(600,400) a
        // touch at (650,100) falls outside and finishes the activity.
        getWindow().getDecorView().getHitRect (dialogBounds);
        if(!dialogBounds.contains((int)event.getX(), (int)event.getY()))
        {
            // Touch out side dialog's content view
            finish();
        }
        // The default handling still runs after finish, and its result is returned.
        return super.onTouchEvent(event);
    }

    /**
     * Builds a plain-text ACTION_SEND intent with recipients, subject and body, and wraps it in a
     * chooser titled with title so the user picks the mail app; it needs only a Context, so it is
     * static.
     */
    public static void sendEmail(Context context, String[] recipientList, String title, String subject, String body)
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        context.startActivity(Intent.createChooser(emailIntent, title));
    }

    @Override
    public boolean onLongClick(View view) {
        boolean result = false;
        if(view.getId() == R.id.move_to_sd_button) {
            // The export always goes to DB_CSV.csv in the public DCIM folder, and FileOutputStream
            // truncates an existing file, so each export replaces the last.
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            String fileNane = "DB_CSV.csv";
            file = new File(dir, fileNane);
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(file);
                MTGLocalDatabaseHelper localDatabaseHelper =
                        new MTGLocalDatabaseHelper(this.getApplicationContext());
                // The open stream is handed to the task and not closed here; the task reports
                // through onStarted, updateProgress and onCompleted below.
                TaskDbToCsv task = new TaskDbToCsv(localDatabaseHelper, fos, this);
                task.execute();
            }
            catch (FileNotFoundException e)
            {
                // When the file cannot be opened no task is created, so onCompleted is not called
                // for this press.
                e.printStackTrace();
                Toast.makeText(this, "Could not open the export file.", Toast.LENGTH_LONG).show();
            }
            // Returning true consumes the long press, so the button's regular click does not also
            // fire and open the SD transfer screen.
            result = true;
        }
        return result;
    }

    @Override
    public void onStarted() {
        // The start and progress callbacks only log.
        Log.d("CSV", "Copy Started");
    }

    @Override
    public void updateProgress(int progress, int max) {
        Log.d("CSV", "Copy Progress: " + progress + "/" + max);
    }

    @Override
    public void onCompleted(boolean result) {
        Log.d("CSV", "Copy Completed Successfully: " + result);
        // Asks the media scanner to index the exported file so other apps can find it; it runs
        // whether or not the export succeeded and uses the file from the latest long press.
        MediaScannerConnection.scanFile( MTGDoctorApplication.getInstance().getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }
}
