package com.jalrovik.uisdk.annotation;

import com.jalrovik.uisdk.share.whiteboard.message.PenType;

/**
 * Binds the screen share toolbar to the annotation layer, as BindWhiteboardToolbarHelper does for
 * the whiteboard cell: the pens go to the PaletteView, the rest to the listener.
 */
public class PaletteViewHelper {

    private PaletteView paletteView;

    public PaletteViewHelper(PaletteView paletteView) {
        this.paletteView = paletteView;
    }

    public void bindShareScreenMarkToolbar(ShareScreenMarkToolbar shareScreenMarkToolbar, ShareScreenStateChangeListener listener) {
        shareScreenMarkToolbar.addWhiteboardToolbarListener(new ShareScreenToolbarListener() {
            @Override
            public void onBackApp() {
                // Each listener call is skipped when no listener was given, but pens still reach
                // the view.
                if (listener != null) {
                    listener.onBackApp(paletteView.getContext());
                }
            }

            @Override
            public void onStopShare() {
                if (listener != null) {
                    listener.onStopShare();
                }
            }

            @Override
            public void onOpenMark(PenType type, int color) {
                // The pen is set before the listener hears of opening, so the first stroke uses
                // the chosen pen.
                paletteView.setPen(type, color);
                if (listener != null) {
                    listener.onOpenAnnotation();
                }
            }

            @Override
            public void onCloseMark() {
                if (listener != null) {
                    // Only the listener is told. This method does not touch the view, so its lines
                    // and draw setting are left as they are.
                    listener.onPauseAnnotation();
                }
            }

            @Override
            public void onPenStateChanged(PenType type, int color) {
                // Pen changes go only to the view; the listener is not told.
                paletteView.setPen(type, color);
            }

            /**
             * The listener asks for confirmation before the lines are cleared.
             */
            @Override
            public void onClearAll() {
                if (listener != null) {
                    listener.onClearAll();
                }
            }
        });
    }
}
