package com.valvirex.sdk.model;

import java.util.Arrays;

/**
 * A pen message from the whiteboard server (type 1 = a line, 2 = clear all). The line is drawn
 * through its points, given as x,y pairs in a flat array; cid identifies it in the receipt.
 */
public class LineMessage extends BaseMessage {
    private String cid;
    /**
     * Flat x,y pairs, so the length is even and the point count is half of it: 6 floats are 3
     * points.
     */
    private float[] points;
    private int color;
    private float width;

    /**
     * The type comes from outside, 1 or 2, unlike the fixed types of the other messages; the other
     * fields stay unset until Gson fills them.
     */
    public LineMessage(int type) {
        super(type);
    }

    public String getCid() {
        return cid;
    }

    public float[] getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "LineMessage{" +
                "type=" + getType() +
                ", cid='" + cid + '\'' +
                ", points=" + Arrays.toString(points) +
                ", color=" + color +
                ", width=" + width +
                '}';
    }
}
