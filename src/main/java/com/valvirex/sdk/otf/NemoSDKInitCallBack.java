package com.valvirex.sdk.otf;

/**
 * Result of {@link NemoSDK#init}.
 */
public interface NemoSDKInitCallBack {

    void nemoSdkInitSuccess();

    void nemoSdkInitFail(String code, String msg);
}
