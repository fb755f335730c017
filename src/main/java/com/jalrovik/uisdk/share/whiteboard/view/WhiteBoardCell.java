/*
 * Hosts a whiteboard drawing surface (WhiteBoardTextureView) inside a layout cell, together with a
 * draggable mark toolbar whose pen, color and clear actions arrive through the MarkToolbar
 * listener methods. Each touch goes through onTouchEvent, which first passes it to onTouch to be
 * turned into board-relative strokes and then to a GestureDetector whose scroll, tap and
 * long-press callbacks go to an external OnWhiteBoardCellEventListener. Visibility follows a small
 * state machine: show(true) starts a Handler-driven poll and show(false) marks the board started,
 * so the view is revealed either at once or by the next poll. onDestory releases and nulls the
 * surface, after which only the null-checked methods remain usable.
 */
package com.jalrovik.uisdk.share.whiteboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.log.L;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.valvirex.module.call.data.SDKLayoutInfo;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.annotation.BaseWhiteboardToolbar;
import com.jalrovik.uisdk.annotation.MarkToolbar;
import com.jalrovik.uisdk.dialog.DoubleButtonDialog;
import com.jalrovik.uisdk.share.whiteboard.message.PenType;
import com.jalrovik.uisdk.utils.SizeConvert;

/**
 * The cell registers itself as the toolbar's listener in initView, so handleOpenMark,
 * handleCloseMark, handlePenStateChanged, handleClearAll and onMarkbarScroll are driven by toolbar
 * actions.
 */
public class WhiteBoardCell extends RelativeLayout implements IVideoCell, MarkToolbar.OnMarkToolbarListener {
    private static final String TAG = "WhiteBoardCell";
    private WhiteBoardTextureView mVideoView;
    private WhiteBoardCellListener mListener;
    private RelativeLayout mWhiteboardViewLayout;
    /**
     * True while the finger is outside the board area, so onTouch sends only one synthetic
     * ACTION_UP per exit and a synthetic ACTION_DOWN on re-entry.
     */
    private boolean mTouchOutofRange = false;
    /**
     * Last in-board touch point in board coordinates; it stays -1 until the first in-board event,
     * so an exit before any such event sends ACTION_UP at (-1, -1).
     */
    private float mPrevX = -1, mPrevY = -1;
    private MarkToolbar markToolbar;
    /**
     * Raw screen position of the previous drag point: set on ACTION_DOWN, advanced in onScroll and
     * reset to 0 on ACTION_UP or ACTION_CANCEL.
     */
    private int mLastDragX;
    private int mLastDragY;
    private GestureDetector mGestureDetector;


    /**
     * Declaration order matters because show compares ordinals, so the state only moves forward
     * (STOPPED < INIT < STARTING < STARTED) until hide resets it.
     */
    private enum DisplayState {
        STOPPED, INIT, STARTING, STARTED;
    }

    private DisplayState mDisplayState = DisplayState.STOPPED;
    private SurfaceGestureListener mGestureListener = new SurfaceGestureListener();
    private Handler mHandler;
    /**
     * Static, so it is shared by every cell: show sets it true and stop sets it false, while hide
     * leaves it unchanged.
     */
    public static boolean isShowingWhiteBoard = false;
    public WhiteBoardCell(Context context) {
        this(context, null);
    }

