package gdg.mtg.mtgdoctor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void manifestStartsTheLauncher() throws Exception {
        assertEquals(LauncherActivity.class, Start.launcherClass());
    }
}
