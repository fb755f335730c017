package com.jalrovik.uisdk.annotation;

import android.content.Context;
import android.view.MotionEvent;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.share.whiteboard.message.PenType;

/**
 * Whiteboard toolbar: the screen share toolbar's mark toggle, pens, clear and colour, where the
 * back-to-app and stop-share buttons show only on a screen share bar. The mark toggle expands and
 * collapses the pens; dragging the bar is reported to OnMarkToolbarListener, which moves it and
 * records the position.
 */
public class MarkToolbar extends ShareScreenMarkToolbar {

    private OnMarkToolbarListener onMarkToolbarListener;
    /**
     * This class writes the drag fields only through their setters; whoever moves the bar keeps
     * them up to date.
     */
    private boolean hasDraged;
    private int dragLeft;
    private int dragTop;
    private float lastRawX;
    private float lastRawY;

    public MarkToolbar(Context context) {
        super(context);
    }

    /**
     * @param type BAR_WHITEBOARD, BAR_SHARE_IMAGE or BAR_SHARE_SCREEN
     */
    public void setToolbarType(int type) {
        // Any type other than BAR_SHARE_SCREEN hides both share buttons.
        int shareButtonsVisibility = type == BAR_SHARE_SCREEN ? VISIBLE : GONE;
        findViewById(R.id.share_toolbar_back_app_omv).setVisibility(shareButtonsVisibility);
        findViewById(R.id.share_toolbar_stop_share_omv).setVisibility(shareButtonsVisibility);
        // A new board can be drawn on at once, so the bar starts with the pens open.
        startMark();
    }

    public void setOnMarkToolbarListener(OnMarkToolbarListener listener) {
        onMarkToolbarListener = listener;
    }

    /**
     * The parent reports the mark toggle and the share buttons only to a
     * ShareScreenToolbarListener, so any listener is wrapped in one; the toggle also expands or
     * collapses the bar.
     */
    @Override
    public void addWhiteboardToolbarListener(BaseWhiteboardToolbarListener listener) {
        super.addWhiteboardToolbarListener(new ShareScreenToolbarListener() {
            @Override
            public void onBackApp() {
                // A listener that is only a BaseWhiteboardToolbarListener has no share callbacks,
                // so back-app and stop-share taps are dropped for it.
                if (listener instanceof ShareScreenToolbarListener) {
                    ((ShareScreenToolbarListener) listener).onBackApp();
                }
            }

            @Override
            public void onStopShare() {
                if (listener instanceof ShareScreenToolbarListener) {
                    ((ShareScreenToolbarListener) listener).onStopShare();
                }
            }

            @Override
            public void onOpenMark(PenType type, int color) {
                listener.onOpenMark(type, color);
                // The field is read at each toggle, so a listener set after this wrapper was added
                // still hears of the expand; with none set, only the caller's listener is told.
                if (onMarkToolbarListener != null) {
                    onMarkToolbarListener.onMarkbarExpand(MarkToolbar.this, true);
                }
            }

            @Override
            public void onCloseMark() {
                listener.onCloseMark();
                if (onMarkToolbarListener != null) {
                    onMarkToolbarListener.onMarkbarExpand(MarkToolbar.this, false);
                }
            }

            @Override
            public void onPenStateChanged(PenType type, int color) {
                listener.onPenStateChanged(type, color);
            }

            @Override
            public void onClearAll() {
                listener.onClearAll();
            }
        });
    }

    /**
     * The down point is taken here, because a tap on a button never reaches onTouchEvent; the
     * parent takes the gesture over once it moves beyond the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastRawX = ev.getRawX();
            lastRawY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (onMarkToolbarListener != null) {
                    // Raw screen coordinates stay fixed while the listener moves the bar, but
                    // view-relative ones would shift with it. Each distance is measured from the
                    // previous event: a down at x 100 followed by moves to 112 and 115 reports 12,
                    // then 3.
                    onMarkToolbarListener.onMarkbarScroll(event.getRawX() - lastRawX, event.getRawY() - lastRawY, this);
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    public boolean hasDraged() {
        return hasDraged;
    }

    public void setHasDraged(boolean hasDraged) {
        this.hasDraged = hasDraged;
    }

    public int getDragLeft() {
        return dragLeft;
    }

    public void setDragLeft(int dragLeft) {
        this.dragLeft = dragLeft;
    }

    public int getDragTop() {
        return dragTop;
    }

    public void setDragTop(int dragTop) {
        this.dragTop = dragTop;
    }

    public interface OnMarkToolbarListener {
        void onMarkbarExpand(MarkToolbar toolbar, boolean isExpand);

        /**
         * @param distanceX move since the last event, positive to the right
         * @param distanceY move since the last event, positive downwards
         */
        boolean onMarkbarScroll(float distanceX, float distanceY, MarkToolbar toolbar);
    }
}
