/*
 * Shows one card's image and lets the user choose to put it on the top or the bottom of the deck,
 * handing that choice back as an activity result. openScryActivity puts the card in a static field
 * and starts this activity for a result. onCreate reads that field, loads the image into the card
 * fragment and wires the two buttons. A button click returns RESULT_OK with a position code.
 * onPause clears the static card once the activity is finishing, so each open needs a fresh
 * openScryActivity call.
 */
package gdg.mtg.mtgdoctor.drawsim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.fragments.CardImageFragment;

public class ActivityScry extends FragmentActivity implements View.OnClickListener
{
    /**
     * Key of the int extra in the result intent, holding RESULT_TOP_DECK or RESULT_BOTTOM_DECK.
     */
    public static final String EXTRA_DECK_POSITION_RESULT =
            "EXTRA_DECK_POITION";
    public static int RESULT_TOP_DECK = 100;
    public static int RESULT_BOTTOM_DECK = 101;
    public static final String EXTRA_CARD_SCRIED = "EXTRA_CARD";

    private View btnTopOfDeck;
    private View btnBottomOfDeck;

    /**
     * Handed over from openScryActivity to onCreate through this static field rather than through
     * the intent. It is cleared in onPause when finishing.
     */
    private static MTGCard mCardToScry;
    private CardImageFragment mImageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scry);
        // Reached when the activity starts without openScryActivity or after the card was cleared.
        // The caller then gets RESULT_CANCELED, and no views are wired.
        if (mCardToScry == null)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else
        {
            // get Fragment references
            mImageFragment =
                    (CardImageFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_card_image);

            mImageFragment.threadedFetchImage(mCardToScry);

            btnTopOfDeck = findViewById(R.id.btn_scry_deck_top);
            btnTopOfDeck.setOnClickListener(this);

            btnBottomOfDeck = findViewById(R.id.btn_scry_deck_bottom);
            btnBottomOfDeck.setOnClickListener(this);
        }
    }

    public static void openScryActivity(MTGCard card,
            Activity caller, int requestCode)
    {
        Intent i = new Intent(caller,
                ActivityScry.class);
        // Must be set before startActivityForResult so that onCreate finds the card.
        mCardToScry = card;
        caller.startActivityForResult(i, requestCode);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_scry_deck_top)
        {
            Intent scryIntent = new Intent();
            scryIntent.putExtra(EXTRA_DECK_POSITION_RESULT, RESULT_TOP_DECK);
            // The card extra is an empty string, so the position code is the only data the caller
            // gets back.
            scryIntent.putExtra(EXTRA_CARD_SCRIED, "");
            this.setResult(RESULT_OK, scryIntent);
            finish();
        }
        else if (v.getId() == R.id.btn_scry_deck_bottom)
        {
            Intent scryIntent = new Intent();
            scryIntent.putExtra(EXTRA_DECK_POSITION_RESULT,
                    RESULT_BOTTOM_DECK);
            scryIntent.putExtra(EXTRA_CARD_SCRIED, "");
            this.setResult(RESULT_OK, scryIntent);
            finish();
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // The card is cleared only when finishing, so a pause that does not end the activity keeps
        // it for onCreate.
        if (this.isFinishing())
        {
            mCardToScry = null;
        }
    }

}
