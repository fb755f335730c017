package com.valvirex.sdk.otf;

import vulture.module.call.sdk.CallSdkJniListener;

/**
 * The meeting roster as the engine posted it.
 */
public class RosterWrapper {
    private final CallSdkJniListener.PostRosterInfo rosterInfo;

    public RosterWrapper(CallSdkJniListener.PostRosterInfo rosterInfo) {
        this.rosterInfo = rosterInfo;
    }

    public CallSdkJniListener.PostRosterInfo getRosterInfo() {
        return rosterInfo;
    }

    @Override
    public String toString() {
        return "RosterWrapper{" + rosterInfo + '}';
    }
}
