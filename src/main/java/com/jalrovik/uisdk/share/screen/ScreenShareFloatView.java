/*
 * Floating window content for screen sharing: a draggable toolbar, a PaletteView for drawing
 * annotations, and a confirm dialog for clearing them. The Activity constructor inflates the
 * layout and keeps the WindowManager and LayoutParams that updateWindowXYPosition later passes to
 * updateViewLayout, so the view must already be added to that WindowManager before any resize or
 * move. With drawing off the window is menu-sized and dragging the toolbar moves the whole window.
 * With drawing on the window covers the screen less the navigation bar, and dragging moves the
 * toolbar inside it. orientationChanged recomputes these sizes and places the window at bottom
 * centre.
 */
package com.jalrovik.uisdk.share.screen;

import android.app.Activity;
import android.content.Context;
import android.log.L;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.sdk.model.LineMessage;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.annotation.PalettePresenter;
import com.jalrovik.uisdk.annotation.PaletteView;
import com.jalrovik.uisdk.annotation.PaletteViewHelper;
import com.jalrovik.uisdk.annotation.ShareScreenMarkToolbar;
import com.jalrovik.uisdk.annotation.ShareScreenStateChangeListener;
import com.jalrovik.uisdk.dialog.BlueDialogButton;
import com.jalrovik.uisdk.dialog.GreyDialogButton;
import com.jalrovik.uisdk.utils.ScreenUtil;
import com.jalrovik.uisdk.utils.SizeConvert;

import java.util.List;

/**
 * 分享时悬浮菜单.
 */

public class ScreenShareFloatView extends RelativeLayout implements IScreenRecordFloatingWIndow {

    private static final String TAG = "ScreenShareFloatView";

    /**
     * 菜单栏高度.
     */
    public static final int DEFAULT_VIEW_HEIGHT = 40;

    /**
     * 菜单栏宽度.
     */
    public static final int DEFAULT_VIEW_WIDTH = 108;

    /**
     * 悬浮窗属性及管理器.
     */
    private WindowManager.LayoutParams wmLayoutParam;
    private WindowManager windowManager;

    /**
     * 是否有虚拟栏，如果有虚拟栏需要减去虚拟栏的高宽.
     */
    private boolean hasNav;
    /**
     * Read once in the constructor and not updated on rotation; orientationChanged subtracts
     * navHeight from whichever side of the screen is longer.
     */
    private int navHeight;

    private RelativeLayout rootView;
    /**
     * 标记View.
     */
    private PaletteView paletteView;
    /**
     * 标注插件.
     */
    private ShareScreenMarkToolbar markToolbar;
    private PalettePresenter palettePresenter;
    /**
     * 确认取消框.
     */
    private FrameLayout dialog;
    private PaletteViewHelper paletteViewHelper;

    /**
     * Only the Activity constructor inflates the layout and sets the window fields; with this one
     * they stay null.
     */
    public ScreenShareFloatView(Context context) {
        super(context);
    }

    /**
     * wmParams is kept by reference, so the size and position changes below write into the
     * caller's object.
     */
    public ScreenShareFloatView(Activity context, WindowManager.LayoutParams wmParams) {
        super(context);
        initView(context);
        wmLayoutParam = wmParams;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        hasNav = ScreenUtil.isNavigationBarExist(context);
        navHeight = ScreenUtil.getNavigationBarHeight(context);
    }

    /**
     * The palette starts in draw mode with drawing disabled, so orientationChanged picks the
     * menu-sized layout until showAnnotationView.
     */
    private void initView(Activity context) {
        LayoutInflater.from(context).inflate(R.layout.layout_screen_share_float, this);
        paletteView = findViewById(R.id.toolbar_float_pv);
        paletteView.setMode(PaletteView.MODE_DRAW);
        paletteView.setEnableDraw(false);

        paletteViewHelper = new PaletteViewHelper(paletteView);
        markToolbar = findViewById(R.id.share_screen_ssmt);
        rootView = findViewById(R.id.layout_floating_window_rl);
        markToolbar.setOnTouchListener(onTouchListener);
        // The presenter wraps the same paletteView, so lines passed to drawLineMessage and local
        // drawing share one canvas.
        palettePresenter = new PalettePresenter(paletteView);
        dialog = findViewById(R.id.dialog_fl);

        TextView dialogTitle = findViewById(R.id.dialog_title_tv);
        dialogTitle.setText(R.string.clear_annotation_title);
        TextView dialogContent = findViewById(R.id.dialog_content_tv);
        dialogContent.setText(R.string.clear_annotation_content);

        GreyDialogButton secondButton = findViewById(R.id.dialog_second_button);
        secondButton.setText(R.string.cancel);

        BlueDialogButton primaryButton = findViewById(R.id.dialog_primary_button);
        primaryButton.setText(R.string.sure);
        // Confirming clears every annotation and hides the dialog; cancel only hides it.
        primaryButton.setOnClickListener(v -> {
            paletteView.clearAll();
            dialog.setVisibility(GONE);
        });
        secondButton.setOnClickListener(v -> dialog.setVisibility(GONE));
    }

