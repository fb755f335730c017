package com.jalrovik.uisdk.share.whiteboard.message;

/**
 * Pen of the whiteboard and annotation toolbars. The width is the stroke width sent with a line;
 * receivers draw width 3 opaque and width 18 half transparent, and colour 0 erases.
 */
public enum PenType {
    /** 画笔 */
    OPAQUE(3),
    /** 荧光笔 */
    TRANSLUCENT(18),
    /** 橡皮擦 */
    ERASER(30);

    /**
     * Widths are in board pixels. 18 also marks a line as half transparent, so it must stay
     * different from the other widths.
     */
    public final int width;

    PenType(int width) {
        this.width = width;
    }
}
