/*
 * Copies the card database and then the local deck database to SD storage on a worker thread,
 * while a progress view shows which step is running. The worker changes views only by posting
 * through a Handler made on the UI thread. performTransfer runs from onCreate and again from the
 * retry button, and each run clears the shared volatile outcome flags. If either step fails, the
 * progress view is swapped for the error layout with its retry button; if both succeed, the
 * activity finishes. A touch outside the window closes it only after one of the outcome flags is
 * set.
 */
package gdg.mtg.mtgdoctor.sdtransfer;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.activities.MTGManagerActivityTools;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

public class TransferToSDProgress extends Activity implements View.OnClickListener
{
	/**
	 * Created in onCreate on the main thread, so every Runnable posted to it runs there, after
	 * earlier posts.
	 */
	private Handler uiHandler;
	private TextView m_progressText;
	private View     m_progressLayout, m_errorLayout;
	/**
	 * Written by the worker (failure) and the UI thread (success), and read in onTouchEvent;
	 * volatile so the UI thread sees the worker's write. Both are false while a transfer is
	 * running.
	 */
	private volatile boolean  m_bFailed = false, m_bSucceded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_to_sd_progress_layout);
		uiHandler = new Handler();
		m_progressLayout = findViewById(R.id.progress_layout);
		m_progressText = (TextView)findViewById(R.id.progress_text);
		m_errorLayout = findViewById(R.id.transfer_failed_layout);
		m_errorLayout.setVisibility(View.GONE);
		View retryBtn = findViewById(R.id.transfer_failed_btn);
		retryBtn.setOnClickListener(this);

		performTransfer();
	}
	
	@Override
	public void onClick(View v)
	{
		// The visibility check ignores the button unless a failure is showing, and the error
		// layout is hidden before the new run starts, so a repeated tap starts no second transfer.
		if (v.getId() == R.id.transfer_failed_btn && m_errorLayout.getVisibility() == View.VISIBLE)
		{
			m_errorLayout.setVisibility(View.GONE);
			m_progressLayout.setVisibility(View.VISIBLE);
			performTransfer();
		}
	}
	
	private void performTransfer()
	{
		// Reset before the worker starts, so a retry does not keep the earlier failure and outside
		// touches are ignored until the new run ends.
		m_bSucceded = m_bFailed = false;
		
		new Thread(new Runnable()
		{
			public void run()
			{
				// The orientation read here is locked for the run and passed to releaseOrientation
				// in the success branch.
				int currOrientation = getRequestedOrientation();
				MTGManagerActivityTools.getInstance().lockOrientation(currOrientation, TransferToSDProgress.this);
				updateProgressText("Transfering 1 of 2");
				MTGDatabaseHelper mtgDb = new MTGDatabaseHelper(getApplicationContext());
				mtgDb.close();
				boolean cardTransfer = mtgDb.exportDatabaseToSD();
				// A failed first step skips the deck copy.
				if (cardTransfer == false)
				{
					displayError();
					m_bFailed = true;
				}
				else
				{
					updateProgressText("Transfering 2 of 2");
					MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(getApplicationContext());
					localHelper.close();
					boolean deckTrasnfer = localHelper.transferToSDCard();
					if (deckTrasnfer == false)
					{
						displayError();
						m_bFailed = true;
					}
					else
					{
						updateProgressText("Done");
						MTGManagerActivityTools.getInstance().releaseOrientation(currOrientation, TransferToSDProgress.this);
						// Posted after the "Done" text update, so the handler's first-in,
						// first-out order shows that text before the activity finishes.
						uiHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								TransferToSDProgress.this.finish();
								m_progressLayout.setVisibility(View.GONE);
								m_bSucceded = true;
							}
						});
					}
				}
			}
		}
		).start();
	}
	
	private void updateProgressText(String text)
	{
		final String txt = text;
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				m_progressText.setText(txt);
			}
		});
	}
	
	private void displayError()
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				m_progressLayout.setVisibility(View.GONE);
				m_errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// While neither flag is set, touches get only the default handling, so the dialog stays
		// open mid-transfer.
		if (m_bFailed || m_bSucceded)
		{
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				finish();
			
			// Besides ACTION_OUTSIDE, a touch whose coordinates fall outside the decor view's hit
			// rectangle also finishes the activity.
			Rect dialogBounds = new Rect();
			getWindow().getDecorView().getHitRect(dialogBounds);
			if (!dialogBounds.contains((int) event.getX(), (int) event.getY()))
				finish();
			return super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
