/*
 * Small dialog for choosing the playset size. It pre-fills the field with the count held by
 * CollectionPreferenceManager. On confirm it returns the parsed number to the caller as an int
 * extra under KEY_PLAYSET_COUNT with RESULT_OK.
 */
package gdg.mtg.mtgdoctor.collections.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.collections.CollectionPreferenceManager;

public class UpdatePlaysetActivity extends Activity implements View.OnClickListener
{
    /**
     * The caller reads the chosen count from the result intent under this key.
     */
    public static final String KEY_PLAYSET_COUNT = "KEY_PLAYSET";
    private EditText mPlaysetEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_update_playset_dialog);

        View btn = findViewById(R.id.btn_update_playset);
        btn.setOnClickListener(this);

        mPlaysetEntry = (EditText) findViewById(R.id.edit_playset_count);
        int currPlayset = CollectionPreferenceManager.getInstance().getPlaysetCount(this);
        String currAmount = String.valueOf(currPlayset);
        mPlaysetEntry.setText(currAmount);
        // The cursor goes to the end of the pre-filled number, so typing continues after it.
        mPlaysetEntry.setSelection(currAmount.length());
    }

    @Override
    public void onClick(View clickedView)
    {
        if (clickedView.getId() == R.id.btn_update_playset)
        {
            Intent resultIntent = new Intent();
            int playsetCount = getPlaysetCount(mPlaysetEntry.getText());
            resultIntent.putExtra(KEY_PLAYSET_COUNT, playsetCount);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Returns 4 when the text is null or not a whole number. For example, "abc" or "3.5" give 4,
     * while "-2" parses to -2 because no range check is done.
     */
    private int getPlaysetCount(CharSequence textPlayset)
    {
        int outPlayset = 4;
        if (textPlayset != null)
        {
            try
            {
                outPlayset = Integer.valueOf(textPlayset.toString());
            }
            catch (NumberFormatException e)
            {
                //  keep the default of 4
            }
        }

        return outPlayset;
    }
}