    public WhiteBoardCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteBoardCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);

    }

    private OnWhiteBoardCellEventListener onWhiteBoardCellEventListener;
    /**
     * When false, onTouch drops every event, so no strokes are drawn; handleOpenMark sets it and
     * handleCloseMark clears it.
     */
    private boolean enableWhiteboard = true;

    public WhiteBoardTextureView getBoardTextureView() {
        return mVideoView;
    }

    public void setOnWhiteBoardCellEventListener(OnWhiteBoardCellEventListener onWhiteBoardCellEventListener) {
        this.onWhiteBoardCellEventListener = onWhiteBoardCellEventListener;
    }

    /**
     * Field initializers such as mGestureListener run before the constructor body, so the listener
     * already exists when initGesture builds the detector here.
     */
    private void initView(Context context, AttributeSet attrs) {
        mHandler = new Handler();
        LayoutInflater.from(getContext()).inflate(R.layout.conversation_whiteboard_cell, this);
        mWhiteboardViewLayout = findViewById(R.id.whiteboard_video_view_bg);
        mVideoView = findViewById(R.id.whiteboard_video_view);
        mVideoView.setDrawingCacheEnabled(true);
        // The typed array is obtained and recycled without any attribute being read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WhiteBoardCell);
        initGesture();
        mVideoView.setLocalColor(BaseWhiteboardToolbar.COLOR_BLUE);
        typedArray.recycle();

        // The toolbar is added after inflation, which makes it the last child and so drawn above
        // the board; layoutMarkToolbar also calls bringToFront on every layout.
        markToolbar = new MarkToolbar(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(markToolbar, layoutParams);
        markToolbar.setToolbarType(0);
        markToolbar.setVisibility(VISIBLE);
        markToolbar.setOnMarkToolbarListener(this);
        new BindWhiteboardToolbarHelper(this).bindMarkToolbar(markToolbar, null);
    }

    public void handleOpenMark(PenType type, int color) {
        mVideoView.setCurrentLocalPenType(type);
        mVideoView.setLocalColor(color);
        enableWhiteboard = true;
    }

    public void handleCloseMark() {
        enableWhiteboard = false;
    }

    /**
     * Does not clear directly: the board is cleared only when the primary button of the
     * confirmation dialog is pressed.
     */
    public void handleClearAll() {
        showClearWhiteBoardConfirmView();
    }

    public void handlePenStateChanged(PenType type, int color) {
        mVideoView.setCurrentLocalPenType(type);
        mVideoView.setLocalColor(color);
    }

    /**
     * Annotation over shared content: the board is clear, so the content shows under the lines.
     */
    public void setOverContent(boolean overContent) {
        mWhiteboardViewLayout.setBackgroundColor(overContent ? Color.TRANSPARENT : Color.WHITE);
        mVideoView.setOverContent(overContent);
    }

    public View getVideoView() {
        return mVideoView;
    }

    @Override
    public View getCellLayout() {
        return this;
    }

    @Override
    public void setEnableCellRect(boolean isEnable) {

    }

    @Override
    public boolean isCamera() {
        return false;
    }

    public void onPause() {
        mVideoView.pause();
    }

    public void onResume() {
        mVideoView.resume();
    }

    /**
     * After this, mVideoView is null; methods that use it without a null check, such as
     * clearAllLine or the pen handlers, would throw. A pending state poll is removed too.
     */
    public void onDestory() {
        mHandler.removeCallbacks(changeDisplayStateRunnable);
        if (null != mVideoView) {
            mVideoView.destroy();
            removeView(mVideoView);
            mVideoView = null;
        }
    }

    /**
     * Closes the surface but keeps it attached, and resets the toolbar's dragged flag so the next
     * layout puts it back at the default bottom-centre position.
     */
    public void stop() {
        if (null != mVideoView) {
            mVideoView.close();
        }

        if (markToolbar != null) {
            markToolbar.setHasDraged(false);
        }
        isShowingWhiteBoard = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The RelativeLayout pass runs first, then the background and the board are stretched to
        // fill the whole cell at (0,0), replacing the positions it chose.
        super.onLayout(changed, left, top, right, bottom);
        if (null != mWhiteboardViewLayout) {
            mWhiteboardViewLayout.layout(0, 0, right - left, bottom - top);
        }

        if (null != mVideoView) {
            mVideoView.layout(0, 0, right - left, bottom - top);
        }

        if (markToolbar != null) {
            layoutMarkToolbar(left, top, right, bottom);
        }
    }

    /**
     * The fixed 270x50 dp size is used for the default placement and for the first right/bottom
     * edges in the dragged case, while clamping uses the toolbar's real size. For example, at
     * density 3 in a 1080 px wide cell, width is 810 px and the default left is (1080 - 810) / 2 =
     * 135.
     */
    private void layoutMarkToolbar(int left, int top, int right, int bottom) {
        int width = SizeConvert.dp2px(getContext(), 270);
        int height = SizeConvert.dp2px(getContext(), 50);

        if (markToolbar.hasDraged()) {
            // keep the dragged toolbar inside this cell
            int l = markToolbar.getDragLeft();
            int t = markToolbar.getDragTop();
            int r = l + width;
            int b = t + height;
            // Each edge is clamped separately, keeping the toolbar's measured width or height; a
            // saved left of -20 becomes left 0 with right set to the toolbar's width.
            if (l < 0) {
                l = 0;
                r = l + markToolbar.getWidth();
            }

            if (r > getWidth()) {
                r = getWidth();
                l = r - markToolbar.getWidth();
            }

            if (t < 0) {
                t = 0;
                b = t + markToolbar.getHeight();
            }

            if (b > getHeight()) {
                b = getHeight();
                t = b - markToolbar.getHeight();
            }
            markToolbar.layout(l, t, r, b);
        } else {
            // default position: centered at the bottom
            int l = (right - left - width) / 2;
            // Bottom-aligned: with a 150 px toolbar height, top is the cell height minus 150.
            int t = (bottom - top - height);
            markToolbar.layout(l, t, l + width, t + height);
        }
        markToolbar.bringToFront();
    }

    public void onMessage(String message) {
        if (null != mVideoView) {
            mVideoView.onMessage(message);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured at the cell's size with UNSPECIFIED, so that size is only a hint;
        // the toolbar is then measured again with the cell's own specs, replacing the result it
        // got in the loop.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
        }

        markToolbar.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onMessages(Object messages) {
        if (null != mVideoView) {
            mVideoView.onMessages(messages);
        }

    }

    public void switchToDisplayState() {
        onResume();
    }

    /**
     * Expects "WIDTHxHEIGHT", so "1920x1080" gives 1920 by 1080. Text with no 'x' ("800") fails on
     * argArray[1] and non-numeric parts fail in parseInt, and both fall back to 1024 by 768.
     */
    public void setWhiteBoardResolution(String resolution) {


        String[] argArray = resolution.split("x");
        int resoluWidth = 1024;
        int resoluHeight = 768;




        try {
            resoluWidth = Integer.parseInt(argArray[0]);
            resoluHeight = Integer.parseInt(argArray[1]);
        } catch (Exception e) {
            resoluWidth = 1024;
            resoluHeight = 768;
        }

        if (null != mVideoView) {
            mVideoView.setWhiteBoardResolution(resoluWidth, resoluHeight);
        }
    }

    public void setWhiteBoardListener(WhiteBoardTextureView.WhiteBoardViewListener wbListener) {
        if (null != mVideoView) {
            mVideoView.setWhiteBoardViewListener(wbListener);
        }
    }

    public void setWhiteBoardCellListener(WhiteBoardCellListener wbCellListener) {
        mListener = wbCellListener;
    }

    public interface OnWhiteBoardCellEventListener {
        void onLongPress(MotionEvent e, WhiteBoardCell whiteBoardCell);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, WhiteBoardCell whiteBoardCell);

        boolean onDoubleTap(MotionEvent e, WhiteBoardCell whiteBoardCell);

        boolean onSingleTapConfirmed(MotionEvent e, WhiteBoardCell whiteBoardCell);
    }

    /**
     * Converts the cell-relative touch to board coordinates by removing the offset of a centred
     * board. With a 1000 px cell and an 800 px board the offset is 100, so x = 150 becomes ux =
     * 50; onLayout normally sizes the board to the cell, which makes the offset 0.
     */
    public void onTouch(MotionEvent event) {
        L.i(TAG, "onTouch event: " + event.toString());

        if (!enableWhiteboard) {
            L.i(TAG,"whiteboard is disable");
            return;
        }

        if (null != mVideoView) {
            float xPos = event.getX();
            float yPos = event.getY();

            int x = (getWidth() - mVideoView.getWidth()) / 2;
            int y = (getHeight() - mVideoView.getHeight()) / 2;

            float ux = xPos - x;
            float uy = yPos - y;

            // A point on the right or bottom edge (ux equal to the board width) still counts as
            // inside.
            if (ux < 0 || ux > mVideoView.getWidth() ||
                    uy < 0 || uy > mVideoView.getHeight()) {
                // leaving the board ends the stroke at the last point inside
                if (!mTouchOutofRange) {
                    mVideoView.onTouch(MotionEvent.ACTION_UP, mPrevX, mPrevY);
                }
                mTouchOutofRange = true;
            } else {

                mPrevX = ux;
                mPrevY = uy;

                // On re-entry only ACTION_MOVE or ACTION_DOWN send a synthetic ACTION_DOWN; any
                // other action, such as ACTION_UP, sends nothing but still clears the out-of-range
                // flag.
                if (mTouchOutofRange) {
                    // re-entering the board starts a new stroke
                    if (MotionEvent.ACTION_MOVE == event.getAction() ||
                            event.getAction() == MotionEvent.ACTION_DOWN) {
                        mVideoView.onTouch(MotionEvent.ACTION_DOWN, ux, uy);
                    }
                    mTouchOutofRange = false;

                } else {

                    // Inside the board with no boundary crossing, the event's action is passed
                    // through unchanged.
                    mVideoView.onTouch(event.getAction(), ux, uy);
                }
            }
        }
    }

    public void setWhiteBoardUrl(String url) {
        if (mVideoView != null) {
            mVideoView.setDeviceUrl(url);
        }
    }

    public int getViewId() {
        return -1;
    }

    /**
     * For example, show(true) from STOPPED moves to INIT and schedules a poll 500 ms later. If
     * show(false) comes before that poll, the old state is INIT, so the poll is cancelled and the
     * board is shown at once. If it comes after the poll has moved the state to STARTING, nothing
     * is shown here and the next poll shows the board. Calls that would not raise the state change
     * nothing but the static flag.
     */
    public void show(boolean isConnecting) {
        final DisplayState oldState = mDisplayState;
        DisplayState newState = isConnecting ? DisplayState.INIT : DisplayState.STARTED;
        if (newState.ordinal() > mDisplayState.ordinal()) {
            mDisplayState = newState;
            if (isConnecting && DisplayState.INIT == mDisplayState) {
                mHandler.removeCallbacks(changeDisplayStateRunnable);
                mHandler.postDelayed(changeDisplayStateRunnable, 500);
            } else if (!isConnecting && DisplayState.STARTING != oldState) {
                mHandler.removeCallbacks(changeDisplayStateRunnable);
                showWhiteboardView();
            }
        }
        isShowingWhiteBoard = true;
    }

    /**
     * INIT becomes STARTING and the poll repeats every 1000 ms; while STARTING it keeps reposting
     * until show(false) sets STARTED, or until hide or onDestory removes it.
     */
    private Runnable changeDisplayStateRunnable = new Runnable() {

        @Override
        public void run() {
            L.i("changeDisplayStateRunnable " + mDisplayState);
            if (DisplayState.INIT == mDisplayState) {
                mDisplayState = DisplayState.STARTING;
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 1000);
            } else if (DisplayState.STARTING == mDisplayState) {
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 1000);
            } else if (DisplayState.STARTED == mDisplayState) {
                showWhiteboardView();
            }
        }
    };

    /**
     * Resetting to STOPPED lets a later show advance through the states again.
     */
    public void hide() {
        mDisplayState = DisplayState.STOPPED;
        mHandler.removeCallbacks(changeDisplayStateRunnable);
        setVisibility(GONE);
    }

    private void showWhiteboardView() {
        // The cell itself too, since hide() sets it GONE.
        setVisibility(VISIBLE);
        mWhiteboardViewLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returning true keeps the full gesture stream coming to this view; each event
        // reaches onTouch for drawing before the gesture detector sees it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The raw position on ACTION_DOWN is the origin of the first onScroll delta.
                mLastDragX = (int) event.getRawX();
                mLastDragY = (int) event.getRawY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {

            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mLastDragX = 0;
                mLastDragY = 0;
            }
            break;
        }
        onTouch(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public SDKLayoutInfo getLayoutInfo() {
        return null;
    }

    @Override
    public void setLayoutInfo(SDKLayoutInfo layoutInfo) {

    }

    /**
     * Forwards gestures to onWhiteBoardCellEventListener and reports them unhandled when no
     * listener is set.
     */
    public class SurfaceGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The delta is recomputed from raw screen positions instead of using the detector's
            // distanceX and distanceY, and it has the opposite sign (current minus previous):
            // previous 100 and current 130 give dragX = 30.
            float dragX = e2.getRawX() - mLastDragX;
            float dragY = e2.getRawY() - mLastDragY;

            boolean scrolled = false;
            if (onWhiteBoardCellEventListener != null && onWhiteBoardCellEventListener.onScroll(e1, e2, dragX, dragY, WhiteBoardCell.this)) {
                scrolled = true;
            }

            // Advancing the origin after every scroll makes each delta incremental rather than
            // measured from the start of the gesture.
            mLastDragX = (int) e2.getRawX();
            mLastDragY = (int) e2.getRawY();

            return scrolled;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return onWhiteBoardCellEventListener != null && onWhiteBoardCellEventListener.onDoubleTap(e, WhiteBoardCell.this);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return onWhiteBoardCellEventListener != null && onWhiteBoardCellEventListener.onSingleTapConfirmed(e, WhiteBoardCell.this);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (onWhiteBoardCellEventListener != null) {
                onWhiteBoardCellEventListener.onLongPress(e, WhiteBoardCell.this);
            }
        }
    }

    private void initGesture() {
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mGestureDetector.setIsLongpressEnabled(true);
        mGestureDetector.setOnDoubleTapListener(mGestureListener);
    }

    @Override
    public void onMarkbarExpand(MarkToolbar markToolbar, boolean isExpand) {

    }

    /**
     * Moves the toolbar by the given distances, clamps it inside the cell and saves the result, so
     * layoutMarkToolbar restores the same place on later layouts. For example, left 100 with
     * distanceX -150 gives -50, which is clamped to 0 with right set to the toolbar's width.
     */
    public boolean onMarkbarScroll(float distanceX, float distanceY, MarkToolbar markToolbar) {
        int l = markToolbar.getLeft();
        l += (int) distanceX;
        int t = markToolbar.getTop() + (int) distanceY;
        int r = markToolbar.getRight() + (int) distanceX;
        int b = markToolbar.getBottom() + (int) distanceY;

        if (l < 0) {
            l = 0;
            r = l + markToolbar.getWidth();
        }

        if (r > getWidth()) {
            r = getWidth();
            l = r - markToolbar.getWidth();
        }

        if (t < 0) {
            t = 0;
            b = t + markToolbar.getHeight();
        }

        if (b > getHeight()) {
            b = getHeight();
            t = b - markToolbar.getHeight();
        }

        // Setting the dragged flag makes layoutMarkToolbar use the saved left/top instead of the
        // bottom-centre default.
        markToolbar.setHasDraged(true);
        markToolbar.setDragLeft(l);
        markToolbar.setDragTop(t);
        markToolbar.layout(l, t, r, b);
        return true;
    }

    /**
     * Clears at once with no confirmation, unlike handleClearAll.
     */
    public void clearAllLine() {
        mVideoView.clear();
    }

    private void showClearWhiteBoardConfirmView() {
        // The cell listener is notified before the dialog is built, whatever the user then
        // chooses.
        if (null != this.mListener) {
            mListener.onSlideBarShow();
        }
        DoubleButtonDialog doubleButtonDialog = new DoubleButtonDialog.Builder()
                .setTitle(getResources().getString(R.string.clear_white_board_title))
                .setContent(getResources().getString(R.string.clear_white_board_content))
                .setPrimaryButton(getContext().getString(R.string.sure))
                .setSecondButton(getContext().getString(R.string.cancel))
                .build();
        // With cancel disabled, the dialog stays until one of its two buttons is pressed; only the
        // primary button clears the board.
        doubleButtonDialog.setCancelable(false);
        doubleButtonDialog.setOnDialogCallback(new DoubleButtonDialog.OnDialogCallback() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                mVideoView.clear();
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });

        // The dialog needs a FragmentActivity's fragment manager; with any other context nothing
        // is shown and the board is not cleared.
        if (getContext() instanceof FragmentActivity) {
            doubleButtonDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), this.getClass().getSimpleName());
        }
    }

    /**
     * Its only callback fires just before the clear-board confirmation dialog is built.
     */
    public interface WhiteBoardCellListener {
        void onSlideBarShow();
    }
}
