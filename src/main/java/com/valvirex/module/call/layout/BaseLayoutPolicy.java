/*
 * Stores the inputs a LayoutPolicy needs, roster info, a layout builder, conference management
 * info and a lock layout id, in protected fields that subclasses read in build. Each setter
 * returns this so calls can be chained, and each getter hands back the stored reference.
 * resetLayout returns all four to null or 0, the same as a newly made policy.
 */
package com.valvirex.module.call.layout;

import com.valvirex.sdk.otf.ConfMgmtInfo;
import com.valvirex.sdk.otf.LayoutPolicy;

import vulture.module.call.sdk.CallSdkJniListener;

public abstract class BaseLayoutPolicy implements LayoutPolicy {

    protected CallSdkJniListener.PostRosterInfo rosterInfo;
    protected LayoutPolicy.LayoutBuilder layoutBuilder;
    protected ConfMgmtInfo confMgmtInfo;
    /**
     * 0 both by default and after resetLayout, so 0 reads the same as never set.
     */
    protected int lockLayoutId;

    @Override
    public LayoutPolicy setRosterInfo(CallSdkJniListener.PostRosterInfo rosterInfo) {
        this.rosterInfo = rosterInfo;
        return this;
    }

    @Override
    public LayoutPolicy setLockLayout(int lockLayoutId) {
        this.lockLayoutId = lockLayoutId;
        return this;
    }

    @Override
    public LayoutPolicy setConfMgmtInfo(ConfMgmtInfo confInfo) {
        this.confMgmtInfo = confInfo;
        return this;
    }

    @Override
    public LayoutPolicy setLayoutBuilder(LayoutBuilder layoutBuilder) {
        this.layoutBuilder = layoutBuilder;
        return this;
    }

    @Override
    public LayoutBuilder getLayoutBuilder() {
        return layoutBuilder;
    }

    @Override
    public ConfMgmtInfo getConfMgmtInfo() {
        return confMgmtInfo;
    }

    @Override
    public int getLockLayoutId() {
        return lockLayoutId;
    }

    @Override
    public CallSdkJniListener.PostRosterInfo getRosterInfo() {
        return rosterInfo;
    }

    @Override
    public void resetLayout() {
        rosterInfo = null;
        lockLayoutId = 0;
        confMgmtInfo = null;
        layoutBuilder = null;
    }
}
