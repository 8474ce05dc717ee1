/*
 * Confirmation screen that deletes the deck set as active in MTGDeckManager when the confirm
 * button is tapped. After deleting, it lowers DecksActivity's static deck count and the manager's
 * deck count by one each, keeping the manager's count at zero or above, and then finishes. If no
 * active deck is set, the screen finishes at once. DecksActivity reloads its list when it resumes.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;

public class DeleteDeckConfirmActivity extends Activity implements View.OnClickListener
{
	private MTGDeck activeDeck;
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_deck_confirm);
		
		final View b = findViewById(R.id.confirm_deleteDeck_button);
		b.setOnClickListener(this);
		
		// DecksActivity sets this active deck before starting the screen.
		activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		if(activeDeck == null)
		{
			finish();
		}
	}

	@Override
	public void onClick(final View v)
	{
		if(v.getId() == R.id.confirm_deleteDeck_button)
		{
			MTGDatabaseHelper db = new MTGDatabaseHelper(this);
			db.deleteDeck(activeDeck);
			DecksActivity.m_lastDeckAmount = DecksActivity.m_lastDeckAmount - 1;
			db.close();
			
			// The count is clamped, so a manager count of 0 gives -1 here, which becomes 0.
			long deckCount = MTGDeckManager.getInstance().getDeckCount() - 1;
			if(deckCount < 0)
			{
				deckCount = 0;
			}
			MTGDeckManager.getInstance().setDeckCount(deckCount);
			
			finish();
		}
	}
}
