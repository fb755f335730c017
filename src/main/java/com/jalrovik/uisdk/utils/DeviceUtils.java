package com.jalrovik.uisdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;

/**
 * The app's own name and icon, its settings page, and which vendor system the device runs
 * (read from the system properties each vendor sets).
 */
public class DeviceUtils {

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * @return the drawable resource id of the app's launcher icon
     */
    public static int getAppIcon(Context context) {
        // 0 when the app sets no icon.
        return context.getApplicationInfo().icon;
    }

    /**
     * Opens this app's details page in the system settings, where the user can grant a permission
     * that the system no longer asks for.
     */
    public static void goSettingPermission(FragmentActivity activity) {
        // The settings page takes the app as a package: URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean isEmui() {
        // These checks only test that the property is set. Its value is not read.
        return !TextUtils.isEmpty(getProp("ro.build.version.emui"));
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(getProp("ro.vivo.os.version"));
    }

    public static boolean isOppo() {
        return !TextUtils.isEmpty(getProp("ro.build.version.opporom"));
    }

    /**
     * Reads a system property; an unset property, or one that can't be read, gives "".
     */
    public static String getProp(String key) {
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection. Any failure
            // here gives "".
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // A static method, so the receiver is null.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
