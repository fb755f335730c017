/*
 * The setters return the policy itself so calls chain, as NemoSDK does with
 * setRosterInfo(...).build() on each roster event; the LayoutBuilder's compute gets the whole
 * policy and reads roster, lock id and conference state through its getters.
 */
package com.valvirex.sdk.otf;

import java.util.List;

import vulture.module.call.sdk.CallSdkJniListener;

/**
 * Builds a {@link CustomLayout} from the roster, a locked participant and the conference state.
 */
public interface LayoutPolicy {

    LayoutPolicy setRosterInfo(CallSdkJniListener.PostRosterInfo rosterInfo);

    LayoutPolicy setLockLayout(int lockLayoutId);

    LayoutPolicy setConfMgmtInfo(ConfMgmtInfo confInfo);

    LayoutPolicy setLayoutBuilder(LayoutBuilder layoutBuilder);

    LayoutBuilder getLayoutBuilder();

    ConfMgmtInfo getConfMgmtInfo();

    int getLockLayoutId();

    CallSdkJniListener.PostRosterInfo getRosterInfo();

    void resetLayout();

    CustomLayout build();

    interface LayoutBuilder {
        List<LayoutElement> compute(LayoutPolicy policy);
    }
}
