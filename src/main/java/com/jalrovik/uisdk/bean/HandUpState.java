/*
 * Holds three independent hand-raise flags, each false until its setter is called; no setter
 * clears another flag, so callers keep them consistent themselves.
 */
package com.jalrovik.uisdk.bean;

import java.io.Serializable;

public class HandUpState implements Serializable {
    private boolean isHandup; //是否已举手
    private boolean isHanddown; //是否已放下
    private boolean isEndspeech; //是否已请发言人结束发言

    public boolean isHandup() {
        return isHandup;
    }

    public void setHandup(boolean handup) {
        isHandup = handup;
    }

    public boolean isHanddown() {
        return isHanddown;
    }

    public void setHanddown(boolean handdown) {
        isHanddown = handdown;
    }

    public boolean isEndspeech() {
        return isEndspeech;
    }

    public void setEndspeech(boolean endspeech) {
        isEndspeech = endspeech;
    }
}
