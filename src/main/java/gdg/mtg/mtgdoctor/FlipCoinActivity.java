package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.battlehelper.nexus.ViewModifcationManager;

/**
 * Flips a coin when it opens, and again on each tap of the flip button; shows Heads or Tails.
 * Like DieRollActivity, the rotation is handed over in a static field, so a plain intent reuses
 * the last rotation set by openActivity.
 */
public class FlipCoinActivity extends Activity implements View.OnClickListener
{
	private static float ROTATION = 0.0f;

	private TextView m_tvResult;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flip_coin);

		final View contentHolder = ((ViewGroup)getWindow().getDecorView()).getChildAt(0);
		ViewModifcationManager.getInstance().rotateView(contentHolder, ROTATION);

		m_tvResult = (TextView)findViewById(R.id.coin_result);
		findViewById(R.id.btn_coin_reflip).setOnClickListener(this);

		flipCoin();
	}

	public static void openActivity(final Context context, float rotation)
	{
		ROTATION = rotation;

		context.startActivity(new Intent(context, FlipCoinActivity.class));
	}

	private void flipCoin()
	{
		final boolean heads = Math.random() < 0.5;
		m_tvResult.setText(heads ? R.string.coin_heads : R.string.coin_tails);
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.btn_coin_reflip)
		{
			flipCoin();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
		{
			finish();
		}

		return super.onTouchEvent(event);
	}
}
