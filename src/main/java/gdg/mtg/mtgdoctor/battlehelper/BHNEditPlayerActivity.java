/*
 * Edits the current player's name on a dialog-style screen. onCreate fills the text field from the
 * tracker's current player. The OK button saves a non-blank name back, sends a list refresh event
 * so the battle helper list redraws, and closes the screen. A touch outside the window closes it
 * without saving.
 */
package gdg.mtg.mtgdoctor.battlehelper;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.eventhandlers.MTGActivityNotifier;
import mtg.pwc.utils.eventhandlers.MTGEvent;
import mtg.pwc.utils.eventhandlers.MTGReceiverActivity;
import mtg.pwc.utils.eventhandlers.events.BattleHelperListRefreshEvent;

public class BHNEditPlayerActivity extends MTGReceiverActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battle_helper_neo_player_edit);

        View v = findViewById(R.id.bhn_ok_button);
        v.setOnClickListener(this);

        TextView tv = findViewById(R.id.bhn_name_editText);

        PlayerGameInfoTracker tracker = PlayerGameInfoTracker.getInstance();
        // With no tracker or no current player, the field keeps its layout default.
        if (tracker != null)
        {
            PlayerGameInfo info = tracker.getCurrentPlayerInfo();
            if (info != null)
            {
                tv.setText(info.getPlayerName());
            }
        }
    }


    /**
     * No events need handling on this screen.
     */
    @Override
    public void handleEvent(MTGEvent e) {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bhn_ok_button)
        {
            TextView tv = findViewById(R.id.bhn_name_editText);
            String playerNameStr = tv.getText().toString();
            // Blank or whitespace-only input is rejected, but an accepted name is saved exactly as
            // typed, including leading or trailing spaces.
            if (playerNameStr.trim().length() > 0)
            {
                PlayerGameInfoTracker tracker = PlayerGameInfoTracker.getInstance();
                if (tracker != null)
                {
                    PlayerGameInfo info = tracker.getCurrentPlayerInfo();
                    if (info != null)
                    {
                        info.setPlayerName(tv.getText().toString());
                        // The refresh event is sent before finish, so registered receivers such as
                        // the battle helper screen rebuild their list with the new name.
                        MTGActivityNotifier.getInstance().notifyEvent(new BattleHelperListRefreshEvent());
                        finish();
                    }
                }
            } else {
                MTGToastManager.getInstance().displayTextToast("Player name must not be empty!", this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE covers touches reported outside the window. The hit-rect test below also
        // closes the screen for touch coordinates outside the decor view's bounds.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
            finish();
        }

        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            // Tapped outside so we finish the activity
            finish();
        }

        return super.onTouchEvent(event);
    }
}
