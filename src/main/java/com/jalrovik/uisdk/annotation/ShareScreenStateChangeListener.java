package com.jalrovik.uisdk.annotation;

import android.content.Context;

/**
 * Told what the user does in the screen share toolbar.
 */
public interface ShareScreenStateChangeListener extends ShareContentStateChangeListener {

    /**
     * Forwarded unchanged from the toolbar's stop button.
     */
    void onStopShare();

    /**
     * PaletteViewHelper passes the annotation view's context.
     */
    void onBackApp(Context context);

    /**
     * Asks for all lines to be cleared; the listener confirms first.
     */
    void onClearAll();

    void onShareContentClicked(boolean showOption);

    void onStopAnnotation();
}
