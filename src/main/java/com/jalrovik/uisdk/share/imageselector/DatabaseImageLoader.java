package com.jalrovik.uisdk.share.imageselector;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.log.L;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads media store thumbnails by image id off the main thread, turned upright by the image's
 * orientation, and keeps recent ones in memory. A recycled view shows only the image it last asked
 * for. close() stops loading.
 */
public class DatabaseImageLoader {
  /**
   * sizeOf counts bitmap bytes. A 512x384 ARGB_8888 thumbnail is 786,432 bytes, so about 21 of
   * them fit.
   */
  private static final int CACHE_SIZE_BYTES = 16 * 1024 * 1024;

  private final ContentResolver resolver;
  /**
   * At most two thumbnails decode at once. Further requests wait in the queue.
   */
  private final ExecutorService executor = Executors.newFixedThreadPool(2);
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>(CACHE_SIZE_BYTES) {
    @Override
    protected int sizeOf(Integer key, Bitmap value) {
      return value.getByteCount();
    }
  };

  public DatabaseImageLoader(Context context) {
    resolver = context.getContentResolver();
  }

  /**
   * @param orientation clockwise rotation in degrees, as the media store gives it
   */
  public void loadImage(final int mediaStoreId, final ImageView view, final int orientation) {
    // The tag is set first, so a result for an earlier id that arrives after the view was reused
    // is dropped by the check below.
    view.setTag(mediaStoreId);
    Bitmap cached = cache.get(mediaStoreId);
    if (cached != null) {
      view.setImageBitmap(cached);
      return;
    }
    // Clears the old image, so a recycled view shows nothing stale while loading.
    view.setImageDrawable(null);
    executor.execute(() -> {
      Bitmap bitmap = null;
      try {
        bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, mediaStoreId,
            MediaStore.Images.Thumbnails.MINI_KIND, null);
      } catch (Exception e) {
        L.e("load thumbnail failed, id: " + mediaStoreId + ", " + e);
      }
      // On failure nothing is cached and the view stays empty. A later call tries again.
      if (bitmap == null) {
        return;
      }
      // 0 and multiples of 360 skip the copy. Negative values are rotated as given.
      if (orientation % 360 != 0) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      }
      // The rotated bitmap is cached under the id alone, so a later call with another orientation
      // gets this rotation.
      cache.put(mediaStoreId, bitmap);
      final Bitmap result = bitmap;
      mainHandler.post(() -> {
        if (Integer.valueOf(mediaStoreId).equals(view.getTag())) {
          view.setImageBitmap(result);
        }
      });
    });
  }

  public void close() {
    // Running loads are interrupted and queued ones dropped, and results already posted are
    // removed. A later loadImage has its task rejected by the shut down executor.
    executor.shutdownNow();
    mainHandler.removeCallbacksAndMessages(null);
    cache.evictAll();
  }
}
