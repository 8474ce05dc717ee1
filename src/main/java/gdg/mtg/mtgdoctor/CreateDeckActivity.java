/*
 * Shows a form for a new deck's name and description, and stores the deck through the database
 * helper when the create button is pressed. A blank name only shows a toast. A negative insert
 * result means the name is already taken, and the form stays open. On success, the static counter
 * in DecksActivity and the deck manager's count each go up by one before the activity finishes. A
 * touch outside the window also finishes it.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;

public class CreateDeckActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.create_deck);
		
		View v = findViewById(R.id.createDeck_button);
		v.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) 
	{
		if( v.getId() == R.id.createDeck_button )
		{
			EditText deckNameEdit = (EditText)findViewById(R.id.deckName_editText);
			EditText deckDescEdit = (EditText)findViewById(R.id.deckDec_editText);
			
			//if there is no name dont enter the deck
			if( deckNameEdit.getText().toString().trim().length() <= 0 )
			{
				// The name is trimmed before this check, so a name of only spaces counts as empty
				// and nothing is stored.
				MTGToastManager.getInstance().displayTextToast("Enter a name for your deck.", this);
			}
			else
			{
				MTGDeck created = new MTGDeck(deckNameEdit.getText().toString(), deckDescEdit.getText().toString().trim());
				MTGDatabaseHelper db = new MTGDatabaseHelper(this);
				int success = db.insertDeck(created);
						
				//negative result if it already exists
				if( success < 0 )
				{
					MTGToastManager.getInstance().displayTextToast("Deck with name: " + created.getName() + " is already created, please choose a different name.", this);
					// The helper is closed on this branch and on the success branch, so no path
					// leaves it open.
					db.close();
				}
				else
				{
					//update deck counts
					++DecksActivity.m_lastDeckAmount;
					// The count is read, raised by one and written back, so a stored count of 4
					// becomes 5.
					long count = MTGDeckManager.getInstance().getDeckCount() + 1;
					MTGDeckManager.getInstance().setDeckCount(count);
					
					db.close();
					finish();
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if ( event.getAction() == MotionEvent.ACTION_OUTSIDE ) 
		{
			finish();
		}

		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		// A touch whose coordinates fall outside the decor view's hit rectangle also closes the
		// dialog, even when the action is not ACTION_OUTSIDE.
		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) 
		{
			finish();
		}
		return super.onTouchEvent(event);
    }	
}
