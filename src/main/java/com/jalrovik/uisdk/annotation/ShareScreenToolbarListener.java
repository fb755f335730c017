package com.jalrovik.uisdk.annotation;

/**
 * Toolbar listener that also hears the screen share buttons.
 */
public interface ShareScreenToolbarListener extends BaseWhiteboardToolbarListener {

    /**
     * PaletteViewHelper forwards this to the state listener, adding the view's context.
     */
    void onBackApp();

    void onStopShare();
}
