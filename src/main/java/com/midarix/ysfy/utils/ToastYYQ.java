/*
 * Shows a long toast using the application context, and cancels the previous toast so that a new
 * message replaces the old one instead of queueing behind it.
 */
package com.midarix.ysfy.utils;

import android.widget.Toast;

import com.midarix.ysfy.App;

public class ToastYYQ {

    private static Toast toast;
    public static void makeText(String string) {
        if (toast == null) {
            toast = Toast.makeText(App.getContext(), string, Toast.LENGTH_LONG);
        } else {
            toast.cancel();
            toast = null;
            toast = Toast.makeText(App.getContext(), string, Toast.LENGTH_LONG);
        }
        toast.show();
    }

}
