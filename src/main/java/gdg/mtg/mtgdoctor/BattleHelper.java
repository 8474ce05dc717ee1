/*
 * Keeps life totals for the player and the enemy. Each button's view id maps to a signed change of
 * 1 or 5, which is added to the number shown in that side's counter. The totals live only as text
 * in the two TextViews: every click parses that text, adds the change and writes it back. Reset
 * puts both counters at 20. The coin and die buttons open their own activities on top of this one.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class BattleHelper  extends Activity implements View.OnClickListener
{



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battle_helper);

        View lifeBtn = findViewById(R.id.player_plus_1);
        lifeBtn.setOnClickListener(this);

        lifeBtn = findViewById(R.id.player_plus_5);
        lifeBtn.setOnClickListener(this);


        lifeBtn = findViewById(R.id.player_ninus_1);
        lifeBtn.setOnClickListener(this);

        lifeBtn = findViewById(R.id.player_ninus_5);
        lifeBtn.setOnClickListener(this);

        lifeBtn = findViewById(R.id.enemy_life_plus_1);
        lifeBtn.setOnClickListener(this);

        lifeBtn = findViewById(R.id.enemy_life_plus_5);
        lifeBtn.setOnClickListener(this);

        lifeBtn = findViewById(R.id.enemy_life_minus_1);
        lifeBtn.setOnClickListener(this);

        lifeBtn = findViewById(R.id.enemy_life_minus_5);
        lifeBtn.setOnClickListener(this);

        View btn = findViewById(R.id.battle_reset);
        btn.setOnClickListener(this);

        btn = findViewById(R.id.battle_coin);
        btn.setOnClickListener(this);

        btn = findViewById(R.id.battle_die);
        btn.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {

        // Dispatch is by view id; "ninus" ids are the player's minus buttons.
        if (v.getId() == R.id.player_plus_1) {

            updatePlayerLife(1);
        }
        else if (v.getId() == R.id.player_plus_5) {

            updatePlayerLife(5);
        }
        else if (v.getId() == R.id.player_ninus_1) {

            updatePlayerLife(-1);
        }
        else if (v.getId() == R.id.player_ninus_5) {

            updatePlayerLife(-5);
        }
        else if (v.getId() == R.id.enemy_life_plus_1) {

            updateEnemyLife(1);
        }
        else if (v.getId() == R.id.enemy_life_plus_5) {

            updateEnemyLife(5);
        }
        else if (v.getId() == R.id.enemy_life_minus_1) {

            updateEnemyLife(-1);
        }
        else if (v.getId() == R.id.enemy_life_minus_5) {

            updateEnemyLife(-5);
        }
        else if (v.getId() == R.id.battle_reset) {
            resetCounters();

        }
        else if (v.getId() == R.id.battle_coin) {

            // Started on top of this screen, so the counter text is still here on return while
            // this activity is alive.
            Intent i = new Intent(this, FlipCoinActivity.class);
            startActivity(i);

        }
        else if (v.getId() == R.id.battle_die) {
            Intent i = new Intent(this, DieRollActivity.class);
            startActivity(i);
        }

    }



    private void updatePlayerLife(int change){
        // The counter's text is its only store of the value; text that is not an integer makes
        // parseInt throw NumberFormatException.
        TextView playerLifeCounter = (TextView) findViewById(R.id.player_life_counter);
        int amount = Integer.parseInt(playerLifeCounter.getText().toString());
        // No bounds are applied, so "3" with -5 becomes "-2".
        amount += change;
        playerLifeCounter.setText(""+amount);

    }

    private void updateEnemyLife(int change){
        // Same parse, add and write steps as updatePlayerLife, applied to the enemy counter.
        TextView playerLifeCounter = (TextView) findViewById(R.id.enemy_life_counter);
        int amount = Integer.parseInt(playerLifeCounter.getText().toString());
        amount += change;
        playerLifeCounter.setText(""+amount);

    }

    public void resetCounters(){
        // Fixed starting total written to both counters; no other state is touched.
        int amount = 20;
        TextView playerLifeCounter = (TextView) findViewById(R.id.player_life_counter);
        playerLifeCounter.setText(""+amount);
        TextView enemyLifeCounter = (TextView) findViewById(R.id.enemy_life_counter);
        enemyLifeCounter.setText(""+amount);

    }
}
