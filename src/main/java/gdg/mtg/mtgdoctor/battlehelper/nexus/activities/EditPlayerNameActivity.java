/*
 * Shows a name field prefilled from the launching intent's PLAYER_NAME extra and, when OK is
 * pressed, hands the typed text back to the caller under that same extra with RESULT_OK, or shows
 * a toast and stays open if the name is blank.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGToastManager;

public class EditPlayerNameActivity extends Activity implements View.OnClickListener
{

    /**
     * One key serves both ways: the caller puts the current name in with it and reads the edited
     * name back out with it.
     */
    public static final String EXTRA_PLAYER_NAME = "PLAYER_NAME";
    private TextView mPlayerNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battle_helper_neo_player_edit);

        View btn = findViewById(R.id.bhn_ok_button);
        btn.setOnClickListener(this);
        mPlayerNameTv = (TextView) findViewById(R.id.bhn_name_editText);

        Intent intent = getIntent();
        if (intent != null)
        {
            String currPlayerName = intent.getStringExtra(EXTRA_PLAYER_NAME);
            // If the extra is absent, getStringExtra gives null and the field simply starts empty.
            mPlayerNameTv.setText(currPlayerName);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.bhn_ok_button)
        {
            String playerName = mPlayerNameTv.getText().toString();

            // Trimming only for the test means a name of just spaces is rejected, yet an accepted
            // name such as " Ann " is returned untrimmed.
            if (playerName.trim().length() <= 0)
            {
                // Reject an empty name
                MTGToastManager.getInstance().displayTextToast("Player name must not be empty!", this);
            }
            else
            {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_PLAYER_NAME, playerName);
                // The result must be set before finish() so the caller receives it. Without it the
                // caller gets RESULT_CANCELED.
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }
}
