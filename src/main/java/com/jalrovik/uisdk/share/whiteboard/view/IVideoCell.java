/*
 * Contract for a cell of the call's video layout: its root view, whether it shows a camera, and
 * the layout info that places it.
 */
package com.jalrovik.uisdk.share.whiteboard.view;

import android.view.View;

import com.valvirex.module.call.data.SDKLayoutInfo;

/**
 * A cell of the call's video layout.
 */
public interface IVideoCell {

    View getCellLayout();

    void setEnableCellRect(boolean isEnable);

    boolean isCamera();

    SDKLayoutInfo getLayoutInfo();

    void setLayoutInfo(SDKLayoutInfo layoutInfo);
}
