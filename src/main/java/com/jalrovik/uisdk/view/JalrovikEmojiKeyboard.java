package com.jalrovik.uisdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.jalrovik.uisdk.utils.ScreenUtil;

/**
 * Measures the soft keyboard shown over an activity's window.
 */
public class JalrovikEmojiKeyboard {

    private final Activity activity;

    public JalrovikEmojiKeyboard(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return the height in px that the soft keyboard covers now: the part of the screen below
     * the window's visible frame, less a shown navigation bar; 0 when it is closed
     */
    public int getSoftKeyboardHeight() {
        View decorView = activity.getWindow().getDecorView();
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        // With a root height of 2400 and a visible frame ending at 1500, 900 px is covered; a 130
        // px bar leaves 770.
        int height = decorView.getRootView().getHeight() - r.bottom;
        if (ScreenUtil.isNavigationBarExist(activity)) {
            height -= ScreenUtil.getNavigationBarHeight(activity);
        }
        // Clamped so that subtracting the bar never gives a negative height.
        return Math.max(height, 0);
    }
}
