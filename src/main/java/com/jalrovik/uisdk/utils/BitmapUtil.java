package com.jalrovik.uisdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Decodes an image file, subsampled by a power of two while both sides stay at least
     * reqW x reqH, so a picture is never decoded larger than needed. Returns null when the file
     * can't be decoded.
     */
    public static Bitmap convertFile2Bitmap(String path, int reqW, int reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size. For a file that can't be decoded the size is -1, the loop never
        // runs, and the second decode gives null.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A request of zero or less decodes at full size.
        if (reqW > 0 && reqH > 0) {
            // 4000x3000 with a 1000x1000 request: 2000x1500 still fits, so 2; 1000x750 is too
            // short, so the file is decoded at sample size 2.
            while (options.outWidth / (sampleSize * 2) >= reqW
                    && options.outHeight / (sampleSize * 2) >= reqH) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
