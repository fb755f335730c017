package com.jalrovik.uisdk.annotation;

import com.jalrovik.uisdk.share.whiteboard.message.PenType;

/**
 * What a whiteboard toolbar reports: marking opened or closed, pen or colour changed, clear all.
 */
public interface BaseWhiteboardToolbarListener {

    /**
     * Reports the pen type and colour that marking opens with.
     */
    void onOpenMark(PenType type, int color);

    void onCloseMark();

    void onPenStateChanged(PenType type, int color);

    void onClearAll();
}
