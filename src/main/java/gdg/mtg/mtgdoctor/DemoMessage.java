/*
 * Shows a demo notice whose text depends on an integer extra and closes on the first touch. A
 * missing extra means the default notice, while values other than the two defined constants leave
 * the layout's own text in place.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

public class DemoMessage extends Activity
{
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final int MESSAGE_DEMO_DEFAULT = 0;
	public static final int MESSAGE_DEMO_DECK_MAX = 1;
	private TextView mMessageHolder;
	
	@Override
    protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_message);
		
		final Intent intent = getIntent();
		if (intent != null)
		{
			//Views
			mMessageHolder = (TextView)findViewById(R.id.message_content);
			
			int messageType = MESSAGE_DEMO_DEFAULT;
			if(intent.hasExtra(EXTRA_MESSAGE))
			{
				// The hasExtra check and the getIntExtra default both fall back to
				// MESSAGE_DEMO_DEFAULT.
				messageType = intent.getIntExtra(EXTRA_MESSAGE, MESSAGE_DEMO_DEFAULT);
			}
	
			displayDemoMessage(messageType, mMessageHolder);
		}

	}
	
	
	private void displayDemoMessage(final int messageType, final TextView messageHolder)
	{

		if (messageType == MESSAGE_DEMO_DEFAULT)
		{
			messageHolder.setText(R.string.demo_text);
		}
		else if(messageType == MESSAGE_DEMO_DECK_MAX)
		{
			messageHolder.setText(R.string.demo_text_max_decks);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch event finishes the screen, including the first down press.
		finish();
		return super.onTouchEvent(event);
	}

}
