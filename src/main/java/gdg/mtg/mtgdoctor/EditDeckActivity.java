package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;

/**
 * Changes the name and description of the active deck, which DecksActivity sets just before
 * starting this screen. Without one there is nothing to edit, so the screen closes.
 */
public class EditDeckActivity extends Activity implements View.OnClickListener
{
	private MTGDeck activeDeck;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_deck);

		activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		if(activeDeck == null)
		{
			finish();
			return;
		}

		((EditText)findViewById(R.id.deckName_editText)).setText(activeDeck.getName());
		((EditText)findViewById(R.id.deckDec_editText)).setText(activeDeck.getDescription());
		findViewById(R.id.editDeck_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if( v.getId() == R.id.editDeck_button )
		{
			String newName = ((EditText)findViewById(R.id.deckName_editText)).getText().toString();
			String newDesc = ((EditText)findViewById(R.id.deckDec_editText)).getText().toString().trim();
			String oldName = activeDeck.getName();

			//if there is no name dont change the deck
			if( newName.trim().length() <= 0 )
			{
				MTGToastManager.getInstance().displayTextToast("Enter a name for your deck.", this);
				return;
			}

			MTGDatabaseHelper db = new MTGDatabaseHelper(this);
			// Names compare without case in the database, so only another deck's name is refused.
			if( !newName.equalsIgnoreCase(oldName) && db.isDeckByThisNameInDBAlready(newName) )
			{
				MTGToastManager.getInstance().displayTextToast("Deck with name: " + newName + " is already created, please choose a different name.", this);
				db.close();
			}
			else
			{
				activeDeck.setName(newName);
				activeDeck.setDescription(newDesc);
				db.updateDeckInformation(activeDeck, oldName);
				db.close();
				finish();
			}
		}
	}
}
