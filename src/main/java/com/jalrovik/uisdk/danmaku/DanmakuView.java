package com.jalrovik.uisdk.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the meeting's current danmaku (caption) line over the video; a new command replaces it,
 * and a scrolling line is redrawn every frame.
 */
public class DanmakuView extends View {
    /**
     * Volatile because show writes it and onDraw reads it.
     */
    private volatile IDanmakuItem item;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(DanmakuCommand command) {
        IDanmakuItem next = new DanmakuItem(getContext());
        // The item is sized before the command is applied, so it lays out against the current
        // size. Before layout that size is 0 by 0, and onSizeChanged resizes the item later.
        next.sizeChanged(getWidth(), getHeight());
        next.updateDanmaku(command);
        // The item is published only once fully set up, so onDraw never sees a partial item.
        item = next;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (item != null) item.sizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (item != null) {
            item.doDraw(canvas);
            // Redraws every frame while any item exists, including one that does not move. Nothing
            // shown ever clears item.
            postInvalidateOnAnimation();
        }
    }
}
