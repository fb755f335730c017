/*
 * Canvas view that renders annotation strokes into an off-screen bitmap and paints that bitmap in
 * onDraw. Both drawLine overloads lazily create a square ARGB_8888 bitmap whose side is the larger
 * screen dimension, so it covers the screen in either orientation. One overload draws a ready
 * Path; the other rebuilds paths from a map of XyLine records. clear wipes the bitmap but keeps
 * it, while reset recycles it so the next drawLine allocates a new one.
 */
package com.jalrovik.uisdk.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.log.L;
import android.util.AttributeSet;
import android.view.View;

import com.jalrovik.uisdk.utils.ScreenUtil;

import java.util.Map;

public class DrawView extends View {

    private static final String TAG = "DrawView";
    private Paint paint;
    /**
     * 模式为SRC：显示上层绘制图片 A  绘制A图
     */
    private PorterDuffXfermode drawMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    private PorterDuffXfermode eraserMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void drawLine(Paint paint, Path path) {
        if (null == cacheBitmap) {
            int w = ScreenUtil.getScreenWidth(getContext());
            int h = ScreenUtil.getScreenHeight(getContext());
            // Example: on a 1080x2340 screen the bitmap is 2340x2340, about 21.9 MB at 4 bytes per
            // pixel.
            int length = Math.max(h, w);
            cacheBitmap = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }

        cacheCanvas.drawPath(path, paint);
        invalidate();
    }

    /**
     * The caller's paint is changed (color, xfermode, alpha, stroke width) and is left in the
     * state set for the last line.
     */
    public void drawLine(Paint paint, float ratio, Map<String, XyLine> lines) {
        L.i(TAG, "drawLine for config, width:" + getWidth() + ",height:" + getHeight());
        if (null == cacheBitmap) {
            int w = ScreenUtil.getScreenWidth(getContext());
            int h = ScreenUtil.getScreenHeight(getContext());
            int length = Math.max(h, w);
            cacheBitmap = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }

        for (XyLine line : lines.values()) {
            Path path = new Path();
            paint.setColor(line.color);

            // Color 0 marks an eraser stroke; CLEAR mode turns the pixels under the path back to
            // transparent.
            if (line.color == 0) {
                //擦除模式
                paint.setXfermode(eraserMode);
                paint.setAlpha(0);
            } else {
                //正常绘制
                paint.setXfermode(drawMode);
                // Only widths 3 and 18 override alpha. Any other width keeps the alpha byte that
                // setColor took from line.color.
                if (line.width == 3) {
                    paint.setAlpha(255);
                }
                if (line.width == 18) {
                    paint.setAlpha(127);
                }
            }
            // Only the stroke width is scaled, and points are used as given. For example, width 18
            // with ratio 1.5 strokes 27 px.
            paint.setStrokeWidth(line.width * ratio);

            for (int i = 0; i < line.points.size(); i++) {
                Point point = line.points.get(i);
                // The first point starts the path and each later point adds a straight segment to
                // it.
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            L.i(TAG, "draw line, color:" + line.color + ", width:" + line.width + ", points:" + line.points.size() + ", cid:" + line.cid);
            cacheCanvas.drawPath(path, paint);
            path.reset();
        }
        invalidate();
    }

    public void clear() {
        if (cacheBitmap == null) {
            return;
        }
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    public void reset() {
        if (cacheBitmap != null) {
            if (!cacheBitmap.isRecycled()) {
                cacheBitmap.recycle();
            }
            cacheBitmap = null;
        }
        // postInvalidate, unlike invalidate, may be called from any thread.
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != cacheBitmap) {
            // The bitmap is drawn at the origin without scaling, so any part beyond the view
            // bounds is clipped.
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
    }
}
