/*
 * Helpers that move files to and from Base64 text and open a PDF in another app. getFileBase64
 * reads a whole file into memory and encodes it without line breaks. saveFile decodes Base64 text
 * and writes it to filePath plus a suffix such as SUFFIX_PDF. The text may carry a prefix that
 * ends in a comma. downloadInvoice then shows such a file through a FileProvider URI.
 */
package com.midarix.ysfy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static final String SUFFIX_PDF = ".pdf";
    public static final String SUFFIX_PNG = ".png";

    /**
     * @param filePath ：local file path
     * @return Base64
     */
    public static String getFileBase64(String filePath) {
        try {
            byte[] buff = getFileContent(filePath);
            // An unreadable or empty file yields "", because getFileContent returns null on error;
            // null is returned only if encoding throws.
            return !(buff == null || buff.length == 0) ? Base64.encodeToString(buff, Base64.NO_WRAP) : "";
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] getFileContent(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean saveFile(String filePath, String base64Image, String suffix) {
        File file = new File(filePath + suffix);
        FileOutputStream fos = null;
        try {
            // Any existing file at the target path is deleted and replaced.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            System.out.println("alex.doe--->absolutePath " + file.getAbsolutePath());

            byte[] decodedBytes = null;

            // For example, "data:image/png;base64,AAAA" is split at its commas, and only the part
            // after the first comma is decoded; text without a comma is decoded whole.
            String[] bytes = base64Image.split(",");

            if (bytes.length > 1) {
                decodedBytes = Base64.decode(bytes[1], Base64.DEFAULT);
            } else {
                decodedBytes = Base64.decode(bytes[0], Base64.DEFAULT);
            }

            fos = new FileOutputStream(file);

            fos.write(decodedBytes);

            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 下载发票
     *
     * @param filePath
     */

    public static void downloadInvoice(Context mContext, String filePath) {

        File file = new File(filePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The authority is the package name plus ".fileprovider". It must match a declared
        // provider, and the file must lie under that provider's configured paths, or getUriForFile
        // throws.
        Uri fileUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".fileprovider", file);
        intent.setDataAndType(fileUri, "application/pdf");

        // setFlags replaces all existing flags, so it has to come before addFlags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // the viewing app needs read access to the FileProvider uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
