/*
 * Returns the private-cloud address when that mode is on, otherwise the valvirex.api.host system
 * property, or a dev or production default chosen by setUseDevServer.
 */
package com.valvirex.sdk;

import android.utils.PrivateCloudUtils;

public class ApiHost {

    private static boolean mUseDevServer = false;

    public static void setUseDevServer(boolean useDevServer) {
        mUseDevServer = useDevServer;
    }

    public static String getApiHost() {
        if (PrivateCloudUtils.isPrivateCloudMode()) {
            return PrivateCloudUtils.getPrivateCloudAddress();
        }
        return System.getProperty("valvirex.api.host", mUseDevServer ? "dev-sdkapi.vendor.example" : "sdkapi.vendor.example");
    }

}
