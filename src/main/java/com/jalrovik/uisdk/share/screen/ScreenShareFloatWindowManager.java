/*
 * Manages a single floating overlay window that shows the screen-share toolbar and annotation
 * drawing above other apps. init must run first: it stores the activity and window manager and
 * measures the screen once. showFloatView then builds the layout params and view and adds the
 * window, and removeSmallWindow takes it down again. Toolbar actions arrive through a listener
 * bound to the view, which calls into the SDK and reports back through FloatingWIndowCallback.
 * Incoming annotation messages are parsed and applied on the main thread.
 */
package com.jalrovik.uisdk.share.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.log.L;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.valvirex.sdk.model.BaseMessage;
import com.valvirex.sdk.model.LineMessage;
import com.valvirex.sdk.model.ReceiptMessage;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.util.JsonUtil;
import com.jalrovik.uisdk.annotation.ShareScreenStateChangeListener;
import com.jalrovik.uisdk.utils.ScreenUtil;
import com.jalrovik.uisdk.utils.SizeConvert;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ScreenShareFloatWindowManager {

    private static final String TAG = "ScreenShareFloatWindowManager";

    private WindowManager windowManager;
    private ScreenShareFloatView floatView;
    private WindowManager.LayoutParams windowParams;
    /**
     * Real display size in pixels from getRealMetrics, system bars included; used only to place
     * the window when it is first shown.
     */
    private int width;
    private int height;
    private boolean isFloatShow;
    private Activity activity;
    /**
     * The longer and shorter screen sides, so they do not depend on the current orientation; only
     * exposed through getters here.
     */
    private int maxHeight;
    private int maxWidth;
    private int minWidth;
    private int minHeight;
    /**
     * Stored even when no navigation bar is reported; only maxHeight applies the hasNavBar check.
     */
    private int navHeight;

    private FloatingWIndowCallback callback;
    public static final int DEFAULT_VIEW_WIDTH = 160;//default screenshare small window width, in dp
    public static final int DEFAULT_VIEW_HEIGHT = 90;//default screenshare small window height, in dp

    private ScreenShareFloatWindowManager() {
        isFloatShow = false;
    }

    public static ScreenShareFloatWindowManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE only when getInstance first loads this holder class.
     */
    private static final class InstanceHolder {
        private static final ScreenShareFloatWindowManager INSTANCE = new ScreenShareFloatWindowManager();
    }

    /**
     * Clears the drawn lines on removal and reports 0; the back-to-app path keeps the lines and
     * reports 1, so the callback can tell the two apart.
     */
    public void stopScreenAndBackApp() {
        L.i(TAG, "stopScreenAndBackApp");
        L.i(TAG, "removeSmallWindow2");
        removeSmallWindow(true);
        if (callback != null) {
            callback.callback(0);
        }
    }

    public FloatingWIndowCallback getCallback() {
        return callback;
    }

    /**
     * Must run before showFloatView, which returns early while windowManager is null; calling it
     * again replaces the activity and measures again.
     */
    public void init(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        initData();
    }

    private void initData() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        minWidth = SizeConvert.dp2px(activity, DEFAULT_VIEW_WIDTH);
        minHeight = SizeConvert.dp2px(activity, DEFAULT_VIEW_HEIGHT);

        boolean hasNavBar = ScreenUtil.isNavigationBarExist(activity);
        navHeight = ScreenUtil.getNavigationBarHeight(activity);

        int screenWith = ScreenUtil.getScreenWidth(activity);
        int screenHeight = ScreenUtil.getScreenHeight(activity);
        // Example: a 1080x2160 screen with a 126 px navigation bar gives maxWidth 1080 and
        // maxHeight 2160 - 126 = 2034.
        maxHeight = Math.max(screenHeight, screenWith);
        maxWidth = Math.min(screenHeight, screenWith);
        if (hasNavBar) {
            maxHeight = maxHeight - ScreenUtil.getNavigationBarHeight(activity);
        }

        L.i(TAG, "width : " + width + ", height : " + height);
        L.i(TAG, "hasNavBar:" + hasNavBar + ", navHeight:" + navHeight);
        L.i(TAG, "minWidth:" + minWidth + ", minHeight : " + minHeight);
        L.i(TAG, "maxWidth:" + maxWidth + ",maxHeight:" + maxHeight);
    }

    private void initFloatWindow() {
        // Params are built first because the view's constructor takes windowParams.
        initWindowParams();
        initFloatView();
    }

    private void initWindowParams() {
        windowParams = new WindowManager.LayoutParams();
        // NOT_TOUCH_MODAL and NOT_FOCUSABLE let touches outside the window and key input reach the
        // app beneath; KEEP_SCREEN_ON holds the screen on while the window is shown.
        windowParams.flags =
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SCALED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        // TYPE_APPLICATION_OVERLAY only exists from Android O, so older versions fall back to
        // another system window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.width = minWidth;
        windowParams.height = minHeight;
        // Example: width 1080 and minWidth 480 (160 dp at density 3) give x = 300; height 2340 and
        // minHeight 270 give y = 2070, so the window sits at the bottom edge.
        windowParams.x = (width - minWidth) / 2;//horizontal center
        windowParams.y = (height - minHeight);
        disableWindowAnimation(windowParams);
    }

    /**
     * Reads privateFlags and PRIVATE_FLAG_NO_MOVE_ANIMATION by reflection and ORs them together.
     * If either field is absent, the failure is only logged and the window keeps its default move
     * animation.
     */
    private void disableWindowAnimation(WindowManager.LayoutParams windowParams) {
        try {
            Class<?> cls = Class.forName("android.view.WindowManager$LayoutParams");
            Field privateFlagsField = cls.getField("privateFlags");
            Field noMoveAnimationField = cls.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            int privateFlags = privateFlagsField.getInt(windowParams);
            int noMoveAnimation = noMoveAnimationField.getInt(windowParams);
            privateFlagsField.setInt(windowParams, privateFlags | noMoveAnimation);
        } catch (ClassNotFoundException e) {
            L.i(TAG, "resolve windowManager animation fail because ClassNotFoundException");
        } catch (Exception e) {
            L.i(TAG, "resolve windowManager animation fail because Unknown Exception");
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getNavHeight() {
        return navHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    private void initFloatView() {
        floatView = new ScreenShareFloatView(activity, windowParams);
        ShareScreenStateChangeListener shareScreenStateChangeListener =
                new ShareScreenStateChangeListener() {
                    @Override
                    public void onStopShare() {
                        L.i(TAG, "stopScreenAndBackApp 1");
                        // The window is removed with its lines cleared and the callback reports 0
                        // before the SDK stops annotation.
                        stopScreenAndBackApp();
                        NemoSDK.getInstance().stopAnnotation();
                    }

                    @Override
                    public void onBackApp(Context context) {
                        L.i(TAG, "removeSmallWindow3");
                        // Lines are kept because the window may be shown again, and the callback
                        // reports 1.
                        removeSmallWindow(false);
                        if (callback != null) {
                            callback.callback(1);
                        }
                    }

                    @Override
                    public void onClearAll() {
                        floatView.showClearDialog();
                    }

                    @Override
                    public void onShareContentClicked(boolean showOption) {
                        // nothing to do
                    }

                    @Override
                    public void onStopAnnotation() {
                    }

                    @Override
                    public void onOpenAnnotation() {
                        // Opening starts annotation in the SDK, shows the drawing layer and sends
                        // a type 9 message. Pausing only hides the layer and sends type 10; it
                        // does not call stopAnnotation.
                        NemoSDK.getInstance().startAnnotation();
                        floatView.showAnnotationView();

                        BaseMessage message = new BaseMessage(9);
                        NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(message));
                    }

                    @Override
                    public void onPauseAnnotation() {
                        floatView.hideAnnotationView();
                        BaseMessage message = new BaseMessage(10);
                        NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(message));
                    }
                };
        floatView.bindMarkToolbarWhiteboard(shareScreenStateChangeListener);
    }

    /**
     * Messages can arrive on any thread, so the view is updated on the main thread. floatView is
     * read when the task runs; lines that arrive while it is not showing are dropped unanswered.
     */
    public void receiveAnnotationLines(ArrayList<String> markLineList) {
        Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        integer -> {
                            if (floatView == null) {
                                return;
                            }
                            for (String markLine : markLineList) {
                                // Each string is parsed on its own, and types other than 1 and 2
                                // are skipped. The receipt carries the line's cid.
                                LineMessage messageMarkLine = JsonUtil.toObject(markLine, LineMessage.class);
                                // type 1: a line to draw, acknowledged with a receipt
                                if (messageMarkLine.getType() == 1) {
                                    floatView.drawLineMessage(messageMarkLine);
                                    ReceiptMessage message = new ReceiptMessage(messageMarkLine.getCid());
                                    NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(message));
                                }

                                // type 2: clear all lines
                                if (messageMarkLine.getType() == 2) {
                                    floatView.clearAll();
                                }
                            }
                        });
    }

    public void onClearLine(String message) {
        // Same main-thread hop as receiveAnnotationLines, since the message is applied to the
        // view.
        Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        integer -> {
                            BaseMessage baseMessage = JsonUtil.toObject(message, BaseMessage.class);
                            // The float window may have been removed before this task runs.
                            if (baseMessage.getType() == 2 && floatView != null) {
                                floatView.clearAll();
                            }
                        });
    }

    public void setFloatingWIndowCallback(FloatingWIndowCallback callBack) {
        this.callback = callBack;
    }

    public void showFloatView() {
        // The floatView and isFloatShow checks stop a second window from being added, and a
        // destroyed activity is not used to build a view.
        if (windowManager == null
                || floatView != null
                || isFloatShow
                || activity.isDestroyed()) {
            return;
        }
        initFloatWindow();
        windowManager.addView(floatView, windowParams);
        // The flag is set only after addView returns, so if addView throws, the window counts as
        // not shown.
        isFloatShow = true;
    }

    public void orientationChanged() {
        if (floatView != null && isFloatShow) {
            floatView.orientationChanged();
        }
    }

    public void removeSmallWindow(boolean clearLine) {
        if (floatView != null && windowManager != null && isFloatShow) {
            // The view is reset before it is removed. Nulling it lets the next showFloatView build
            // fresh params and a fresh view, and the whole call does nothing when no window is
            // shown.
            floatView.reset(clearLine);
            windowManager.removeViewImmediate(floatView);
            floatView = null;
            isFloatShow = false;
        }
    }

    public boolean isWindowShowing() {
        return isFloatShow;
    }
}
