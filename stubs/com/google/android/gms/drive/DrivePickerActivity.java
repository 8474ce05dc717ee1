// Stand-in for Google Play services, written for this project.
package com.google.android.gms.drive;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for Google's Drive pickers (see DriveApi). ACTION_OPEN lists the files in the Drive
 * folder and returns the one tapped. ACTION_CREATE asks for a title, writes the initial contents
 * (EXTRA_CONTENTS) under it, and returns the new file. The result is RESULT_OK with the DriveId in
 * "response_drive_id"; leaving, or a failed write, gives RESULT_CANCELED.
 */
public class DrivePickerActivity extends Activity {
    static final String ACTION_OPEN = "com.google.android.gms.drive.OPEN_FILE";
    static final String ACTION_CREATE = "com.google.android.gms.drive.CREATE_FILE";
    static final String EXTRA_CONTENTS = "contents";

    static IntentSender sender(Context context, Intent intent) {
        intent.setClass(context, DrivePickerActivity.class);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File folder = Drive.folder(this);

        if (ACTION_CREATE.equals(getIntent().getAction())) {
            final byte[] contents = getIntent().getByteArrayExtra(EXTRA_CONTENTS);
            final EditText title = new EditText(this);
            title.setHint("File name, e.g. deck.txt");
            Button create = new Button(this);
            create.setText("Create");
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = title.getText().toString().trim();
                    if (name.length() > 0) {
                        // When a file with this name already exists, this stub overwrites it,
                        // whereas Google Drive keeps files with the same title side by side, so
                        // creating one there never replaces another.
                        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                            out.write(contents);
                            returnFile(name);
                        } catch (IOException e) {
                            finish();
                        }
                    }
                }
            });
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(title);
            layout.addView(create);
            setContentView(layout);
        } else {
            final List<String> titles = new ArrayList<String>();
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        titles.add(file.getName());
                    }
                }
            }
            Collections.sort(titles);
            ListView list = new ListView(this);
            list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    returnFile(titles.get(position));
                }
            });
            setContentView(list);
        }
    }

    private void returnFile(String title) {
        setResult(RESULT_OK, new Intent().putExtra("response_drive_id", new DriveId(title)));
        finish();
    }
}
