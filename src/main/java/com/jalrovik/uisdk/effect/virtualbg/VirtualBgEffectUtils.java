/*
 * Manages the image files behind virtual backgrounds, kept in one per-account folder under the
 * app's external files directory. init must run first: it sets the static folder that the load and
 * save methods read, and they return an empty list or null while that folder does not exist.
 * Built-in images are copied once from assets into the folder, and user images are found by their
 * file-name prefix. A gallery image is decoded at reduced size, turned upright from its EXIF
 * orientation and written as a JPEG under that prefix.
 */
package com.jalrovik.uisdk.effect.virtualbg;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class VirtualBgEffectUtils {
    private static final String TAG = "VirtualBgUtils";
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * init appends a dot and the account string, so the fragment's call gives
     * "virtual.background.1123".
     */
    static String LOCAL_VIRTUAL_BG_FOLDER = "virtual.background";
    /**
     * Static, so every caller uses whichever folder the last init call chose.
     */
    private static File localBgFolder;
    /**
     * Asset names copied by loadDefineResource; the order here is the order of the built-in
     * entries in the list.
     */
    private static final String[] definedVirtualBgs = new String[]{
            "VirtualBgImage2", "VirtualBgImage3", "VirtualBgImage4",
            "VirtualBgImage5", "VirtualBgImage6", "VirtualBgImage7",
    };

    public static void init(Context context, String userAccount) {
        StringBuilder builder = new StringBuilder();
        builder.append(LOCAL_VIRTUAL_BG_FOLDER);
        builder.append(".");
        builder.append(userAccount);
        localBgFolder = context.getExternalFilesDir(builder.toString());
        if (!localBgFolder.exists()) {
            boolean isSuccess = localBgFolder.mkdir();
            if (!isSuccess) {
                logger.info("create local file folder fail");
            }
        }
    }

    public static List<VirtualBgEffectItem> loadDefineResource(Context context) {
        List<VirtualBgEffectItem> defineBgItems = new ArrayList<>();
        // Without the folder nothing is copied and no built-in entries are returned.
        if (localBgFolder == null || !localBgFolder.exists()) {
            logger.info("localBgFolder don't exist loadDefineResource fail");
            return defineBgItems;
        }
        //存在文件夹才去找
        AssetManager assetManager = context.getAssets();
        for (String virtualBg : definedVirtualBgs) {
            boolean successful = true;
            File outFile = new File(localBgFolder, virtualBg);
            // A file already in the folder is reused, so each asset is copied once per folder.
            if (!outFile.exists()) {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = assetManager.open(virtualBg);
                    out = new FileOutputStream(outFile);
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    logger.info("something error in copy file, " + e.getMessage());
                    // An entry whose copy failed is left out of the list, and its partial file
                    // is deleted so the next load copies it again.
                    successful = false;
                    outFile.delete();
                } finally {
                    closeStream(out);
                    closeStream(in);
                }
            }
            if (successful) {
                VirtualBgEffectItem bgEffectItem =
                        new VirtualBgEffectItem(outFile.getAbsolutePath(), 2, false);
                defineBgItems.add(bgEffectItem);
            }
        }
        return defineBgItems;
    }

    public static List<VirtualBgEffectItem> loadUserResource(Context context) {
        List<VirtualBgEffectItem> localBgItems = new ArrayList<>();
        if (localBgFolder == null || !localBgFolder.exists()) {
            logger.info("localBgFolder don't exist loadUserResource fail");
            return localBgItems;
        }
        // File.list gives names in no guaranteed order, so user entries may appear in any order.
        String[] localVirtualBgs = localBgFolder.list();
        if (localVirtualBgs == null || localVirtualBgs.length == 0) {
            logger.info("not find any user local resource");
            return localBgItems;
        }

        for (String virtualBg : localVirtualBgs) {
            // Only names with the prefix that saveUserVirtualBg writes count as user images, so
            // the built-in copies in the same folder are skipped.
            if (virtualBg.startsWith("VirtualUserBgImage")) {
                File imgFile = new File(localBgFolder, virtualBg);
                VirtualBgEffectItem bgEffectItem =
                        new VirtualBgEffectItem(imgFile.getAbsolutePath(), 3, false);
                localBgItems.add(bgEffectItem);
            }
        }
        return localBgItems;
    }

    public static String saveUserVirtualBg(Context context, Uri uri) {
        if (localBgFolder == null || !localBgFolder.exists()) {
            logger.info("localBgFolder don't exist saveUserVirtualBg fail");
            return null;
        }
        // The current time in milliseconds makes the name unique for saves made in different
        // milliseconds.
        File file = new File(localBgFolder, "VirtualUserBgImage" + System.currentTimeMillis());

        FileOutputStream out = null;
        InputStream in = null;
        try {
            // Read from its own stream before decoding; if reading fails the image is treated as
            // unrotated.
            int degrees = getPhotoDegrees(context, uri);
            // The size is read first, so a large photo is decoded at a fraction of its size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            closeStream(in);
            options.inSampleSize = calculateInSampleSize(options, 1920, 1080);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // A file the decoder cannot read gives no bitmap.
            if (bitmap == null) {
                return null;
            }

            // createBitmap with the rotation matrix gives an upright copy, so a 90 or 270 degree
            // rotation swaps width and height.
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            final int byteCount = bitmap.getByteCount();
            logger.info("byteCount:" + byteCount);

            out = new FileOutputStream(file);
            // Saves at full JPEG quality, at the size it was decoded at.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
            return null;
        } finally {
            closeStream(out);
            closeStream(in);
        }
        return file.getAbsolutePath();
    }

    /**
     * Reduces only when both sides exceed the target, using the smaller of the two integer ratios.
     * A 4000 by 3000 photo gives 3000/1080 = 2 and 4000/1920 = 2, so 2; a 3000 by 4000 photo gives
     * 4000/1080 = 3 and 3000/1920 = 1, so 1. BitmapFactory rounds non-powers of two down, so 3
     * would decode as 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight && width > reqWidth) {
            final int heightRatio = height / reqHeight;
            final int widthRatio = width / reqWidth;

            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        logger.info("width:" + width + ", height: " + height + ", inSampleSize: " + inSampleSize);

        return inSampleSize;
    }

    private static int getPhotoDegrees(Context context, Uri uri) {
        // The ExifInterface(InputStream) constructor used here needs API 24, so older versions
        // always get 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        int degree = 0;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                ExifInterface exifInterface = new ExifInterface(stream);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                logger.info("read image orientation: " + orientation);
                // Only the three plain rotations count; normal, missing and mirrored orientations
                // all give 0.
                if (ExifInterface.ORIENTATION_ROTATE_90 == orientation) {
                    degree = 90;
                } else if (ExifInterface.ORIENTATION_ROTATE_180 == orientation) {
                    degree = 180;
                } else if (ExifInterface.ORIENTATION_ROTATE_270 == orientation) {
                    degree = 270;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(stream);
        }
        return degree;
    }

    /**
     * Ignores null and only prints close failures, so finally blocks can pass streams that were
     * never opened.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
