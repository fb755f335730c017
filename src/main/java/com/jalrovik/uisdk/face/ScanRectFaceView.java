/*
 * Places and draws a bracket frame for one detected face. The setters for view size, cell size and
 * view offset only store their values, which are used in the next setLayoutPosition. That call
 * clamps the rectangle to the video, shifts it by the offset, records the frame size and sets the
 * view bounds directly. onDraw works from frameWidth and frameHeight, not the view size, so a
 * subclass that enlarges the view keeps the brackets on the face.
 */
package com.jalrovik.uisdk.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.jalrovik.uisdk.utils.SizeConvert;

/**
 * Scan frame around a detected face: four corner brackets on the face rectangle. The rectangle
 * comes in the video's coordinates; the video sits at the view position inside the cell, so the
 * frame is moved by that position and kept inside the video.
 */
public class ScanRectFaceView extends FaceView {

    private static final int LINE_WIDTH_IN_DP = 2;
    private static final int CORNER_LENGTH_IN_DP = 16;
    private static final int DEFAULT_SIZE_IN_DP = 120;

    protected final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cornerLength;

    private long faceId;
    private long participantId;

    protected int startX;
    protected int startY;
    protected int endX;
    protected int endY;
    /** Size of the face frame, which the view's top-left corner holds. */
    protected int frameWidth;
    protected int frameHeight;

    private int cellW;
    private int cellH;
    /**
     * Zero means not yet known; setLayoutPosition then falls back to the cell size, and after that
     * to no limit.
     */
    private int viewW;
    private int viewH;
    private float viewX;
    private float viewY;

    public ScanRectFaceView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void initView(Context context) {
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.rgb(0x20, 0xC0, 0xFF));
        framePaint.setStrokeWidth(SizeConvert.dp2px(context, LINE_WIDTH_IN_DP));
        cornerLength = SizeConvert.dp2px(context, CORNER_LENGTH_IN_DP);
    }

    @Override
    public void setFaceId(long faceId) {
        this.faceId = faceId;
        // -1 means no face, which hides the frame.
        setVisibility(faceId == -1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public long getFaceId() {
        return faceId;
    }

    @Override
    public void setParticipantId(long participantId) {
        this.participantId = participantId;
    }

    @Override
    public long getParticipantId() {
        return participantId;
    }

    /**
     * The scan frame shows no name.
     */
    @Override
    public void setName(String name) {
    }

    @Override
    public void setPosition(String position) {
    }

    /**
     * The frame has no child views to size.
     */
    @Override
    public void setContentSize() {
    }

    @Override
    public void setLayoutPosition(boolean isZoomFace, int left, int top, int right, int bottom) {
        // Right and bottom are clamped to the video size, else the cell size, else not at all;
        // left and top are clamped only to zero. Example: left -10, right 700, viewW 640 and viewX
        // 40 give startX 40, endX 680 and frameWidth 640.
        int maxX = viewW > 0 ? viewW : (cellW > 0 ? cellW : Integer.MAX_VALUE);
        int maxY = viewH > 0 ? viewH : (cellH > 0 ? cellH : Integer.MAX_VALUE);
        startX = Math.max(0, left) + (int) viewX;
        startY = Math.max(0, top) + (int) viewY;
        endX = Math.min(right, maxX) + (int) viewX;
        endY = Math.min(bottom, maxY) + (int) viewY;
        // Kept at zero or more: a rectangle wholly past the limit, such as left 700 with viewW 640
        // and viewX 40, gives startX 740 and endX 680.
        frameWidth = Math.max(0, endX - startX);
        frameHeight = Math.max(0, endY - startY);
        placeView();
    }

    /**
     * Bounds are set directly, as NameplateFaceView does; the next layout pass can override them.
     */
    protected void placeView() {
        setLeft(getStartX());
        setTop(getStartY());
        setRight(getEndX());
        setBottom(getEndY());
        invalidate();
    }

    @Override
    public int getStartX() {
        return startX;
    }

    @Override
    public int getStartY() {
        return startY;
    }

    @Override
    public int getEndX() {
        return endX;
    }

    @Override
    public int getEndY() {
        return endY;
    }

    @Override
    public int getViewWidth() {
        // Includes any widening a subclass made beyond the frame, unlike frameWidth.
        return endX - startX;
    }

    @Override
    public void setCellSize(int width, int height) {
        // Only stored; call this before setLayoutPosition for it to take effect.
        cellW = width;
        cellH = height;
    }

    @Override
    public void setViewSize(int width, int height) {
        viewW = width;
        viewH = height;
    }

    @Override
    public void setViewPosition(float x, float y) {
        viewX = x;
        viewY = y;
    }

    @Override
    public int getDefaultWidth() {
        // Square default of 120 dp on each side, returned in pixels.
        return SizeConvert.dp2px(getContext(), DEFAULT_SIZE_IN_DP);
    }

    @Override
    public int getDefaultHeight() {
        return SizeConvert.dp2px(getContext(), DEFAULT_SIZE_IN_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are inset by half the stroke width so the stroke is not cut off at the view's
        // edges.
        float half = framePaint.getStrokeWidth() / 2;
        float l = half;
        float t = half;
        float r = frameWidth - half;
        float b = frameHeight - half;
        // Corner length is capped at half the shorter side so opposite brackets never cross: a 20
        // px frame with 32 px corners draws 10 px brackets.
        float c = Math.min(cornerLength, Math.min(frameWidth, frameHeight) / 2f);
        // top-left, top-right, bottom-left, bottom-right
        canvas.drawLine(l, t, l + c, t, framePaint);
        canvas.drawLine(l, t, l, t + c, framePaint);
        canvas.drawLine(r, t, r - c, t, framePaint);
        canvas.drawLine(r, t, r, t + c, framePaint);
        canvas.drawLine(l, b, l + c, b, framePaint);
        canvas.drawLine(l, b, l, b - c, framePaint);
        canvas.drawLine(r, b, r - c, b, framePaint);
        canvas.drawLine(r, b, r, b - c, framePaint);
    }
}
