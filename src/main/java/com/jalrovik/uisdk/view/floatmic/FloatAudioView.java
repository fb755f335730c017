/*
 * Lets the user drag this container around the activity window by calling layout() with new bounds
 * while a finger moves over it. onMeasure caches the view's own size and the usable screen area
 * for the current orientation. onTouchEvent uses both to shift the view and clamp it on screen.
 * After a release, the host reads isDrag to tell a tap from a drag, and isMove to know whether the
 * view ever left its laid-out spot.
 */
package com.jalrovik.uisdk.view.floatmic;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrovik.uisdk.XyCallActivity;
import com.jalrovik.uisdk.utils.DisplayUtils;
import com.jalrovik.uisdk.utils.NavitionUtils;
import com.jalrovik.uisdk.utils.ScreenUtil;

public class FloatAudioView extends LinearLayout {

    /**
     * Kept for onMeasure, which casts it to XyCallActivity, so this view must be inflated with
     * that activity as its context.
     */
    private Context mContext;
    private int width;
    private int height;

    /**
     * Set by the first drag and kept across gestures until setMove(false); isDrag, by contrast, is
     * reset at each ACTION_DOWN.
     */
    private boolean isMove;
    private boolean isDrag = false;

    /**
     * Right and bottom limits for dragging, recomputed on every measure pass so a rotation picks
     * up the new orientation.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Touch point at ACTION_DOWN in this view's own coordinates, not screen coordinates.
     */
    private float downX;
    private float downY;


    public FloatAudioView(Context context) {
        super(context);
        mContext = context;
    }

    public FloatAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    public FloatAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        View view = ((XyCallActivity) mContext).getWindow().findViewById(android.R.id.navigationBarBackground);

        // In landscape the status bar is taken off the width, and in portrait off the height. The
        // navigation bar is also taken off only when hasNavigationBar is true and the window holds
        // the bar's background view. E.g. portrait 1080x2340 with an 80 px status bar and a 130 px
        // navigation bar gives a 1080x2130 drag area.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = ScreenUtil.getScreenHeight(mContext);
            if (NavitionUtils.hasNavigationBar(mContext)) {
                if (view == null) {
                    screenWidth = ScreenUtil.getScreenWidth(mContext) - DisplayUtils.getStatusBarHeight(mContext);
                } else {
                    screenWidth = ScreenUtil.getScreenWidth(mContext) - DisplayUtils.getStatusBarHeight(mContext) - getNavigationBarHeight(mContext);
                }
            } else {
                screenWidth = ScreenUtil.getScreenWidth(mContext) - DisplayUtils.getStatusBarHeight(mContext);
            }
        } else {
            screenWidth = ScreenUtil.getScreenWidth(mContext);
            if (NavitionUtils.hasNavigationBar(mContext)) {
                if (view == null) {
                    screenHeight = ScreenUtil.getScreenHeight(mContext) - DisplayUtils.getStatusBarHeight(mContext);
                } else {
                    screenHeight = ScreenUtil.getScreenHeight(mContext) - DisplayUtils.getStatusBarHeight(mContext) - getNavigationBarHeight(mContext);
                }
            } else {
                screenHeight = ScreenUtil.getScreenHeight(mContext) - DisplayUtils.getStatusBarHeight(mContext);
            }
        }
    }

    // 获取底部导航栏高度
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isEnabled()) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isDrag = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // getX/getY are relative to the view, and each accepted step moves the view
                    // under the finger, so these distances measure only the motion since the last
                    // relayout. E.g. down at x=20, move to x=35: distanceX is 15, the view shifts
                    // right 15 px and the finger is again near x=20 inside it.
                    float distanceX = moveX - downX;
                    float distanceY = moveY - downY;
                    float absDistanceX = Math.abs(distanceX);
                    float absDistanceY = Math.abs(distanceY);
                    // Each move event is judged on its own: steps of 10 px or less on both axes
                    // neither move the view nor count as a drag, so a slightly shaky tap still
                    // registers as a tap.
                    if (absDistanceX > 10 || absDistanceY > 10) {
                        isDrag = true;
                        isMove = true;
                        int oldLeft = (int) (getLeft() + distanceX);
                        int oldRight = oldLeft + width;
                        int oldTop = (int) (getTop() + distanceY);
                        int oldBottom = oldTop + height;
                        int left = oldLeft,top = oldTop,right = oldRight,bottom = oldBottom;

                        //不能移动到屏幕外
                        if (oldLeft < 0) {
                            left = 0;
                            right = left + width;
                        } else if (oldRight > screenWidth) {
                            right = screenWidth;
                            left = right - width;
                        }
                        if (oldTop < 0) {
                            top = 0;
                            bottom = top + height;
                        } else if (oldBottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - height;
                        }

                        //加上移动的位置，新位置
                        layout(left, top, right, bottom);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    break;

            }
            // Consumes the whole gesture while enabled; when disabled, returning false lets the
            // touch go to the parent.
            return true;

        } else {
            return false;
        }
    }

    public boolean isDrag() {
        return isDrag;
    }

    public boolean isMove() {
        return isMove;
    }

    public void setMove(boolean isMove) {
        this.isMove = isMove;
    }

}
