package com.jalrovik.uisdk.utils;

import android.content.Context;

/**
 * Display sizes under the names some views use; each hands on to SizeConvert or ScreenUtil.
 */
public class DisplayUtils {

    /**
     * Hands straight on to SizeConvert, including its rounding.
     */
    public static int dip2px(Context context, float dipValue) {
        return SizeConvert.dp2px(context, dipValue);
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtil.getStatusBarHeight(context);
    }
}
