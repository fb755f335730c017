package com.jalrovik.uisdk.annotation;

/**
 * Told when annotation of the shared content opens or pauses.
 */
public interface ShareContentStateChangeListener {

    /**
     * By the time this is called, PaletteViewHelper has already set the pen.
     */
    void onOpenAnnotation();

    /**
     * Called when the toolbar's mark closes; PaletteViewHelper clears no lines before calling it.
     */
    void onPauseAnnotation();
}
