package com.jalrovik.uisdk.annotation;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalrovik.uisdk.share.whiteboard.message.PenType;

/**
 * Annotation layer over the shared screen. While drawing is enabled, touches draw strokes with the
 * current pen; remote strokes come through PalettePresenter. Colours are RGB without alpha, like
 * the toolbar's, and get the pen's alpha here.
 */
public class PaletteView extends DrawView {

    public static final int MODE_DRAW = 1;
    public static final int MODE_ERASER = 2;

    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private int mode = MODE_DRAW;
    private boolean enableDraw;
    private PenType penType = PenType.OPAQUE;
    private int penColor = BaseWhiteboardToolbar.COLOR_BLUE;
    private float lastX;
    private float lastY;

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * @param mode MODE_DRAW or MODE_ERASER
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPen(PenType type, int color) {
        penType = type;
        penColor = color;
        // The pen type alone picks the mode, so an eraser pen erases whatever colour it carries.
        setMode(type == PenType.ERASER ? MODE_ERASER : MODE_DRAW);
    }

    public void setEnableDraw(boolean enableDraw) {
        this.enableDraw = enableDraw;
    }

    public boolean isEnableDraw() {
        return enableDraw;
    }

    public void clearAll() {
        clear();
    }

    /**
     * Each move draws the segment from the previous point, so a half transparent stroke is not
     * painted over itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDraw) {
            // Returning false lets touches reach the views below while drawing is off.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Only the first pointer's coordinates are used. UP adds no segment, because the last MOVE
        // already ended the stroke.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN starts from its own point, so the first segment does not join the previous
                // stroke.
                lastX = x;
                lastY = y;
                drawSegment(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawSegment(x, y);
                break;
            default:
                break;
        }
        return true;
    }

    private void drawSegment(float x, float y) {
        if (mode == MODE_ERASER) {
            // CLEAR wipes the pixels under the stroke, so the colour set here has no effect.
            penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            penPaint.setColor(0);
            // Pen widths are scaled by density, so width 10 at density 3 is 30 pixels.
            penPaint.setStrokeWidth(PenType.ERASER.width * getResources().getDisplayMetrics().density);
        } else {
            penPaint.setXfermode(null);
            penPaint.setColor(penColor);
            // setColor also sets alpha, so setAlpha must come after it. 127 is about half opacity.
            penPaint.setAlpha(penType == PenType.TRANSLUCENT ? 127 : 255);
            penPaint.setStrokeWidth(penType.width * getResources().getDisplayMetrics().density);
        }
        Path path = new Path();
        path.moveTo(lastX, lastY);
        // A tap draws a dot: a zero-length segment with round caps.
        path.lineTo(x == lastX && y == lastY ? x + 0.1f : x, y);
        drawLine(penPaint, path);
        // This segment's end becomes the next one's start.
        lastX = x;
        lastY = y;
    }
}
