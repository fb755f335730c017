package com.jalrovik.uisdk.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores taps coming within 500 ms of the last one it passed on, so a
 * double tap runs its action once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * Starting one interval in the past lets the first tap through even when elapsedRealtime is
     * still under 500 ms.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            // Only taps that are passed on reset the clock. Taps every 300 ms fire at 0, 600 and
            // 1200 ms.
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
