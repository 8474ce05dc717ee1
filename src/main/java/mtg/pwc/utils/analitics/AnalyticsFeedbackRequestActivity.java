/*
 * Shows a small request window whose email button sends the active deck, in plain text, together
 * with the deck type it was classified as. openAnalyticsRequestWindow stores the type in a static
 * field and then starts the activity, so the text includes the type passed most recently. onCreate
 * reads the active deck from MTGDeckManager and closes the window at once when there is none. A
 * touch outside the window's bounds also closes it.
 */
package mtg.pwc.utils.analitics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import gdg.mtg.mtgdoctor.R;

import java.util.SortedMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.analitics.decktypes.MTGDeckType;

public class AnalyticsFeedbackRequestActivity extends Activity implements View.OnClickListener
{

	private MTGDeck m_mtgdActiveDeck;
	/**
	 * This is static so the type set before startActivity can be read by the instance that the
	 * system creates later. It is shared by all instances.
	 */
	private static MTGDeckType m_mtgActiveType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.request_message);
		
		View btn = findViewById(R.id.request_btn_email);
		btn.setOnClickListener(this);
		
		m_mtgdActiveDeck = MTGDeckManager.getInstance().getActiveDeck();
    	// The window closes when no deck is active; writeDeckToText also checks for null and
    	// returns an empty string in that case.
    	if(m_mtgdActiveDeck == null)
    		finish();
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.request_btn_email)
		{
			// The recipient list holds a single empty string, and the chooser title and the
			// subject use the same text.
			sendEmail(this, new String[] {""}, "MTG Doctor - Deck Type", "MTG Doctor - Deck Type", writeDeckToText());
		}
	}
	
	/**
	 * Builds a header with the classified type and then the name and description as lines starting
	 * with "//". Next come "count name" lines for the main deck, such as "4 Lightning Bolt", and
	 * then the same lines under "//Sideboard:". Cards follow the iteration order of each
	 * SortedMap.
	 */
	public String writeDeckToText()
	{
		String out = "";
		
		if(m_mtgdActiveDeck != null)
		{
			StringBuilder strBuild = new StringBuilder();
			String deckName = m_mtgdActiveDeck.getName();
			String deckDesc = m_mtgdActiveDeck.getDescription();
			
			strBuild.append("Deck is:\n");
			strBuild.append("MTG Doctor says it is: " + m_mtgActiveType);
			
			String newLine = "\n";
			
			strBuild.append(newLine);		
				strBuild.append(newLine);
					strBuild.append("//Deck Name: ");
					strBuild.append(deckName);
					strBuild.append(newLine);
					strBuild.append("//Deck Description: ");
					strBuild.append(deckDesc);
				strBuild.append(newLine);
			strBuild.append(newLine);
			
			
			SortedMap<MTGCard, Integer> temp = m_mtgdActiveDeck.getDeck();
			for (MTGCard card : temp.keySet()) 
			{
				strBuild.append(temp.get(card));
				strBuild.append(" ");
				strBuild.append(card.getCardName());
				strBuild.append(newLine);
			}
			
			strBuild.append("\n//Sideboard:\n");
			temp = m_mtgdActiveDeck.getSideBoard();
			for (MTGCard card : temp.keySet()) 
			{
				strBuild.append(temp.get(card));
				strBuild.append(" ");
				strBuild.append(card.getCardName());
				strBuild.append(newLine);
			}
			
			out = strBuild.toString();
		}
		
		return out;
	}
	
	public static void openAnalyticsRequestWindow(Activity caller, MTGDeckType type)
	{
		m_mtgActiveType = type;
		
		Intent i = new Intent(caller, AnalyticsFeedbackRequestActivity.class);
		caller.startActivity(i);
	}
	
	 /**
	  * Wraps a text/plain ACTION_SEND intent in a chooser, so the user picks the app that sends
	  * the mail.
	  */
	 public static void sendEmail(Context context, String[] recipientList, String title, String subject, String body)
	 {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType("text/plain");
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientList);
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(emailIntent, title));

	 }
	
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Dismiss when touched outside the dialog.
	        if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
	        {
	            finish();
	        }

	        // Besides ACTION_OUTSIDE, any touch whose coordinates fall outside the decor view's
	        // hit rectangle also closes the window; the event is still passed to the superclass
	        // afterwards.
	        Rect dialogBounds = new Rect();
	        getWindow().getDecorView().getHitRect(dialogBounds);
	        if (!dialogBounds.contains((int) event.getX(), (int) event.getY()))
	        {
	            // Tapped outside so we finish the activity
	            finish();
	        }
	        return super.onTouchEvent(event);
	    }
}
