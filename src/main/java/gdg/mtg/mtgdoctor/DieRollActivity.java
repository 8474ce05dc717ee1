/*
 * Lets the user pick a die from a spinner and shows a random result as text. openActivity stores a
 * rotation angle in a static field that onCreate then applies to the content view, the spinner
 * adapter and the spinner's parent. Selecting a spinner item rolls that die, and the reroll button
 * rolls the last selection again. Index 0 is a prompt entry rather than a die.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.battlehelper.nexus.ViewModifcationManager;
import gdg.mtg.mtgdoctor.battlehelper.nexus.adapters.RotatingAdapter;

public class DieRollActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener
{
	private TextView text;
    Matrix mInverseMatrix;
    /**
     * Stays -1 until the first selection. rollDie treats any index of 0 or below as no die chosen.
     */
    private int m_lastSelectedItem = -1;
    /**
     * Kept static so the value set in openActivity reaches onCreate of the new instance. The last
     * call wins for every instance.
     */
    private static float ROTATION = 0.0f;
    
    private static final String DIE_D_PLANAR = "Planar Die";
	private static final String DIE_D_20 = "d20";
	private static final String DIE_D_100 = "d100";
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_notice);
		
		//Rotation if needed
        final View contentHolder = ((ViewGroup)getWindow().getDecorView()).getChildAt(0);
        ViewModifcationManager.getInstance().rotateView(contentHolder, ROTATION);

        getWindow().getDecorView().setOnTouchListener(this);
		
		text = (TextView)findViewById(R.id.event_content);
		
		int die_num = (int)(Math.random() * 100) % 4;
		
		die_num = die_num + 1;

		// Create a rotating adapter using the dice list and the battle helper choice layout
		final Spinner diceListSpinner = (Spinner)findViewById(R.id.spinner_die_list);
		diceListSpinner.setOnItemSelectedListener(this);
		
		final RotatingAdapter<String> diceListAdapter = new RotatingAdapter<String>(this, R.layout.simple_choice_battle_helper, getDiceList(), ROTATION);
		// Specify the layout to use when the list of dice choices appears
		diceListAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
		diceListSpinner.setAdapter(diceListAdapter);
		
		ViewModifcationManager.getInstance().rotateView((View)diceListSpinner.getParent(), ROTATION);
		
		final View btnReroll = findViewById(R.id.btn_die_rerol);
		btnReroll.setOnClickListener(this);
	}

	public static void openActivity(final Context context, float rotation)
	{
		// This must be set before startActivity, because onCreate reads ROTATION.
		ROTATION = rotation;
		
		final Intent i = new Intent(context, DieRollActivity.class);
		context.startActivity(i);
	}
	
	
	private String[] getDiceList()
	{
		// Order matters, because rollDie derives the sides of d4 through d12 from indices 1 to 5.
		final String[] dice =
		{
				"Pick a die...",
				"d4", "d6", "d8", "d10", "d12", "d20", "d100",
				DIE_D_PLANAR
		};
		
		return dice;
	}
    

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		// Touches reported as outside the window close the screen.
		if(action == MotionEvent.ACTION_OUTSIDE)
		{
			finish();
		}
		
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if(!dialogBounds.contains( (int) event.getX(), (int) event.getY()) )
		{
			// You clicked outside dialog bounds.
		} 
		
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v)
	{
		// Rerolling before any selection passes -1, which shows the prompt message.
		if(v.getId() == R.id.btn_die_rerol)
		{
			//Reroll result
			rollDie(m_lastSelectedItem);
		}
		else
		{
			finish();
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false lets touches on the decor view continue to normal handling.
		return false;
	}


	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		final int position = arg2;
		rollDie(position);
	}
	
	private void rollDie(final int selectionIndex)
	{
		int die_num;
		final String[] diceList = getDiceList();
		
		m_lastSelectedItem = selectionIndex;
		
		int dieNumber = -1;
		String extraMess = null;
		if(selectionIndex <= 0)
		{
			String message = "Select a die and see the result.";
			text.setText(message);
		}
		else
		{
			String selection = diceList[selectionIndex];
			if (selection.equals(DIE_D_100))
			{
				// Math.random() * 100 truncates to 0 through 99, the modulo leaves that unchanged,
				// and adding 1 gives 1 through 100.
				die_num = (int)(Math.random() * 100 ) % 100;
				die_num = die_num + 1;
			}
			else if (selection.equals(DIE_D_20))
			{
				// The value 0 through 99, taken modulo 20 and plus 1, gives 1 through 20. For
				// example 0.57 gives 57, then 17, then 18.
				die_num = (int)(Math.random() * 100 ) % 20;
				die_num = die_num + 1;
			}
			else if (selection.equals(DIE_D_PLANAR))
			{
				// A six-sided roll: 1 means Chaos, 6 means Planeswalker and 2 to 5 are Blank. The
				// message shows that word instead of the number.
				int result = (int)(Math.random() * 6);
				result = result + 1;

				if(result == 1)
				{
					extraMess = "Chaos";
				}
				else if(result == 6)
				{
					extraMess = "Planeswalker";
				}
				else
				{
					extraMess = "Blank";
				}
				die_num = result;
			}
			else
			{
				// d4, d6, d8, d10 and d12 follow each other in the list
				dieNumber = ((selectionIndex - 1) * 2) + 4;
				
				// With 8 sides, the truncated value is 0 through 7, and adding 1 gives 1 through
				// 8.
				die_num = (int)(Math.random() * dieNumber);
				die_num = die_num + 1;
			}
			
			String message;
			if(extraMess == null)
			{
				message = "You roll a (" + selection + ") and the result is: " + die_num;
			}
			else
			{
				message = "You roll a (" + selection + ") and the result is: " + extraMess;
			}
			
			text.setText(message);
		}
	}


	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}
}
