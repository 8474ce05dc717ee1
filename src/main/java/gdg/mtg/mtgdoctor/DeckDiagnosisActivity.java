/*
 * Shows a dialog-style menu of deck analyses. Every button it wires up starts its own activity:
 * charts, the draw simulator, the appraisal view and the legality check. When the loaded layout
 * contains a land view, the window is widened to the wide dialog dimension. onClick maps each
 * button id to one target class through an if/else chain, and an id with no branch does nothing. A
 * touch outside the window closes the dialog.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import gdg.mtg.mtgdoctor.aprise.ApriseDeckViewActivity;
import gdg.mtg.mtgdoctor.legality.DeckLegalityCheckActivity;

import mtg.pwc.utils.graphs.CardOddsLineChartBuilder;
import mtg.pwc.utils.graphs.CardTypesOddsLineChartBuilder;
import mtg.pwc.utils.graphs.DeckCardPieChartBuilder;
import mtg.pwc.utils.graphs.DeckHistoryPieChartBuilder;
import mtg.pwc.utils.graphs.DeckPieChartBuilder;
import mtg.pwc.utils.graphs.DeckRarityPieChartBuilder;
import mtg.pwc.utils.graphs.GamesSimulatorPieChartBuilder;
import mtg.pwc.utils.graphs.LandCardDistributionPieChartBuilder;
import mtg.pwc.utils.graphs.ManaCurveStackedBarChartBuilder;
import mtg.pwc.utils.graphs.ManaPieChartBuilder;
import mtg.pwc.utils.graphs.PowerCurveBarChartBuilder;
import mtg.pwc.utils.graphs.PowerPieChartBuilder;
import mtg.pwc.utils.graphs.SuggestedLandsPieChartBuilder;
import mtg.pwc.utils.graphs.ToughnessCurveBarChartBuilder;
import mtg.pwc.utils.graphs.ToughnessPieChartBuilder;

/**
 * This class will handle the viewing of various 
 * stats for the user's deck including, mana curve,
 * mana distribution, power curve, toughness curve, and
 * basic land distribution
 * @see LandCardDistributionPieChartBuilder
 * @see ToughnessCurveBarChartBuilder
 * @see PowerCurveBarChartBuilder
 * @see ToughnessPieChartBuilder
 * @see PowerPieChartBuilder
 * @see ManaCurveStackedBarChartBuilder
 * @see ManaPieChartBuilder
 *
 *
 * This will be a dialog, closed when touched outside of its bounds.
 *
 */
