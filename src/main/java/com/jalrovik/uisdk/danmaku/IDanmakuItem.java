package com.jalrovik.uisdk.danmaku;

import android.graphics.Canvas;

/**
 * One danmaku drawn on a shared canvas.
 */
public interface IDanmakuItem {

    void doDraw(Canvas canvas);

    void release();

    /**
     * @return true once the item has left the canvas
     */
    boolean isOut();

    float getWidth();

    float getHeight();

    void updateDanmaku(DanmakuCommand command);

    /**
     * DanmakuView calls this before updateDanmaku and again on every resize.
     */
    void sizeChanged(int width, int height);
}
