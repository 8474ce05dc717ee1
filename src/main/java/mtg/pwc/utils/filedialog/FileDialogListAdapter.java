/*
 * Supplies the file dialog's rows: a fixed ".." entry at position 0, then the directory's names
 * without the dot-prefixed ones. Each row's icon comes from the name's extension, or failing that
 * from a disk check of baseDir plus the name.
 */
package mtg.pwc.utils.filedialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Listadapter that lists the files and folders in a particular folder
 * 
 */
public class FileDialogListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> fileContent;
	private String baseDir;

	public FileDialogListAdapter(Context con, String[] files,
			String currentDirectory) {
		context = con;
		fileContent = new ArrayList<String>();
		// Position 0 is reserved for the parent entry, and FileDialogActivity treats a click at
		// position 0 as going back a folder.
		fileContent.add("..");

		baseDir = currentDirectory;

		// File.list() returns null for an unreadable or non-directory path, which leaves just the
		// ".." row.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String temp = files[i];
				if (temp.charAt(0) != '.')
					fileContent.add(temp);
			}
		}
	}

	@Override
	public int getCount() {
		return fileContent == null ? 0 : fileContent.size();
	}

	@Override
	public Object getItem(int position) {
		return (fileContent == null) ? null : fileContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are told apart by position only; every item ID is 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View rowView = inflater.inflate(R.layout.util_file_dialog_layout_child, parent, false);

		View imageView = rowView.findViewById(R.id.file_directory_icon);
		imageView.setBackgroundResource(getIconID(position));

		TextView textView = (TextView) rowView
				.findViewById(R.id.file_directory_name);
		textView.setText(fileContent.get(position));

		return rowView;
	}

	/**
	 * Get the correct image ID when populating the list
	 * 
	 * @param itemPosition
	 *            position on the screen
	 * @return returns the correct resource ID
	 */
	private int getIconID(int itemPosition) {
		// The ".." row gets the up arrow regardless of its text.
		if (itemPosition == 0)
			return R.drawable.up_arrow_32x32;

		int itemId = R.drawable.folder_32x32;

		String fileName = fileContent.get(itemPosition);

		// The .apk test is case-sensitive while the other extension helpers lower-case the name
		// first; a name matching no extension falls through to the disk check below.
		if (fileName.endsWith(".apk"))
			itemId = R.drawable.iphone_32x32;
		else if (isFileImage(fileName))
			itemId = R.drawable.picture_32x32;
		else if (isDeckFile(fileName)) {
			itemId = R.drawable.add_32x32;
		} else if (isCollectionFile(fileName))
			itemId = R.drawable.script_32x32;
		else {
			// Only this branch touches the disk; an entry that is neither a directory nor a file
			// keeps the folder default.
			File tempFile = new File(baseDir + "/" + fileName);
			if (tempFile.isDirectory())
				itemId = R.drawable.folder_32x32;
			else if (tempFile.isFile())
				itemId = R.drawable.document_32x32;
		}

		return itemId;
	}

	/**
	 * Checks if the file is an image by its extension
	 * 
	 * @param fileName
	 *            the filename
	 * @return if is image or not
	 */
	private boolean isFileImage(String fileName) {
		String filename = fileName.toLowerCase();

		// Lower-casing first lets "CARD.PNG" match ".png".
		if (filename.endsWith(".jpg") || filename.endsWith(".jpeg")
				|| filename.endsWith(".png") || filename.endsWith(".gif")
				|| filename.endsWith(".tga"))
			return true;
		else
			return false;
	}

	private boolean isDeckFile(String filename) {
		if (filename.toLowerCase().endsWith(".dec")
				|| filename.toLowerCase().endsWith(".dek")
				|| filename.toLowerCase().endsWith(".wgc")
				|| filename.toLowerCase().endsWith(".dcsv"))
			return true;
		else
			return false;
	}

	private boolean isCollectionFile(String filename) {
		String lowerCaseFile = filename.toLowerCase();

		if (lowerCaseFile.endsWith(".dbx") || lowerCaseFile.endsWith(".dcol"))
			return true;
		else
			return false;
	}
}
