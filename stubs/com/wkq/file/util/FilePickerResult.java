/*
 * Replacement for the file picker library's result (com.wkq.file, not served by the registries):
 * the chosen files, handed back in the result intent under "result".
 */
package com.wkq.file.util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class FilePickerResult implements Serializable {
    private final ArrayList<File> fileList = new ArrayList<>();

    public ArrayList<File> getFileList() {
        return fileList;
    }
}
