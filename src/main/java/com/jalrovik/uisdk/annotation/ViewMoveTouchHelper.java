/*
 * Lets a view be dragged inside its parent by rewriting its layout bounds on each touch event. The
 * constructor reads status bar, notch, screen and navigation bar metrics once and builds one touch
 * listener. Each bindTouchListener overload attaches that same listener to a view, and some
 * overloads also refresh metrics or flags. The listener stores raw screen coordinates in shared
 * fields and calls layoutView. layoutView moves the view by the change since the previous event
 * and clamps it to a display area chosen by orientation. An optional TouchCallback is told of
 * down, move, and up or cancel.
 */
package com.jalrovik.uisdk.annotation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.log.L;
import android.view.MotionEvent;
import android.view.View;

import com.jalrovik.uisdk.utils.ScreenUtil;

/**
 * 该类可将一个view在根布局中拖拽移动
 */
public class ViewMoveTouchHelper {

    private static final String TAG = "ToolbarTouchHelper";
    private View.OnTouchListener listener;
    private Context context;
    private View view;     // 此次处理的view对象

    /**
     * Only VIEW_SHOW_TYPE_INNER changes behaviour: for it, layoutView reserves notch space on a
     * notched screen.
     */
    public static final int VIEW_SHOW_TYPE_INNER = 0;
    public static final int VIEW_SHOW_TYPE_OUTER = 1;    // 拖动显示在view上面的一个控件，比如工具栏的横屏模式

    /**
     * Raw position of the previous handled event. layoutView adds the difference from it and then
     * overwrites it, so each event moves the view only by its own delta.
     */
    private float xLastInScreen = -1f;
    private float yLastInScreen = -1f;
    private float xInScreen;      // 相对于整个屏幕左上角
    private float yInScreen;
    private float xInView;       // 相对view左上角
    private float yInView;
    private boolean hasNav;          // 是否存在导航栏
    private int navHeight;

    /**
     * Set after the first ACTION_MOVE and cleared on up or cancel. While it is false, a move
     * resets the last position so the view does not jump from a stale point.
     */
    private boolean isMoving = false;
    private int viewShowType = VIEW_SHOW_TYPE_INNER;   // 拖动view与被拖动View的显示关系，目前两个仅仅用于刘海屏判断，是否需要为刘海屏多留出状态栏的空间

    private int statusBarHeight;
    private boolean isCanPositionStatusBar;  // view显示可入状态栏
    private TouchCallback touchCallback;
    private int screenWidth;
    private int screenHeight;
    private boolean hasNotch;
    private int notchHeight;

    /**
     * Shortcut that lets the view be placed over the status bar.
     */
    public ViewMoveTouchHelper(Context context, boolean isHasNav) {
        this(context, isHasNav, true);
    }


    public ViewMoveTouchHelper(Context context, boolean hasNav, boolean isCanPositionStatusBar) {
        this.hasNav = hasNav;
        this.context = context;
        this.isCanPositionStatusBar = isCanPositionStatusBar;
        // These metrics are read once here. Only the Activity overload of bindTouchListener
        // refreshes the navigation and screen sizes later, so a rotation without rebinding keeps
        // the old values.
        statusBarHeight = ScreenUtil.getStatusBarHeight(context);
        hasNotch = ScreenUtil.hasNotch(context);
        notchHeight = ScreenUtil.getNotchHeight(context);
        screenWidth = ScreenUtil.getScreenWidth(context);
        screenHeight = ScreenUtil.getScreenHeight(context);
        navHeight = ScreenUtil.getNavigationBarHeight(context);
        L.i(TAG, "isHasNav:" + hasNav + ", isCanPositionStatusBar:" + this.isCanPositionStatusBar + ",statusBarHeight:" + statusBarHeight + ",screenW:" + screenWidth + ",screenH:" + screenHeight);
        // One listener instance is shared by every bind, so all the state it writes lives in this
        // helper and not in the view.
        listener = (v, event) -> {
            L.i(TAG, "action:" + event.getAction() + ",x:" + event.getX() + ", y:" + event.getY() + ", rawX:" + event.getRawX() + ", rawY:" + event.getRawY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Last and current are set equal, so layoutView below moves the view by zero
                    // and only applies the bounds clamps.
                    xLastInScreen = xInScreen = event.getRawX();
                    yLastInScreen = yInScreen = event.getRawY();
                    xInView = event.getX();
                    yInView = event.getY();
                    if (touchCallback != null) {
                        L.i(TAG, "touch down callback");
                        touchCallback.onTouchDown(v, event);
                    }
                    layoutView();
                    break;
                case MotionEvent.ACTION_MOVE:
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY();
                    if (!isMoving) {
                        xLastInScreen = xInScreen;
                        yLastInScreen = yInScreen;
                    }
                    xInView = event.getX();
                    yInView = event.getY();
                    if (touchCallback != null) {
                        touchCallback.onTouchMoving(v, event);
                    }
                    layoutView();
                    // Set after layoutView so that this first move is measured from its own point,
                    // with zero delta.
                    isMoving = true;
                    break;
                case MotionEvent.ACTION_UP:
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY();
                    layoutView();
                    if (touchCallback != null) {
                        touchCallback.onTouchUp(v, event);
                    }
                    isMoving = false;
                    break;
                // Cancel does not lay the view out again and reports through onTouchUp, so
                // callbacks see it like a release.
                case MotionEvent.ACTION_CANCEL:
                    if (touchCallback != null) {
                        touchCallback.onTouchUp(v, event);
                    }
                    isMoving = false;
                    break;
                default:
                    break;
            }
            return true;    //此处若返回false，则不执行onclick事件
        };
    }

