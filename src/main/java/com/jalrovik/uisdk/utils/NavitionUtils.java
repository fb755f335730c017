package com.jalrovik.uisdk.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Whether the device uses an on-screen navigation bar, as the system configures it. Whether a
 * window shows one right now is ScreenUtil.isNavigationBarExist.
 */
public class NavitionUtils {

    /**
     * getIdentifier returns 0 when the platform has no such resource. The config value is read
     * only when the resource exists; otherwise the answer starts as false.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = id > 0 && resources.getBoolean(id);
        // The emulator and some builds override the configuration with this property:
        // "1" means hardware keys and no bar, "0" forces the bar.
        String mainKeys = DeviceUtils.getProp("qemu.hw.mainkeys");
        if ("1".equals(mainKeys)) {
            hasNavigationBar = false;
        } else if ("0".equals(mainKeys)) {
            hasNavigationBar = true;
        }
        return hasNavigationBar;
    }
}
