/*
 * Confirmation dialog for resetting the collection: it shows the reset layout and, when the
 * confirm button is pressed, finishes with RESULT_OK so the calling activity can go ahead with the
 * reset.
 */
package gdg.mtg.mtgdoctor.collections.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGDeck;

/**
 * Activity Dialog confirms the reset of the collection
 *
 */
public class ResetCollectionConfirmActivity extends Activity implements View.OnClickListener
{
    public final static int RESET_COLLECTION_REQUEST = 120;

    private MTGDeck activeDeck;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.collection_reset_confirm);
		
		View deleteBtn = findViewById(R.id.coll_confirm_reset_button);
		deleteBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.coll_confirm_reset_button)
		{
            // Only the confirm button sets RESULT_OK; closing the dialog any other way, such as
            // with Back, leaves Android's default RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
		}
	}

}
