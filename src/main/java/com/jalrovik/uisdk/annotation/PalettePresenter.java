package com.jalrovik.uisdk.annotation;

import android.graphics.Paint;
import android.graphics.Point;

import com.valvirex.sdk.model.LineMessage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the annotation lines that others send while the screen is shared. Their points are in the
 * pixels of the shared frame, which is captured at the screen's size, so they are drawn as they
 * are, at ratio 1.
 */
public class PalettePresenter {

    private static final float RATIO = 1f;

    private final PaletteView paletteView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    public PalettePresenter(PaletteView paletteView) {
        this.paletteView = paletteView;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void drawLineMessage(LineMessage message) {
        Map<String, XyLine> lines = new LinkedHashMap<>();
        lines.put(message.getCid(), toXyLine(message));
        paletteView.drawLine(paint, RATIO, lines);
    }

    /**
     * Lines keep their order, so later strokes and erasures land on top.
     */
    public void drawLineMessages(List<LineMessage> messages) {
        Map<String, XyLine> lines = new LinkedHashMap<>();
        for (LineMessage message : messages) {
            // When messages share a cid, put keeps the latest line but leaves it at the first
            // one's position in the order.
            lines.put(message.getCid(), toXyLine(message));
        }
        paletteView.drawLine(paint, RATIO, lines);
    }

    /**
     * The message's points are x,y pairs in one flat array.
     */
    public static XyLine toXyLine(LineMessage message) {
        // A null point array yields a line with no points.
        XyLine line = new XyLine(message.getCid(), message.getColor(), message.getWidth());
        float[] points = message.getPoints();
        if (points != null) {
            // The check i + 1 < length drops a trailing unpaired value, so 5 values give 2 points.
            // Coordinates round to whole pixels, so 10.5 becomes 11.
            for (int i = 0; i + 1 < points.length; i += 2) {
                line.points.add(new Point(Math.round(points[i]), Math.round(points[i + 1])));
            }
        }
        return line;
    }
}
