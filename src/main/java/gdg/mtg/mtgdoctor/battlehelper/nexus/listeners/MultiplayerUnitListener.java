package gdg.mtg.mtgdoctor.battlehelper.nexus.listeners;

import android.view.View;

import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventDispatcher;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerSelected;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;

/**
 * Basic listener for updating the selected player.
 *
 */

// Declare classes and interfaces - Declare that MultiplayerUnitListener implements OnClickListener
public class MultiplayerUnitListener implements View.OnClickListener {

    // Initialized variables
    private IMtgBattleHelperPlayer mPlayer;

    // Constructors
    public MultiplayerUnitListener(IMtgBattleHelperPlayer player) {

        // BEGIN: Implement multiplayer unit listener constructor

        mPlayer = player;

        // END: Implement multiplayer unit listener constructor

    }

    // Method Overrides - Implement the mandatory OnClickListener method
    @Override
    public void onClick(View v) {

        // BEGIN: Implement onClick method for the multiplayer listener - Call the dispatcher's notify with the selected player event nested inside

        EventDispatcher.getInstance().notifyObservers(new EventPlayerSelected(mPlayer));

        // END: Implement onClick method for the multiplayer listener - Call the dispatcher's notify with the selected player event nested inside

    }

}