    /**
     * Also refreshes navigation bar presence and size and the screen sizes from the activity,
     * which is how new values are picked up after a rotation.
     */
    public void bindTouchListener(View view, Activity activity, int viewShowType, boolean isCanPositionStatusBar) {
        this.view = view;
        this.viewShowType = viewShowType;
        this.isCanPositionStatusBar = isCanPositionStatusBar;
        hasNav = ScreenUtil.isNavigationBarExist(activity);
        navHeight = ScreenUtil.getNavigationBarHeight(activity);
        screenWidth = ScreenUtil.getScreenWidth(activity);
        screenHeight = ScreenUtil.getScreenHeight(activity);
        this.view.setOnTouchListener(listener);
    }

    public void bindTouchListener(View view) {
        this.view = view;
        this.view.setOnTouchListener(listener);
    }

    /**
     * Overrides the notch detection from the constructor with the caller's value.
     */
    public void bindTouchListener(View view, boolean hasNotch, boolean isCanPositionStatusBar) {
        this.hasNotch = hasNotch;
        this.isCanPositionStatusBar = isCanPositionStatusBar;
        this.view = view;
        this.view.setOnTouchListener(listener);
    }


    /**
     * Only this overload sets touchCallback; the others leave any earlier callback in place.
     */
    public void bindTouchListener(View view, int viewShowType, TouchCallback touchCallback) {
        this.view = view;
        this.viewShowType = viewShowType;
        this.view.setOnTouchListener(listener);
        this.touchCallback = touchCallback;
    }


    /**
     * Detaches only the most recently bound view; touchCallback and the stored positions are kept.
     */
    public void unbindTouchListener() {
        if (view != null) {
            view.setOnTouchListener(null);
        }
    }

    private void layoutView() {
        if (view != null) {
            L.i(TAG, "xInScreen:" + xInScreen + ",yInScreen:" + yInScreen +
                    ", xLastInScreen:" + xLastInScreen +
                    ", yLastInScreen:" + yLastInScreen +
                    ",xInView:" + xInView + ",yInView:" + yInView);
            // Example: left 100, previous raw x 300 and new raw x 350 give left 150. The int cast
            // truncates fractional pixel deltas.
            int left = view.getLeft() + (int) (xInScreen - xLastInScreen);            // 这里view.getLeft()是相对布局左上角
            xLastInScreen = xInScreen;
            int top = view.getTop() + (int) (yInScreen - yLastInScreen);
            yLastInScreen = yInScreen;

            L.i(TAG, "before, left:" + left + ", top:" + top);

            if (left < 0) {
                left = 0;
            }

            // When the view may not cover the status bar, the top edge stops at statusBarHeight,
            // for example 80 px, instead of at 0.
            if (isCanPositionStatusBar) {
                if (top < 0) {
                    top = 0;
                }
            } else {
                if (top < statusBarHeight) {
                    top = statusBarHeight;
                }
            }
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();

            int displayWidth, displayHeigh;
            // Min and max of the stored sizes make the result match the current orientation,
            // whichever way the sizes were measured. Example: 1080 x 2340 with a 126 px navigation
            // bar gives 1080 x 2214.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                displayWidth = Math.min(screenHeight, screenWidth);
                displayHeigh = Math.max(screenHeight, screenWidth);
                if (hasNav) {
                    displayHeigh -= navHeight;      // 竖屏模式下，减去底部导航栏
                }
                // 如果是刘海屏，且该view是浮窗在上方，则为使其不占用状态栏空间，需要限制该view拖拽的高和宽
                if (hasNotch && viewShowType == VIEW_SHOW_TYPE_INNER) {
                    // A notch height of 0 falls back to the status bar height, so with an 80 px
                    // status bar the height shrinks by 80.
                    displayHeigh -= (notchHeight > 0) ? notchHeight : statusBarHeight;
                }
            } else {
                // In landscape the longer side is the width, from the sizes the last bind refreshed.
                displayHeigh = Math.min(screenHeight, screenWidth);
                displayWidth = Math.max(screenHeight, screenWidth);
                if (hasNav) {
                    displayWidth -= navHeight;      // 横屏模式下，减去侧边导航栏
                }
                // 如果是刘海屏，且该view是浮窗在上方，则为使其不占用状态栏空间，需要限制该view拖拽的高和宽
                if (hasNotch && viewShowType == VIEW_SHOW_TYPE_INNER) {
                    displayWidth -= (notchHeight > 0) ? notchHeight : statusBarHeight;
                }
            }

            L.i(TAG, "display w:" + displayWidth + ", h:" + displayHeigh);

            // The right clamp is skipped when left is 0, so a view wider than the display stays
            // pinned at the left edge. The same rule holds for top below.
            if (left != 0 && right >= displayWidth) {
                left = displayWidth - view.getWidth();
                right = displayWidth;
                L.i(TAG, "view width:" + view.getWidth());
            }
            if (top != 0 && bottom >= displayHeigh) {
                top = displayHeigh - view.getHeight();
                bottom = displayHeigh;
                L.i(TAG, "view height:" + view.getHeight());
            }

            L.i(TAG, "left:" + left + ", top:" + top + ", right:" + right + ", bottom:" + bottom);
            // layout sets the bounds directly without changing layout params, so a later layout
            // pass of the parent can move the view back.
            view.layout(left, top, right, bottom);
        }
    }

    /**
     * onTouchDown and onTouchMoving run before the view is moved for that event, and onTouchUp
     * runs after it.
     */
    public interface TouchCallback {

        void onTouchDown(View view, MotionEvent event);

        void onTouchMoving(View view, MotionEvent event);

        void onTouchUp(View view, MotionEvent event);
    }


}