public class DeckDiagnosisActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.deck_diagnose);
		// if land view is present make the dialog wide
		View landView = findViewById(R.id.land_view);
		// findViewById returns null when the layout has no land view, and the window then keeps
		// its default size.
		if(landView != null){
			// The window attributes are read, changed and set again, because changing the width
			// alone does not resize the window.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width_wide);
			// The height wraps the content, so only the width is fixed.
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(params);
		}
		
		View manaDisBtn = findViewById(R.id.dgt_mana_distribution_button);
		manaDisBtn.setOnClickListener(this);
		
		View manaCurBtn = findViewById(R.id.dgt_mana_curve_button);
		manaCurBtn.setOnClickListener(this);
		
		View deckDist = findViewById(R.id.dgt_deck_distribution_button);
		deckDist.setOnClickListener(this);
		
		View basicLandDist = findViewById(R.id.dgt_deck_basic_land_button);
		basicLandDist.setOnClickListener(this);
		
		View powerDisBtn = findViewById(R.id.dgt_power_distribution_button);
		powerDisBtn.setOnClickListener(this);
		
		View powerCurBtn = findViewById(R.id.dgt_power_curve_button);
		powerCurBtn.setOnClickListener(this);
		
		View toughDisBtn = findViewById(R.id.dgt_toughness_distribution_button);
		toughDisBtn.setOnClickListener(this);
		
		View toughCurBtn = findViewById(R.id.dgt_toughness_curve_button);
		toughCurBtn.setOnClickListener(this);
		
		View deckDrawBtn = findViewById(R.id.draw_simul_button);
		deckDrawBtn.setOnClickListener(this);
		
		View suggestedLandsBtm = findViewById(R.id.suggested_lands_dist_btn);
		suggestedLandsBtm.setOnClickListener(this);
		
		View apriseBtm = findViewById(R.id.diagnose_deck_apraise_button);
		apriseBtm.setOnClickListener(this);
		
		View deckDistBtn = findViewById(R.id.dgt_deck_card_distribution_button);
		deckDistBtn.setOnClickListener(this);
		
		View cardOdssBtn = findViewById(R.id.dgt_odds_card_button);
		cardOdssBtn.setOnClickListener(this);
		
		View cardTypeOdssBtn = findViewById(R.id.dgt_odds_card_type_button);
		cardTypeOdssBtn.setOnClickListener(this);
		
		View cardRarityBtn = findViewById(R.id.dgt_card_rarity_button);
		cardRarityBtn.setOnClickListener(this);
		// This button and the three after it are made visible in code, so they show even if the
		// layout hides them.
		cardRarityBtn.setVisibility(View.VISIBLE);
		
		
		View deckLegalityBtn = findViewById(R.id.dgt_deck_legality_btn);
		deckLegalityBtn.setOnClickListener(this);
		deckLegalityBtn.setVisibility(View.VISIBLE);
		
		// button for the game history chart
		View deckGameHistoryButton = findViewById(R.id.deck_game_history_button);
		deckGameHistoryButton.setOnClickListener(this);
		deckGameHistoryButton.setVisibility(View.VISIBLE);
		
		View deckGameSimulator = findViewById(R.id.dgt_game_simulator_button);
		deckGameSimulator.setOnClickListener(this);
		deckGameSimulator.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) 
	{
		// Each of the eighteen buttons registered in onCreate has exactly one branch here. Ids are
		// compared one after another, and the first match wins.
		if( v.getId() == R.id.dgt_mana_distribution_button )
		{
			// The builder classes are started as activities with explicit intents, so each chart
			// opens as its own screen on top of this dialog.
			Intent intent = new Intent(this, ManaPieChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_odds_card_button )
		{
			Intent intent = new Intent(this, CardOddsLineChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_odds_card_type_button )
		{
			Intent intent = new Intent(this, CardTypesOddsLineChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_mana_curve_button )
		{
			Intent intent = new Intent(this, ManaCurveStackedBarChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_deck_distribution_button )
		{
			Intent intent = new Intent(this, DeckPieChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_deck_basic_land_button )
		{
			Intent intent = new Intent(this, LandCardDistributionPieChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_power_distribution_button )
		{
			Intent intent = new Intent(this, PowerPieChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_power_curve_button )
		{
			Intent intent = new Intent(this, PowerCurveBarChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_toughness_distribution_button )
		{
			Intent intent = new Intent(this, ToughnessPieChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_toughness_curve_button )
		{
			Intent intent = new Intent(this, ToughnessCurveBarChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.draw_simul_button )
		{
			// The draw simulator lives in this package, unlike the chart builders imported from
			// the graphs package.
			Intent intent = new Intent(this, DeckDrawSimulator.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.suggested_lands_dist_btn )
		{
			Intent intent = new Intent(this, SuggestedLandsPieChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_deck_card_distribution_button )
		{
			Intent intent = new Intent(this, DeckCardPieChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.diagnose_deck_apraise_button )
		{
			// The appraisal and legality screens come from the aprise and legality subpackages.
			Intent intent = new Intent(this, ApriseDeckViewActivity.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_card_rarity_button )
		{
			Intent intent = new Intent(this, DeckRarityPieChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_deck_legality_btn )
		{
			// This dialog stays open under the started screen, so pressing back returns to the
			// menu.
			Intent intent = new Intent(this, DeckLegalityCheckActivity.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.deck_game_history_button )
		{
			Intent intent = new Intent(this, DeckHistoryPieChartBuilder.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dgt_game_simulator_button )
		{
			Intent intent = new Intent(this, GamesSimulatorPieChartBuilder.class);
			startActivity(intent);
		}

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// ACTION_OUTSIDE arrives only for touches outside the window when the window is set to
		// report them.
		if ( event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			finish();
		}

		// The second test covers touches whose coordinates lie outside the decor view's hit
		// rectangle even without ACTION_OUTSIDE. Either test finishes the activity, and the event
		// is still passed on.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
			finish();
		}
		return super.onTouchEvent(event);
    }	
}
