/*
 * Measures the screen in pixels and works out how much of it is left once a notch and a navigation
 * bar are taken away. getScreenWidth and getScreenHeight read the real display size from the
 * WindowManager. getDisplaySize subtracts the notch and bar heights from the height in portrait
 * and from the width in any other orientation. DeviceUtils checks pick one notch probe
 * (reflective, property-based or feature-based), and getNotchHeight repeats that check before
 * choosing where to get the height. Status bar and navigation bar heights come from framework
 * dimen resources, with fallbacks when they cannot be read.
 */
package com.jalrovik.uisdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.log.L;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenUtil {

    /**
     * Log tag for most messages here; hasNotchAtVoio and hasNotchAtHuawei log under "Notch"
     * instead.
     */
    private static final String TAG = "ScreenUtil";

    /**
     * 获取去除状态栏和虚拟键盘后的屏幕宽度
     *
     * @param activity
     * @return
     */
    public static int getDisplayWidth(Activity activity) {
        // Each call recomputes the whole size, including the notch and navigation bar probes, and
        // keeps only index 0.
        int[] size = getDisplaySize(activity);

        return size[0];
    }

    /**
     * 获取去除状态栏和虚拟键盘后的屏幕高度
     *
     * @param activity
     * @return
     */
    public static int getDisplayHeight(Activity activity) {
        // Index 1 is the height, so calling both getters runs getDisplaySize twice.
        int[] size = getDisplaySize(activity);
        return size[1];
    }

    /**
     * 获取去除状态栏和虚拟键盘后的屏幕尺寸(1080 1920)
     *
     * @param activity
     * @return
     */
    public static int[] getDisplaySize(Activity activity) {
        int screenWidth, screenHeight;
        // Any orientation other than portrait, including an undefined one, takes the else branch,
        // where the notch and navigation bar heights come off the width instead of the height.
        boolean isLandscape = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        if (!isLandscape) {
            //竖屏
            screenWidth = getScreenWidth(activity);
            screenHeight = getScreenHeight(activity);

            //减掉刘海部分高度
            if (ScreenUtil.hasNotch(activity)) {
                int notchHeight = ScreenUtil.getNotchHeight(activity);
                // getNotchHeight returns 0 when its branch finds nothing, such as a missing
                // notch_height resource, so the status bar height is used instead. Example: real
                // height 2340, notch 0 and status bar 80 give 2260.
                if (notchHeight == 0) {
                    notchHeight = ScreenUtil.getStatusBarHeight(activity);
                }
                screenHeight -= notchHeight;
            }

            //减掉虚拟按键部分高度
            if (isNavigationBarExist(activity)) {
                screenHeight -= getNavigationBarHeight(activity);
            }
        } else {
            //横屏
            screenHeight = getScreenHeight(activity);
            screenWidth = getScreenWidth(activity);

            //减掉刘海部分高度
            if (ScreenUtil.hasNotch(activity)) {
                int notchHeight = ScreenUtil.getNotchHeight(activity);
                if (notchHeight == 0) {
                    notchHeight = ScreenUtil.getStatusBarHeight(activity);
                }
                // Same fallback as in portrait, but the amount comes off the width: 2340 wide
                // minus 80 gives 2260.
                screenWidth -= notchHeight;
            }

            //减掉虚拟按键部分高度
            if (isNavigationBarExist(activity)) {
                // The navigation bar resource height comes off the width here, so 2260 minus 130
                // leaves 2130.
                screenWidth -= getNavigationBarHeight(activity);
            }
        }

        return new int[]{screenWidth, screenHeight};
    }

    /**
     * 判断当前activity是否全屏
     *
     * @param activity
     * @return
     */
    public static boolean isFullScreen(Activity activity) {
        // Masks the window's layout flags, so the result is true only when FLAG_FULLSCREEN is set;
        // the other bits in the field do not matter.
        return (activity.getWindow().getAttributes().flags &
                WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * 获取屏幕宽度,兼容刘海屏
     *
     * @param mContext
     * @return
     */
    public static int getScreenWidth(Context mContext) {
        // A null context yields 0 rather than an exception, and callers such as
        // getLongerBorderLength then get 0 as well.
        if (mContext == null) {
            return 0;
        }

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        // getRealSize reports the full physical display in its current rotation, including system
        // bars and any cutout area, so width and height swap when the device turns.
        display.getRealSize(point);
        return point.x;
    }

    /**
     * 获取屏幕对应的较长边边长
     */
    public static int getLongerBorderLength(Context mContext) {
        int screenWidth = getScreenWidth(mContext);
        int screenHeight = getScreenHeight(mContext);

        // Both sides come from the same rotation, so the result does not depend on orientation:
        // 1080x2340 and 2340x1080 both give 2340.
        return Math.max(screenWidth, screenHeight);
    }

    /**
     * 获取屏幕对应的较短边边长
     */
    public static int getShorterBorderLength(Context mContext) {
        int screenWidth = getScreenWidth(mContext);
        int screenHeight = getScreenHeight(mContext);

        // Also independent of orientation: either rotation of a 1080x2340 display gives 1080.
        return Math.min(screenWidth, screenHeight);
    }

    /**
     * 获取屏幕高度
     *
     * @param mContext
     * @param isIncludeNav true:包含虚拟键盘
     * @return
     */
    public static int getScreenHeight(Context mContext, boolean isIncludeNav) {
        if (mContext == null) {
            return 0;
        }
        int screenHeight = getScreenHeight(mContext);
        if (isIncludeNav) {
            return screenHeight;
        } else {
            // The navigation bar height is subtracted whether or not a bar is currently shown,
            // e.g. 2340 minus 130 gives 2210.
            return screenHeight - getNavigationBarHeight(mContext);
        }
    }

    /**
     * 获取屏幕高度,兼容刘海屏
     *
     * @param mContext
     * @return
     */
    public static int getScreenHeight(Context mContext) {
        if (mContext == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // A missing WindowManager is checked here and gives 0.
        if (wm != null) {
            Point point = new Point();
            Display defaultDisplay = wm.getDefaultDisplay();
            defaultDisplay.getRealSize(point);
            return point.y;
        }
        return 0;
    }

    /**
     * 获取虚拟键盘高度
     *
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework's navigation_bar_height dimen by name at runtime; the result is
        // that resource value in pixels, not a measurement of a visible bar.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 判断虚拟按键栏是否重写显示
     *
     * @param activity
     * @return
     */
    public static boolean isNavigationBarExist(Activity activity) {
        L.i(TAG, "isNavigationBarExist:" + activity);
        // Detects a shown navigation bar by looking for the system's navigationBarBackground view
        // among the decor view's direct children.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        if (decorView != null) {
            for (int i = 0; i < decorView.getChildCount(); i++) {
                decorView.getChildAt(i).getContext().getPackageName();

                // Children without an id are skipped before the entry-name lookup, because
                // getResourceEntryName throws for an id that names no resource.
                if (decorView.getChildAt(i).getId() != View.NO_ID && "navigationBarBackground".equals(activity.getResources().getResourceEntryName(decorView.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取状态栏高度
     *
     * @param mContext
     * @return
     */
    public static int getStatusBarHeight(Context mContext) {
        int statusBarHeightByReflect = getStatusBarHeightByReflect(mContext);
        // When reflection yields 0, the result is 30 dp converted through SizeConvert.dp2px, so a
        // failed lookup does not come back as 0.
        return statusBarHeightByReflect == 0 ? SizeConvert.dp2px(mContext, 30) : statusBarHeightByReflect;
    }

    /**
     * 使用反射获取状态栏高度
     *
     * @return
     */
    public static int getStatusBarHeightByReflect(Context mContext) {
        int statusBarHeight = 0;
        try {
            // Reads the status_bar_height field of the framework's internal R.dimen class by
            // reflection; the instance exists only to pass to Field.get.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object instance = clazz.newInstance();
            int status_bar_height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(instance).toString());
            statusBarHeight = mContext.getResources().getDimensionPixelSize(status_bar_height);
        } catch (Exception e) {
            // Any failure, from a missing class or field to a parse error, is printed and leaves
            // the height at 0, which getStatusBarHeight then replaces.
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 获取屏幕信息
     *
     * @return
     */
    public static DisplayMetrics getDisplayMetrics() {
        // Resources.getSystem() needs no context, so these metrics come from the system resources
        // rather than from any activity's configuration.
        Resources resources = Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    /**
     * 屏幕分辨率密度：低分辨率的密度是120（ldpi），中等的是160（mdpi），高的是240（hdpi），超高是320（xhdpi），超超高是480（xxhdpi）
     *
     * @return
     */
    public static float density() {
        // Same system metrics as getDisplayMetrics; density is the scale factor relative to 160
        // dpi, e.g. 3.0 on a 480 dpi screen.
        Resources resources = Resources.getSystem();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.density;
    }

    //区分厂商判断刘海屏
    public static boolean hasNotch(Context context) {
        boolean hasNotch = false;
        // Only the first matching DeviceUtils branch runs, and a device that matches none of them
        // is reported as having no notch.
        if (DeviceUtils.isEmui()) {
            hasNotch = hasNotchAtHuawei(context);
        } else if (DeviceUtils.isMiui()) {
            hasNotch = hasNotchAtMIUI();
        } else if (DeviceUtils.isVivo()) {
            hasNotch = hasNotchAtVoio(context);
        } else if (DeviceUtils.isOppo()) {
            hasNotch = hasNotchInScreenAtOPPO(context);
        }
        return hasNotch;
    }

    /**
     * 获取刘海屏高度
     * @param context
     * @return
     */
    public static int getNotchHeight(Context context) {
        // The notch check runs again here, so getDisplaySize probes twice; the branch order
        // differs from hasNotch, but a device that matches one check gets the height source for
        // that same check.
        if (hasNotch(context)) {
            if (DeviceUtils.isEmui()) {
                return getNotchSizeAtHuawei(context)[1];
            } else if (DeviceUtils.isVivo()) {
                // A fixed 27 dp converted to pixels; this branch makes no runtime query.
                return SizeConvert.dp2px(27);
            } else if (DeviceUtils.isOppo()) {
                // A fixed pixel value returned as is, whatever the density.
                return 80;
            } else if (DeviceUtils.isMiui()) {
                return getMIUINotchSize(context);
            }
        }
        return 0;
    }

    /**
     * 判断 Xiaomi 是否有刘海屏
     * @return
     */
    private static boolean hasNotchAtMIUI() {
        int result = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text,
            // so a missing property leaves result at 0.
            result = Integer.parseInt(DeviceUtils.getProp("ro.miui.notch"));
        } catch (NumberFormatException e) {
            L.i(TAG, "hasNotchAtMIUI :" + e.getMessage());
        }
        // Only the value 1 counts as a notch.
        return result == 1;
    }

    private static int getMIUINotchSize(Context context) {
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen does not exist; the 0 returned then makes
        // getDisplaySize fall back to the status bar height.
        if(resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 通过包管理器获取系统特性区判断 OPPO 是否有刘海屏
     *
     * @return
     */
    private static boolean hasNotchInScreenAtOPPO(Context context) {
        // True only if the system declares this feature name.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static final int VIVO_FILLET = 0x00000008;// 圆角缺陷
    /**
     * VIVO_NOTCH is the flag that hasNotchAtVoio passes to isFeatureSupport.
     */
    private static final int VIVO_NOTCH = 0x00000020;//刘海屏

    /**
     * 判断 VIVO 是否有过刘海屏
     *
     * @param context
     * @return
     */
    private static boolean hasNotchAtVoio(Context context) {
        try {
            // Loads the class through the context's class loader and calls isFeatureSupport(int)
            // reflectively; any failure to load, look up or invoke it is logged and reported as no
            // notch.
            Class<?> FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            L.e("Notch", "hasNotchAtVoio ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            L.e("Notch", "hasNotchAtVoio NoSuchMethodException");
        } catch (Exception e) {
            L.e("Notch", "hasNotchAtVoio Exception");
        }
        return false;
    }

    /**
     * 华为判断是否刘海屏
     *
     * @param context
     * @return
     */
    private static boolean hasNotchAtHuawei(Context context) {
        try {
            // Calls hasNotchInScreen() reflectively, so a device without this class takes the
            // ClassNotFoundException path and returns false.
            Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            L.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            L.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            L.e("Notch", "hasNotchAtHuawei Exception");
        }
        return false;
    }


    /**
     * 华为获取刘海尺寸：width、height
     * int[0]值为刘海宽度 int[1]值为刘海高度
     *
     * @param context
     * @return
     */
    private static int[] getNotchSizeAtHuawei(Context context) {
        // Starts at {0, 0}, and this is returned unchanged when the reflective call fails, so
        // getNotchHeight then yields 0.
        int[] ret = new int[]{0, 0};
        try {
            Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            L.e(TAG, "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            L.e(TAG, "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            L.e(TAG, "getNotchSizeAtHuawei Exception");
        } finally {
            // Runs after both success and failure and only writes a log line.
            L.i(TAG, "nothing to do~");
        }
        return ret;
    }

}