    @Override
    public void openMic(boolean isOpen) {

    }


    @Override
    public void showMenu(boolean isShow) {
    }

    public void bindMarkToolbarWhiteboard(ShareScreenStateChangeListener whiteboardStateChangeListener) {
        paletteViewHelper.bindShareScreenMarkToolbar(markToolbar, whiteboardStateChangeListener);
    }

    public void drawLineMessage(LineMessage message) {
        palettePresenter.drawLineMessage(message);
    }

    public void drawLineMessages(List<LineMessage> messages) {
        palettePresenter.drawLineMessages(messages);
    }

    public PaletteView getPaletteView() {
        return paletteView;
    }

    /**
     * dialog is null only when the layout was never inflated.
     */
    public void showClearDialog() {
        if (null != dialog) {
            dialog.setVisibility(VISIBLE);
        }
    }

    public void clearAll() {
        paletteView.clearAll();
    }

    /**
     * Clears lines only when asked, but stops the toolbar's mark mode in both cases.
     */
    public void reset(boolean isClearLines) {
        if (isClearLines) {
            paletteView.clearAll();
        }
        markToolbar.stopMark();
    }

    /**
     * 显示标注
     */
    public void showAnnotationView() {
        paletteView.setVisibility(VISIBLE);
        // Drawing is enabled before orientationChanged, which reads isEnableDraw to make the
        // window full-screen.
        paletteView.setEnableDraw(true);
        orientationChanged();
    }

    /**
     * 隐藏标注
     */
    public void hideAnnotationView() {
        paletteView.setVisibility(GONE);
        // Disabled first so orientationChanged shrinks the window back to menu size; the drag
        // listener is set on the toolbar again.
        paletteView.setEnableDraw(false);
        markToolbar.setOnTouchListener(onTouchListener);
        orientationChanged();
    }

    /**
     * Raw screen coordinates of the last touch event, used as the anchor for the next move.
     */
    private float xInScreen;
    private float yInScreen;

    /**
     * Moves the whole window by the finger delta; x and y are read against the gravity set in
     * wmLayoutParam.
     */
    private void layoutMenubar(int distanceX, int distantceY) {
        updateWindowXYPosition(wmLayoutParam.x + distanceX, wmLayoutParam.y + distantceY);
    }

    /**
     * Moves the toolbar inside this view by the delta and clamps it to the view's bounds. Example:
     * in a 1000 px wide view, a 200 px toolbar at left 850 moved by 20 would reach right 1070, so
     * it is set to right 1000 and left 800.
     */
    private void layoutMarkbar(float distanceX, float distanceY) {
        //获取markbar的宽高
        int width = markToolbar.getWidth();
        int height = markToolbar.getHeight();
        //重新计算 markbar的left、top、right、bottom
        int left = markToolbar.getLeft() + (int) distanceX;
        int top = markToolbar.getTop() + (int) distanceY;
        int right = left + width;
        int bottom = top + height;
        //根据paletteview 自动设置markbar的位置
        if (left < 0) {
            left = 0;
            right = left + markToolbar.getWidth();
        }
        if (right > getWidth()) {
            right = getWidth();
            left = right - markToolbar.getWidth();
        }
        if (top < 0) {
            top = 0;
            bottom = top + markToolbar.getHeight();
        }
        if (bottom > getHeight()) {
            bottom = getHeight();
            top = bottom - markToolbar.getHeight();
        }
        markToolbar.layout(left, top, right, bottom);
        L.i(TAG, "layoutMarkbar, width : " + width + ", height : " + height + ", distanceX : " + distanceX + ", distanceY : " + distanceY);
        L.i(TAG, "layoutMarkbar, left : " + left + ", top : " + top + ", right : " + right + ", bottom : " + bottom);
    }

