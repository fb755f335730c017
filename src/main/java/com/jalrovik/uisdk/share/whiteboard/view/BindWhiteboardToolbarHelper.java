/*
 * Connects toolbar events to one whiteboard cell and a state listener. Two variants are provided:
 * one for the in-meeting mark toolbar and one for the screen-share mark toolbar. For open and
 * close, the listener is notified before the cell. Pen changes and clear-all go to the cell alone.
 */
package com.jalrovik.uisdk.share.whiteboard.view;

import android.content.Context;
import android.view.View;

import com.jalrovik.uisdk.annotation.BaseWhiteboardToolbarListener;
import com.jalrovik.uisdk.annotation.MarkToolbar;
import com.jalrovik.uisdk.annotation.ShareContentStateChangeListener;
import com.jalrovik.uisdk.annotation.ShareScreenMarkToolbar;
import com.jalrovik.uisdk.annotation.ShareScreenStateChangeListener;
import com.jalrovik.uisdk.annotation.ShareScreenToolbarListener;
import com.jalrovik.uisdk.share.whiteboard.message.PenType;

/**
 * 会议内共享白板绑定
 */
public class BindWhiteboardToolbarHelper {

    /**
     * Set once by the constructor and may be null; every handler checks it before use.
     */
    private WhiteBoardCell whiteBoardCell;

    public BindWhiteboardToolbarHelper(WhiteBoardCell whiteBoardCell) {
        this.whiteBoardCell = whiteBoardCell;
    }


    /**
     * Opening and closing a mark only switch annotation state; the cell's visibility is left
     * untouched here.
     */
    public void bindMarkToolbar(MarkToolbar markToolbar, ShareContentStateChangeListener listener) {
        markToolbar.addWhiteboardToolbarListener(new BaseWhiteboardToolbarListener() {
            @Override
            public void onOpenMark(PenType type, int color) {
                if (listener != null) {
                    listener.onOpenAnnotation();
                }

                if (whiteBoardCell != null) {
                    whiteBoardCell.handleOpenMark(type, color);
                }
            }

            @Override
            public void onCloseMark() {
                if (listener != null) {
                    listener.onPauseAnnotation();
                }

                if (whiteBoardCell != null) {
                    whiteBoardCell.handleCloseMark();
                }
            }

            @Override
            public void onPenStateChanged(PenType type, int color) {
                if (whiteBoardCell != null) {
                    whiteBoardCell.handlePenStateChanged(type, color);
                }
            }

            @Override
            public void onClearAll() {
                if (whiteBoardCell != null) {
                    whiteBoardCell.handleClearAll();
                }
            }
        });
    }

    /**
     * Unlike bindMarkToolbar, this variant also shows the cell when marking opens and hides it
     * (GONE) when marking closes. Back-to-app only informs the listener, while stop-share also
     * closes marking on the cell.
     */
    public void bindShareScreenMarkToolbar(Context context, ShareScreenMarkToolbar shareScreenMarkToolbar, ShareScreenStateChangeListener listener) {
        shareScreenMarkToolbar.addWhiteboardToolbarListener(new ShareScreenToolbarListener() {
            @Override
            public void onBackApp() {
                if (listener != null) {
                    listener.onBackApp(context);
                }
            }

            @Override
            public void onStopShare() {
                if (listener != null) {
                    listener.onStopShare();
                }

                if (whiteBoardCell != null) {
                    // Closing the mark here leaves the cell's visibility unchanged, unlike
                    // onCloseMark below.
                    whiteBoardCell.handleCloseMark();
                }
            }

            @Override
            public void onOpenMark(PenType type, int color) {
                if (listener != null) {
                    listener.onOpenAnnotation();
                }

                if (whiteBoardCell != null) {
                    whiteBoardCell.handleOpenMark(type, color);
                    whiteBoardCell.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCloseMark() {
                if (listener != null) {
                    listener.onPauseAnnotation();
                }

                if (whiteBoardCell != null) {
                    whiteBoardCell.handleCloseMark();
                    whiteBoardCell.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPenStateChanged(PenType type, int color) {
                if (whiteBoardCell != null) {
                    whiteBoardCell.handlePenStateChanged(type, color);
                }
            }

            @Override
            public void onClearAll() {
                if (whiteBoardCell != null) {
                    whiteBoardCell.handleClearAll();
                }
            }
        });
    }

}
