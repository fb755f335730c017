/*
 * A compound view pairing a seek bar with a number label that floats above its thumb. Every
 * progress change, from a drag or from setProgress, goes to the optional listener, becomes the
 * label text and moves the label over the thumb; the label is shown only while the user drags and
 * is hidden when the touch ends.
 */
package com.jalrovik.uisdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrovik.uisdk.R;

public class CustomTextSeekBar extends LinearLayout {
    private TextView textView;
    private ProgressChangeListener mCallback;

    public void setCallback(ProgressChangeListener callback) {
        mCallback = callback;
    }

    public interface ProgressChangeListener {
        void onProgressChanged(int progress);
    }

    private SeekBar mSeekBar;
    private float mSeekBarWidth;
    private float mFloatTextWidth;
    private Context mContext;

    public CustomTextSeekBar(Context context) {
        super(context);
        mContext = context;
        initView();

    }

    public CustomTextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();

    }

    public CustomTextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();

    }

    private void initView() {
        // Inflates into this LinearLayout itself; the findViewById calls below depend on it having
        // run first.
        View.inflate(mContext, R.layout.layout_custom_seekbarview, this);
        textView = findViewById(R.id.seek_text);
        mSeekBar = findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user and programmatic changes alike, before the label is updated.
                if (mCallback != null)
                    mCallback.onProgressChanged(progress);
                if (fromUser) {
                    textView.setVisibility(View.VISIBLE);
                }
                textView.setText(String.valueOf(progress));
                mSeekBarWidth = mSeekBar.getWidth() - mSeekBar.getPaddingStart() - mSeekBar.getPaddingEnd();

                // Center the floating label over the thumb position
                mFloatTextWidth = textView.getWidth();
                int progressNow = progress;
                int max = seekBar.getMax();
                max=Math.abs(max);
                // Example: width 600 with 20 padding on each side gives 560; with max 100 that is
                // 5.6 px per step, so progress 50 and a 40 px label give x = 20 - 20 + 280 = 280.
                float pixelsPerProgress = mSeekBarWidth / max;
                float offsetFloat = pixelsPerProgress * progressNow;
                float xPositon=mSeekBar.getPaddingStart() - mFloatTextWidth / 2 + offsetFloat;
                textView.setX(xPositon);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textView.setVisibility(INVISIBLE);
            }
        });
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setProgress(int progress) {
        // Reaches the same change listener with fromUser false, so the label text and position
        // update but its visibility is left as it was.
        mSeekBar.setProgress(progress);
    }

}
