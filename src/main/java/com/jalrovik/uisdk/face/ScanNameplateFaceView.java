/*
 * Extends the scan frame with a translucent plate drawn right below the face rectangle.
 * setLayoutPosition lets the parent place the frame, then widens and lengthens the bounds by the
 * plate size measured from the current text. onDraw draws the brackets through the parent, then
 * the plate starting at frameHeight.
 */
package com.jalrovik.uisdk.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.utils.SizeConvert;

/**
 * Scan frame with a nameplate under it: the name, and the position on a second line when there
 * is one. The view reaches down over the plate and is at least as wide as the plate.
 */
public class ScanNameplateFaceView extends ScanRectFaceView {

    private static final int PLATE_PADDING_IN_DP = 6;
    private static final int PLATE_MIN_WIDTH_IN_DP = 120;

    private final Paint platePaint = new Paint();
    private final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String name;
    private String position;

    public ScanNameplateFaceView(Context context) {
        super(context);
        // Black at alpha 0x99 of 0xFF, so the video shows through the plate.
        platePaint.setColor(Color.argb(0x99, 0, 0, 0));
        namePaint.setColor(Color.WHITE);
        positionPaint.setColor(Color.LTGRAY);
        setContentSize();
    }

    /**
     * Only redraws; the bounds that make room for the plate are measured in setLayoutPosition, so
     * changed text needs that call again to fit.
     */
    @Override
    public void setName(String name) {
        this.name = name;
        invalidate();
    }

    @Override
    public void setPosition(String position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void setContentSize() {
        namePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.face_view_name_small));
        positionPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.face_view_position_small));
    }

    private int padding() {
        return SizeConvert.dp2px(getContext(), PLATE_PADDING_IN_DP);
    }

    /**
     * Two paddings plus one line, and a second line when a position is set; for example, 12 px
     * padding, 30 px name spacing and 24 px position spacing give 12*2+30+24 = 78.
     */
    private int plateHeight() {
        float height = padding() * 2 + namePaint.getFontSpacing();
        if (!TextUtils.isEmpty(position)) {
            height += positionPaint.getFontSpacing();
        }
        return (int) Math.ceil(height);
    }

    private int plateWidth() {
        float text = Math.max(name == null ? 0 : namePaint.measureText(name),
                TextUtils.isEmpty(position) ? 0 : positionPaint.measureText(position));
        // The widest text plus padding on both sides, but never under the 120 dp minimum: at
        // density 2, a 301 px name gives max(240, 301+24) = 325.
        return Math.max(SizeConvert.dp2px(getContext(), PLATE_MIN_WIDTH_IN_DP), (int) Math.ceil(text) + padding() * 2);
    }

    @Override
    public void setLayoutPosition(boolean isZoomFace, int left, int top, int right, int bottom) {
        super.setLayoutPosition(isZoomFace, left, top, right, bottom);
        endX = Math.max(endX, startX + plateWidth());
        endY = endY + plateHeight();
        placeView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = frameHeight;
        canvas.drawRect(0, top, plateWidth(), top + plateHeight(), platePaint);
        float baseline = top + padding() - namePaint.ascent();
        if (name != null) {
            canvas.drawText(name, padding(), baseline, namePaint);
        }
        if (!TextUtils.isEmpty(position)) {
            canvas.drawText(position, padding(), baseline + namePaint.getFontSpacing(), positionPaint);
        }
    }
}
