package mtg.pwc.utils.filedialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.io.File;

/**
 * Activity that lists all possible files or folders on a system
 * 
 */
public class FileDialogActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public enum FILE_DIALOG_TYPE {
		FILE_OPEN, FILE_SAVE, DIRECTORY_OPEN
	}

	public static final String RETURN_ID = "FILE_NAME";

	private String currLocation = "";

	ListView m_dirList;
	FILE_DIALOG_TYPE type;
	EditText m_saveEditBox;
	TextView m_currDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.util_file_dialog_layout);

		// Browsing starts at the external storage root. Back closes the dialog at this same path.
		currLocation = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		m_dirList = (ListView) findViewById(R.id.directory_list);
		m_dirList.setOnItemClickListener(this);

		m_currDir = (TextView) findViewById(R.id.lbl_curr_dir);
		m_currDir.setText(currLocation);

		// loadFiles depends only on currLocation, so it can run before the dialog type is read.
		loadFiles();

		View btnSave = findViewById(R.id.save_button);
		btnSave.setOnClickListener(this);

		Intent tempIntent = getIntent();
		// Requires the TYPE extra that openFileDialog sets.
		type = (FILE_DIALOG_TYPE) tempIntent.getExtras().get("TYPE");

		m_saveEditBox = (EditText) findViewById(R.id.save_textbox);

		if (type == FILE_DIALOG_TYPE.FILE_OPEN) {
			// Only save mode shows the file name box.
			findViewById(R.id.file_save_layout).setVisibility(View.GONE);

			setTitle("Open File...");
		} else if (type == FILE_DIALOG_TYPE.FILE_SAVE) {
			findViewById(R.id.file_save_layout).setVisibility(View.VISIBLE);

			setTitle("Save File...");
		} else if (type == FILE_DIALOG_TYPE.DIRECTORY_OPEN) {
			setTitle("Load Directory...");

			Button selectDir = (Button) findViewById(R.id.select_dir_button);
			selectDir.setVisibility(View.VISIBLE);
			selectDir.setOnClickListener(this);
		}

	}

	/**
	 * In order to use this activity, first open it via this function using the
	 * correct FILE_DIALOG_TYPE, and finish it with the
	 * {@link #getReturnedPath(Intent)} on the onActivityResult
	 * 
	 * @param dgType
	 *            the dialog type to open
	 * 
	 * @param callerActivity
	 *            the activity that calls the dialog
	 */
	public static void openFileDialog(FILE_DIALOG_TYPE dgType,
			Activity callerActivity) {
		Intent i = new Intent(callerActivity, FileDialogActivity.class);
		i.putExtra("TYPE", dgType);

		// The request code is the dialog type's ordinal, so onActivityResult can tell which kind
		// of dialog answered. For example, FILE_SAVE gives 1.
		callerActivity.startActivityForResult(i, dgType.ordinal());
	}

	/**
	 * Change the current display location to the new location
	 * 
	 * @param newLocation
	 */
	private void changeCurrentLocation(String newLocation) {
		currLocation = newLocation;
		m_currDir.setText(newLocation);

		loadFiles();
	}

	/**
	 * Populates the listview with the correct information
	 */
	public void loadFiles() {
		File dir = new File(currLocation);
		String[] filePaths = dir.list();
		FileDialogListAdapter adapter = new FileDialogListAdapter(this,
				filePaths, currLocation);
		m_dirList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_button) {
			String filename = m_saveEditBox.getText().toString();
			// An empty name is ignored and the dialog stays open.
			if (filename.length() > 0) {
				String finalPath = currLocation + "/" + filename;
				sendDataBack(finalPath);
			}
		} else if (v.getId() == R.id.select_dir_button) {
			// Directory results end with a slash; file results do not.
			String finalPath = currLocation + "/";
			sendDataBack(finalPath);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Back moves up one folder and only closes the dialog at the storage root.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed();
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	/**
	 * Go to the previous folder or finish the dialog when it's the root of the
	 * system
	 */
	private void backPressed() {
		// This is a plain string comparison, so it only matches because every path is built from
		// this same absolute root string.
		if (currLocation.equals(Environment.getExternalStorageDirectory()
				.getAbsolutePath()))
			finish();
		else {
			// Drops the last path segment, so "/a/b/decks" becomes "/a/b".
			currLocation = currLocation.substring(0,
					currLocation.lastIndexOf('/'));
			changeCurrentLocation(currLocation);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String selection = (String) m_dirList.getAdapter().getItem(position);

		// Row 0 is always the ".." entry added by the adapter.
		if (position == 0)
			backPressed();
		else {
			String tempDir = currLocation + "/" + selection;
			File tempFile = new File(tempDir);

			if (tempFile.isDirectory()) {
				currLocation = tempDir;
				changeCurrentLocation(currLocation);
			} else // This must be a file
			{
				// Outside open mode, picking a file only fills the name box.
				if (type == FILE_DIALOG_TYPE.FILE_OPEN) {
					sendDataBack(currLocation + "/" + selection);
				} else {
					m_saveEditBox.setText(selection);
				}
			}
		}

	}

	/**
	 * Return the chosen path to the calling activity and close the dialog
	 * 
	 * @param dataString
	 *            the path to return
	 */
	private void sendDataBack(String dataString) {
		Intent data = new Intent();
		data.putExtra(RETURN_ID, dataString);

		// When the dialog is hosted inside a parent activity, the result has to be set on the
		// parent.
		if (getParent() == null) {
			setResult(RESULT_OK, data);
		} else {
			getParent().setResult(RESULT_OK, data);
		}

		finish();
	}

	/**
	 * Return the filename of a particular intent from the onActivityResult
	 * command
	 * 
	 * @param data
	 *            the intent context from the onActivityResult
	 * @return the actual filename
	 */
	public static String getReturnedPath(Intent data) {
		// Null if the intent lacks the RETURN_ID extra.
		String path = data.getStringExtra(RETURN_ID);
		return path;
	}

}
