package com.valvirex.module.call.data;

import com.valvirex.sdk.otf.VideoInfo;

/**
 * One cell of the layout the engine reports through onLayoutChanged: the video it shows and its
 * state ("kLayoutStateObserving" while the participant only watches).
 */
public class SDKLayoutInfo extends VideoInfo {
    private String layoutVideoState;

    /**
     * "kLayoutStateObserving" marks a cell whose participant only watches; any other value is an
     * engine state passed through as is.
     */
    public String getLayoutVideoState() {
        return layoutVideoState;
    }

    public void setLayoutVideoState(String layoutVideoState) {
        this.layoutVideoState = layoutVideoState;
    }

    @Override
    public String toString() {
        return "SDKLayoutInfo{layoutVideoState='" + layoutVideoState + "', " + super.toString() + '}';
    }
}
