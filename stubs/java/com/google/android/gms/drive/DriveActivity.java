/*
 * One screen serves both flows: a contents path in the intent means saving, and none means
 * picking; either way it returns a DriveId of mime type/name, relative to the account folder.
 */
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for Drive's create-file and open-file screens (not served by any registry): with new
 * contents it saves them under the title shown (editable) into the account's folder; else it lists
 * that folder's files of the asked mime type to pick one. Either way the result carries the
 * file's DriveId as OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID; back cancels.
 */
public class DriveActivity extends Activity {
    static final String FOLDER = "drive_folder";
    static final String CONTENTS = "drive_contents";
    static final String MIME_TYPE = "drive_mime_type";
    static final String TITLE = "drive_title";

    private String mimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mimeType = getIntent().getStringExtra(MIME_TYPE);
        File folder = new File(getIntent().getStringExtra(FOLDER), mimeType);
        String contents = getIntent().getStringExtra(CONTENTS);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        if (contents != null) {
            setTitle("Save to Drive");
            EditText title = new EditText(this);
            title.setId(android.R.id.edit);
            title.setText(getIntent().getStringExtra(TITLE));
            Button save = new Button(this);
            save.setId(android.R.id.button1);
            save.setText("Save");
            save.setOnClickListener(v -> {
                String name = title.getText().toString().trim();
                folder.mkdirs();
                // The rename moves the temporary contents file into place; an empty name, a slash
                // or a failed rename keeps the screen open.
                if (!name.isEmpty() && !name.contains("/") && new File(contents).renameTo(new File(folder, name))) {
                    done(name);
                } else {
                    title.setError("Can't save under this name");
                }
            });
            layout.addView(title);
            layout.addView(save);
        } else {
            setTitle(getIntent().getStringExtra(TITLE));
            String[] names = folder.list();
            names = names == null ? new String[0] : names;
            Arrays.sort(names);
            ListView list = new ListView(this);
            list.setId(android.R.id.list);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            final String[] files = names;
            list.setOnItemClickListener((parent, view, position, id) -> done(files[position]));
            TextView empty = new TextView(this);
            empty.setText("No files here");
            list.setEmptyView(empty);
            layout.addView(empty);
            layout.addView(list);
        }
    }

    private void done(String name) {
        setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID,
                new DriveId(mimeType + "/" + name)));
        finish();
    }
}
