/*
 * Plain holder filled by PalettePresenter.toXyLine: cid, colour and width come from the message,
 * and the points are rounded to whole pixels.
 */
package com.jalrovik.uisdk.annotation;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * One annotation stroke. Colour 0 marks an eraser stroke.
 */
public class XyLine {
    public String cid;
    public int color;
    public float width;
    public List<Point> points = new ArrayList<>();

    public XyLine(String cid, int color, float width) {
        this.cid = cid;
        this.color = color;
        this.width = width;
    }
}
