package gdg.mtg.mtgdoctor.mtgo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import gdg.mtg.mtgdoctor.R;

/**
 * Dialog asking whether an existing deck file may be overwritten. OK reports RESULT_OK; cancel (or
 * leaving) reports RESULT_CANCELED, and the caller then opens its save dialog again.
 */
public class MTGOFileOverwriteActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtgo_file_overwrite);

		findViewById(R.id.mtgo_overwrite_ok).setOnClickListener(this);
		findViewById(R.id.mtgo_overwrite_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		setResult(v.getId() == R.id.mtgo_overwrite_ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
