/*
 * Rounds the image by giving the view an outline of its own bounds with 6 dp corners and clipping
 * all drawing to that outline.
 */
package com.jalrovik.uisdk.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalrovik.uisdk.utils.SizeConvert;

/**
 * An ImageView clipped to rounded corners.
 */
public class RoundedImageView extends AppCompatImageView {

    private static final float CORNER_RADIUS_DP = 6;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted to pixels once in the constructor; the outline provider captures this value.
        final int radius = SizeConvert.dp2px(context, CORNER_RADIUS_DP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the current width and height on each call, so the rounded rect follows
                // size changes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
