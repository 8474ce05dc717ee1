/*
 * Drives a round trip between the phone screen and the watch screen inside one Robolectric
 * process. A player is encoded to JSON by JsonPlayerEncoder, wrapped in a MessageEvent and handed
 * straight to a listener service's onMessageReceived. SET_PLAYER goes to WearDataLayerService,
 * from which the watch activity's intent is expected; UPDATE_PLAYER goes to
 * WearableCommunicationService, after which the phone is expected to show the change. The main
 * looper is drained after each delivery before the tv_counter texts are compared.
 */
package gdg.mtg.mtgdoctor.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.BattleHelperActivity;
import gdg.mtg.mtgdoctor.battlehelper.nexus.BattleHelperNexusActivity;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerHolder;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerManagerBasic;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.JsonPlayerEncoder;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.PlayerManagerFactory;
import gdg.mtg.mtgdoctor.services.WearDataLayerService;
import gdg.mtg.mtgdoctor.wear.services.WearableCommunicationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The player shown on the phone goes to the watch screen, and a change made on the watch comes
 * back to the phone. The messages are handed to the listener services the way Play services
 * delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class WearLinkTest {

    @Test
    public void playerGoesToTheWatchAndItsUpdateComesBack() {
        // A fresh PlayerManagerBasic as default gives the phone a known set of players; its first
        // active player is the one sent.
        PlayerManagerFactory.getInstance().setDefault(new PlayerManagerBasic());
        ActivityController<BattleHelperNexusActivity> phone =
                Robolectric.buildActivity(BattleHelperNexusActivity.class).setup();
        IMtgBattleHelperPlayer phonePlayer = PlayerManagerFactory.getInstance().getDefault().getActivePlayers().get(0);

        // The service is set up directly and fed the message; the activity it starts is read from
        // the application's record of started activities.
        Robolectric.setupService(WearDataLayerService.class)
                .onMessageReceived(message(BattleHelperNexusActivity.SET_PLAYER, phonePlayer));
        Intent watchIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<BattleHelperActivity> watch =
                Robolectric.buildActivity(BattleHelperActivity.class, watchIntent).setup();
        // Draining the main looper runs the posted work that fills the watch screen before its
        // counter is read; it starts at 20.
        idle();
        assertEquals("20", counter(watch.get()));

        // holder_plus on the watch raises the counter by one, to 21.
        watch.get().findViewById(R.id.holder_plus).performClick();
        assertEquals("21", counter(watch.get()));

        // The watch's active player, now at 21, is taken from PlayerHolder and sent back.
        Robolectric.setupService(WearableCommunicationService.class).onMessageReceived(
                message(WearDataLayerService.UPDATE_PLAYER, PlayerHolder.getInstance().getActvePlayer()));
        idle();
        // Both the phone's player model and the counter in its main player fragment must show 21.
        assertEquals(21, phonePlayer.getActiveTracker().getCount());
        assertEquals("21", counter(phone.get().findViewById(R.id.frag_player_main)));

        watch.pause().stop().destroy();
        phone.pause().stop().destroy();
    }

    private static MessageEvent message(final String path, IMtgBattleHelperPlayer player) {
        // The player is encoded when the event is made, so later changes to it do not reach these
        // bytes; getBytes uses the platform's default charset.
        final byte[] data = JsonPlayerEncoder.getInstance().encode(player).toString().getBytes();
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                return "node";
            }
        };
    }

    private static String counter(Activity activity) {
        return counter(activity.getWindow().getDecorView());
    }

    /**
     * Finds tv_counter under the given root; the phone check passes its player fragment view so
     * the phone's own counter is read.
     */
    private static String counter(android.view.View root) {
        return ((TextView) root.findViewById(R.id.tv_counter)).getText().toString();
    }

    /**
     * Runs the tasks queued on the main looper that are due now, so posted UI updates are applied
     * before an assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