    /**
     * Returns true to consume every event passed to it.
     */
    private View.OnTouchListener onTouchListener = (v, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta from the previous event, not from the press point, because the anchor
                // moves on every move event.
                float distanceX = event.getRawX() - xInScreen;
                float distanceY = event.getRawY() - yInScreen;

                //限制滑动距离
                if (Math.abs(distanceX) < 100 && Math.abs(distanceY) < 100) {
                    if (paletteView.isEnableDraw()) {
                        //标注盘开启，菜单栏动态定位
                        layoutMarkbar(distanceX, distanceY);
                    } else {
                        //标注盘关闭，菜单栏跟随
                        layoutMenubar((int) distanceX, (int) distanceY);
                    }
                }
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                xInScreen = 0;
                yInScreen = 0;
                break;
            default:
                break;
        }
        return true;
    };


    /**
     * Also called by showAnnotationView and hideAnnotationView, so the layout follows the drawing
     * state as well as rotation.
     */
    public void orientationChanged() {
        //菜单栏默认高宽
        int defaultViewMenuWidth = SizeConvert.dp2px(getContext(), DEFAULT_VIEW_WIDTH);
        int defaultViewMenuHeight = SizeConvert.dp2px(getContext(), DEFAULT_VIEW_HEIGHT);

        L.i(TAG, "orientationChanged, barWidth : " + defaultViewMenuWidth + ", barHeight : " + defaultViewMenuHeight + ", isEnableDraw : " + paletteView.isEnableDraw());
        //获取物理屏幕的高宽
        DisplayMetrics dm = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        int realWidth = 0;
        int realHeight = 0;
        defaultDisplay.getRealMetrics(dm);
        realWidth = dm.widthPixels;
        realHeight = dm.heightPixels;
        Log.d(TAG, "hasNav : " + hasNav + ", navHeigth : " + navHeight + ", widthPixels : " + realWidth + ", heightPixels : " + realHeight);
        //计算新布局宽高
        if (paletteView.isEnableDraw()) {
            // Example: a 2340 × 1080 landscape screen with a 126 px bar gives 2214 × 1080; in
            // portrait the bar comes off the height instead.
            if (hasNav) {
                int densityWidth = realWidth;
                int densityHeight = realHeight;
                if (densityWidth > densityHeight) {
                    wmLayoutParam.width = densityWidth - navHeight;
                    wmLayoutParam.height = densityHeight;
                } else {
                    wmLayoutParam.width = densityWidth;
                    wmLayoutParam.height = densityHeight - navHeight;
                }
            } else {
                wmLayoutParam.width = realWidth;
                wmLayoutParam.height = realHeight;
            }
        } else {
            wmLayoutParam.width = defaultViewMenuWidth;
            wmLayoutParam.height = defaultViewMenuHeight;
        }
        //设置新布局宽高
        LayoutParams params = (LayoutParams) rootView.getLayoutParams();
        params.width = wmLayoutParam.width;
        params.height = wmLayoutParam.height;
        rootView.setLayoutParams(params);
        // Both modes place the window at bottom centre: with a 1080 × 2340 screen and a 324 × 120
        // px menu, x is 378 and y is 2220.
        updateWindowXYPosition((realWidth - defaultViewMenuWidth) / 2, realHeight - defaultViewMenuHeight);
    }


    /**
     * Writes into the shared wmLayoutParam and pushes it to the WindowManager; windowManager is
     * null only with the one-argument constructor.
     */
    private synchronized void updateWindowXYPosition(int x, int y) {
        L.i(TAG, "updateWindowXYPosition, x:" + x + ", y:" + y);
        if (windowManager != null) {
            wmLayoutParam.x = x;
            wmLayoutParam.y = y;
            windowManager.updateViewLayout(this, wmLayoutParam);
        }
    }

    /**
     * Hides only the content of rootView; the window stays attached at its current size.
     */
    @Override
    public void showFloatingWindow(boolean isShow) {
        setViewVisible(rootView, isShow);
    }

    private void setViewVisible(View v, boolean isShow) {
        if (null != v) {
            // GONE rather than INVISIBLE, so the hidden view takes no layout space.
            v.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
