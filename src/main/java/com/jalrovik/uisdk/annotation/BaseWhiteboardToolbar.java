/*
 * Abstract base for annotation toolbars that holds the selected pen type and color, owns the
 * color-picker popup, and tells taps apart from drags. Subclasses build their views in initView
 * and create colorSelectorWindow in initColorSelectorPopupWindow. Both run from the constructor in
 * that order, before subclass field initializers, so they cannot rely on values those initializers
 * set. Touch interception records where the finger went down, and on a move or up it takes the
 * gesture away from child views once the finger has moved beyond the touch slop.
 */
package com.jalrovik.uisdk.annotation;

import android.content.Context;
import android.log.L;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.core.widget.PopupWindowCompat;

import com.jalrovik.uisdk.share.whiteboard.message.PenType;

public abstract class BaseWhiteboardToolbar extends LinearLayout {

    private static final String TAG = "BaseWhiteboardToolbar";

    public static final int BAR_WHITEBOARD = 0;
    public static final int BAR_SHARE_IMAGE = 1;
    public static final int BAR_SHARE_SCREEN = 2;

    public static final int COLOR_RED = 0xff6666;
    public static final int COLOR_BLUE = 0x2081BF;
    public static final int COLOR_YELLOW = 0xFFC766;
    public static final int COLOR_BLACK = 0x181818;

    /**
     * Null until a subclass creates it; isColorSelectorShowing treats null as not showing.
     */
    protected PopupWindow colorSelectorWindow;
    protected BaseWhiteboardToolbarListener whiteboardToolbarListener;
    protected PenType currentPen = PenType.OPAQUE;
    protected int currentPenColor = COLOR_BLUE;

    private float xDownInScreen;
    private float yDownInScreen;
    private float xInScreen;
    private float yInScreen;

    public BaseWhiteboardToolbar(Context context) {
        this(context, null);
    }

    public BaseWhiteboardToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWhiteboardToolbar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
        initColorSelectorPopupWindow(context);
    }

    public abstract void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr);
    public abstract void initColorSelectorPopupWindow(Context context);

    public void addWhiteboardToolbarListener(BaseWhiteboardToolbarListener whiteboardToolbarListener){
        this.whiteboardToolbarListener = whiteboardToolbarListener;
    }

    public void showColorSelector(View view, int xOff, int yOff, int gravity){
        // The guard keeps a repeated show call from re-showing a popup that is already visible.
        if (!isColorSelectorShowing()) {
            PopupWindowCompat.showAsDropDown(colorSelectorWindow, view, xOff, yOff, gravity);
        }
    }

    public void hideColorSelector()
    {
        if (isColorSelectorShowing()) {
            colorSelectorWindow.dismiss();
        }
    }

    public boolean isColorSelectorShowing(){
        return colorSelectorWindow != null && colorSelectorWindow.isShowing();
    }

    public PenType getCurrentPen() {
        return currentPen;
    }

    public int getCurrentPenColor(){
        return currentPenColor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        L.i(TAG, "base whiteboard toolbar onInterceptTouchEvent:"+ev.toString());
        switch (ev.getAction()) {
            // A down event is only recorded, and falling through to super lets child views receive
            // it.
            case MotionEvent.ACTION_DOWN:
                xDownInScreen = ev.getRawX();
                yDownInScreen = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                xInScreen = ev.getRawX();
                yInScreen = ev.getRawY();
                // Example: with a slop of 8 px, a 5 px move returns false so the child keeps the
                // gesture as a click, while a 12 px move returns true and the toolbar takes the
                // gesture.
                return !isClickedEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isClickedEvent(){
        // The slop is scaled for display density, so the same physical distance counts as a tap on
        // any screen.
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return Math.abs(xDownInScreen - xInScreen) <= touchSlop && Math.abs(yDownInScreen - yInScreen) <= touchSlop;
    }
}
