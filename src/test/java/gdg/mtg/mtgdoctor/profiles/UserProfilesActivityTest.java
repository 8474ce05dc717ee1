/*
 * Walks user profiles through the list screen (create, edit and delete) and checks the detail
 * screen when points can't be fetched. Each form screen is built from the request intent the list
 * started, then filled and submitted. Its result code and intent are handed back to the list by
 * hand. The create button's enabled state marks the end of each list reload, and every step also
 * reads the database directly.
 */
package gdg.mtg.mtgdoctor.profiles;

import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;

import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserProfilesActivityTest {

    /**
     * Set by open and shared by every helper, so open must run first in each test.
     */
    private UserProfilesActivity profiles;
    private ListView list;

    private void open() throws Exception {
        profiles = Robolectric.buildActivity(UserProfilesActivity.class).setup().get();
        list = profiles.findViewById(R.id.profiles_list);
        // The create button stays disabled until the first load finishes.
        waitFor(() -> profiles.findViewById(R.id.profiles_create_button).isEnabled());
    }

    /** Fills the entry form the last request opened, presses its button and hands the result back. */
    private void enter(int button, String name, String dci) throws Exception {
        // Must follow the click or menu item that opened the form; it takes that pending request.
        ShadowActivity.IntentForResult request = shadowOf(profiles).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(UserProfileDataEntryView.class, request.intent).setup().get();
        ((EditText) form.findViewById(R.id.user_profile_entry_name)).setText(name);
        ((EditText) form.findViewById(R.id.user_profile_entry_dci)).setText(dci);
        ((EditText) form.findViewById(R.id.user_profile_entry_city)).setText("Oslo");
        form.findViewById(button).performClick();
        // Disabling the button before the result is handed back makes the wait below end only
        // after the reload the result triggers, not on the button's earlier enabled state.
        profiles.findViewById(R.id.profiles_create_button).setEnabled(false);
        shadowOf(profiles).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> profiles.findViewById(R.id.profiles_create_button).isEnabled());
    }

    private void menu(int itemId, int position) {
        // The RoboMenuItem's getMenuInfo returns adapter context info for the given position, as a
        // long press on that row would, so the list's context-menu handling knows which profile is
        // meant.
        profiles.onMenuItemSelected(0, new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, position, 0);
            }
        });
    }

    private static ArrayList<UserProfile> stored() {
        ArrayList<UserProfile> out = new ArrayList<>();
        MTGDatabaseHelper db = new MTGDatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
        // The helper fills the list it is passed; a fresh helper is opened and closed per read.
        db.loadAllProfiles(out);
        db.close();
        return out;
    }

    private String row(int position, int viewId) {
        // A freshly inflated row from the adapter, read without the list being laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void aProfileIsAddedEditedAndDeleted() throws Exception {
        open();
        profiles.findViewById(R.id.profiles_create_button).performClick();
        // The add form's own button, then the checks read the list row and the stored DCI number.
        enter(R.id.profiles_btn_add_user, "Jace", "1234567");
        assertEquals("Jace", row(0, R.id.profile_name));
        assertEquals("Oslo", row(0, R.id.profile_city));
        assertEquals("1234567", stored().get(0).getDCINumber());

        menu(R.id.user_profile_item_edit, 0);
        // Editing replaces the existing profile: one stored profile with the new number, not a
        // second one.
        enter(R.id.profiles_btn_edit_user, "Jace Beleren", "7654321");
        assertEquals("Jace Beleren", row(0, R.id.profile_name));
        assertEquals(1, stored().size());
        assertEquals("7654321", stored().get(0).getDCINumber());

        menu(R.id.user_profile_item_delete, 0);
        // Deleting reloads the list asynchronously, so the test waits for it to empty before
        // reading the database.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, stored().size());
    }

    @Test
    public void aProfileViewWithoutPointsShowsTheFailureAndARetryButton() throws Exception {
        open();
        profiles.findViewById(R.id.profiles_create_button).performClick();
        enter(R.id.profiles_btn_add_user, "Chandra", "2222222");
        // The item click with a null view starts the profile's detail screen.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(profiles).getNextStartedActivity();

        UserProfileViewActivity view = Robolectric.buildActivity(UserProfileViewActivity.class, started).setup().get();
        View retry = view.findViewById(R.id.profiles_btn_load_points);
        // The points fetch fails in this test, and the retry button turning visible marks that the
        // failure has been handled.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        TextView message = view.findViewById(R.id.message_fragment);
        assertEquals(view.getString(R.string.pw_failed_points_fetch), message.getText().toString());
        assertTrue(message.isShown());
        // The title combines the DCI number and the profile name.
        assertEquals("DCI#: 2222222 - Chandra", view.getTitle().toString());
    }
}
