package com.jalrovik.uisdk.utils;

import android.content.Context;

/**
 * dp to pixel conversion, rounded to the nearest pixel. The form without a Context uses the
 * system display density, so it also works where no Context is at hand (static fields).
 */
public class SizeConvert {

    public static int dp2px(Context context, float dp) {
        return toPx(dp, context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(float dp) {
        return toPx(dp, ScreenUtil.density());
    }

    private static int toPx(float dp, float density) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For 3 dp at density 2.75: 8.25
        // + 0.5 gives 8 px.
        return (int) (dp * density + 0.5f);
    }
}
