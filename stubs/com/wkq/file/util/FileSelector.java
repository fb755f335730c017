/*
 * Replacement for the file picker library (com.wkq.file, not served by the registries): the
 * builder the app calls, opening FilePickerActivity, a list of the files on external storage
 * whose names end in one of the given types; the chosen file comes back to onActivityResult with
 * the caller's result code and a FilePickerResult under "result".
 */
package com.wkq.file.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class FileSelector {
    private final ArrayList<String> fileTypes = new ArrayList<>();
    private int maxNum = 1;

    public static FileSelector builder() {
        return new FileSelector();
    }

    public FileSelector setFileType(List<String> types) {
        fileTypes.clear();
        fileTypes.addAll(types);
        return this;
    }

    public FileSelector setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    public FileSelector bulid() {
        return this;
    }

    public void startActivity(Activity activity, int requestCode, int resultCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class)
                .putStringArrayListExtra(FilePickerActivity.EXTRA_TYPES, fileTypes)
                .putExtra(FilePickerActivity.EXTRA_MAX, maxNum)
                .putExtra(FilePickerActivity.EXTRA_RESULT_CODE, resultCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
