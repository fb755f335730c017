/*
 * Registers a global layout listener on the activity's decor view and compares each new
 * visible-frame height with the last one it accepted. The first layout only records a baseline.
 * Later drops or rises of more than 200 px are reported to the listener and become the new
 * baseline, while smaller changes leave the baseline alone.
 */
package com.jalrovik.uisdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard opens or closes over an activity, from the changes of the window's
 * visible height: a shrink or growth of more than 200 px is taken as the keyboard.
 */
public class SoftKeyBoardListener {

    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private OnSoftKeyBoardChangeListener listener;
    private int rootViewVisibleHeight;

    public SoftKeyBoardListener(Activity activity) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            // A height of 0 means no baseline yet, so the first measurement is stored and not
            // reported.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            // Example: baseline 1800 and visible 1100 give 700 > 200, so keyBoardShow(700) is
            // called and the baseline becomes 1100; a later 1800 then gives keyBoardHide(700).
            if (rootViewVisibleHeight - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                if (listener != null) {
                    listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                }
                // The baseline moves even when no listener is set, so a listener set later
                // measures only from that point.
                rootViewVisibleHeight = visibleHeight;
            } else if (visibleHeight - rootViewVisibleHeight > MIN_KEYBOARD_HEIGHT) {
                if (listener != null) {
                    listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
            }
        });
    }

    public void setListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
