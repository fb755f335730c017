/*
 * Declares one callback that receives the capability codes reported as unsupported.
 */
package com.valvirex.sdk.callback;

public interface CapabilityCallback {
    void onUpdateCapability(int[] unSupportCapabilities);
}
