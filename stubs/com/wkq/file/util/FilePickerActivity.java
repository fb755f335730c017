/*
 * Replacement for the file picker library's screen (com.wkq.file, not served by the registries):
 * lists the files under external storage whose names end in one of the requested types; a tap
 * returns that file (up to the maximum count, one tap returns when it is 1).
 */
package com.wkq.file.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends Activity {
    static final String EXTRA_TYPES = "fileTypes";
    static final String EXTRA_MAX = "maxNum";
    static final String EXTRA_RESULT_CODE = "resultCode";
    private static final int MAX_DEPTH = 6;

    private final List<File> files = new ArrayList<>();
    private final FilePickerResult result = new FilePickerResult();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> types = getIntent().getStringArrayListExtra(EXTRA_TYPES);
        collect(Environment.getExternalStorageDirectory(), types == null ? new ArrayList<>() : types, 0);
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> pick(files.get(position)));
        setContentView(list);
    }

    private void pick(File file) {
        if (!result.getFileList().contains(file)) {
            result.getFileList().add(file);
        }
        if (result.getFileList().size() >= getIntent().getIntExtra(EXTRA_MAX, 1)) {
            setResult(getIntent().getIntExtra(EXTRA_RESULT_CODE, RESULT_OK),
                    new Intent().putExtra("result", result));
            finish();
        }
    }

    private void collect(File dir, List<String> types, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null || depth > MAX_DEPTH) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, types, depth + 1);
            } else if (matches(f.getName(), types)) {
                files.add(f);
            }
        }
    }

    private static boolean matches(String name, List<String> types) {
        if (types.isEmpty()) {
            return true;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String t : types) {
            String type = t.toLowerCase(Locale.ROOT);
            if (lower.endsWith(type.startsWith(".") ? type : "." + type)) {
                return true;
            }
        }
        return false;
    }
}
