/*
 * Holds one engine layout report for NemoSDK, which on event 3025 copies getLayoutInfos into a new
 * list and passes it with isLayoutChanged to onVideoDataSourceChange; the dual-layout, capturing
 * and speaker fields are read only by toString.
 */
package com.valvirex.module.call.data;

import java.util.ArrayList;

/**
 * One layout update from the engine, carried as the object of event 3025.
 */
public class LayoutChange {
    private final boolean layoutChanged;
    private final boolean isDualLayout;
    private final boolean isCapturing;
    private final int speakerId;
    private final ArrayList<SDKLayoutInfo> layoutInfos;

    public LayoutChange(boolean layoutChanged, boolean isDualLayout, boolean isCapturing, int speakerId, ArrayList<SDKLayoutInfo> layoutInfos) {
        this.layoutChanged = layoutChanged;
        this.isDualLayout = isDualLayout;
        this.isCapturing = isCapturing;
        this.speakerId = speakerId;
        // The list is kept as given, not copied, so getLayoutInfos returns this same object;
        // NemoSDK copies it before handing it to the listener.
        this.layoutInfos = layoutInfos;
    }

    public boolean isLayoutChanged() {
        return layoutChanged;
    }

    public ArrayList<SDKLayoutInfo> getLayoutInfos() {
        return layoutInfos;
    }

    @Override
    public String toString() {
        return "LayoutChange{" +
                "layoutChanged=" + layoutChanged +
                ", isDualLayout=" + isDualLayout +
                ", isCapturing=" + isCapturing +
                ", speakerId=" + speakerId +
                ", layoutInfos=" + layoutInfos +
                '}';
    }
}
