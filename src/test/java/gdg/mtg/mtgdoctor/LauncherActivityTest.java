/*
 * Checks that the manifest's launcher entry resolves to LauncherActivity and that each of its five
 * buttons starts its own screen, all clicked on the same launcher instance.
 */
package gdg.mtg.mtgdoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gdg.mtg.mtgdoctor.battlehelper.nexus.BattleHelperNexusActivity;
import gdg.mtg.mtgdoctor.booster.BoosterExtraActivity;
import gdg.mtg.mtgdoctor.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void manifestStartsTheLauncherAndEachButtonOpensItsScreen() throws Exception {
        assertEquals(LauncherActivity.class, Start.launcherClass());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertOpens(launcher, R.id.launcher_decks, DecksActivity.class);
        assertOpens(launcher, R.id.launcher_settings, SettingsActivity.class);
        assertOpens(launcher, R.id.launcher_quick_search, CardQuickSearch.class);
        assertOpens(launcher, R.id.launcher_extras, BoosterExtraActivity.class);
        assertOpens(launcher, R.id.launcher_battle_helper, BattleHelperNexusActivity.class);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click is compared only with
     * its own start; a button that starts nothing yields null and fails with a
     * NullPointerException.
     */
    private static void assertOpens(Activity launcher, int button, Class<?> target) {
        launcher.findViewById(button).performClick();
        assertEquals(target.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
