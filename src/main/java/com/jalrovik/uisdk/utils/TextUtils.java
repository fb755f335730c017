/*
 * Negates Android's isEmpty check, so null and empty strings give false and any other string gives
 * true.
 */
package com.jalrovik.uisdk.utils;

public class TextUtils {

    public static boolean isNotEmpty(String text) {
        return !android.text.TextUtils.isEmpty(text);
    }
}
