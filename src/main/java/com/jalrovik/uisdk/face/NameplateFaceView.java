/*
 * Draws a nameplate overlay: a name line with an optional position line beneath it, placed as a
 * pixel box. initView converts the dp constants to pixels once and caches the screen size.
 * setContentSize sizes the two text views for the current orientation. setLayoutPosition computes
 * startX, startY, endX and endY from the orientation and from the cell and view sizes stored by
 * setCellSize and setViewSize. It then sets the text sizes and applies the box as the view's
 * bounds, so those two setters must be called first or both sizes are 0.
 */
package com.jalrovik.uisdk.face;

import android.content.Context;
import android.content.res.Configuration;
import android.log.L;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.utils.SizeConvert;

public class NameplateFaceView extends FaceView {

    private static final String TAG = "NameplateFaceView";

    /**
     * Name height plus position height gives the box height: 34 + 22 = 56 dp in portrait and 48 +
     * 32 = 80 dp in landscape.
     */
    private static final int PORTRAIT_POSITION_HEIGHT_IN_DP = 22;
    private static final int LANDSCAPE_POSITION_HEIGHT_IN_DP = 32;

    private static final int PORTRAIT_NAME_HEIGHT_IN_DP = 34;
    private static final int LANDSCAPE_NAME_HEIGHT_IN_DP = 48;

    private static final int PORTRAIT_WIDTH_IN_DP = 244;
    private static final int LANDSCAPE_WIDTH_IN_DP = 292;

    /**
     * Left inset of the box; in portrait the 30 dp value is also reused as the bottom gap inside a
     * cell.
     */
    private static final int PORTRAIT_START_X_IN_DP = 30;
    private static final int LANDSCAPE_START_X_IN_DP = 115;

    private static final int PORTRAIT_END_Y_IN_DP = 30;
    private static final int LANDSCAPE_END_Y_IN_DP = 48;

    private static final int LANDSCAPE_START_Y_IN_DP = 247;
    private static final int LANDSCAPE_START_Y_WINDOW_IN_DP = 225;

    private static final int NAME_FACE_DIVIDE_IN_DP = 10;

    private static final int POSITION_HEIGHT_IN_DP_BIG = 32;
    private static final int POSITION_HEIGHT_IN_DP_SAMLL = 22;

    private static final int NAME_HEIGHT_IN_DP_BIG = 48;
    private static final int NAME_HEIGHT_IN_DP_SAMLL = 34;

    private int PORTRAIT_END_X_IN_DP;
    private int LANDSCAPE_END_X_IN_DP;

    private Context mContext;
    private long faceId;
    private long participantId;

    /**
     * This is the FaceView itself, because View.inflate with a root returns that root, so hiding
     * it hides the whole overlay.
     */
    private View view;

    private TextView nameTv;
    private TextView positionTv;

    // temp for multi cell layout
    private int mCellW;
    private int mCellH;

    private int mViewW;
    private int mViewH;

    private float mViewX;
    private float mViewY;

    // temp for landscape
    private int mLandscapePositionHeightInPx;
    private int mLandscapeNameHeightInPx;
    private int mLandscapeWidthInPx;

    // temp for portrait
    private int mPortraitPositionHeightInPx;
    private int mPortraitNameHeightInPx;
    private int mPortraitWidthInPx;

    private int nameFaceDivide;

    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * Reported by getViewWidth; it stays 496 until setLayoutPosition replaces it with the
     * orientation's pixel width.
     */
    private int nameWidht = 496;

    /**
     * Read once in initView; no method here refreshes it.
     */
    private int screenWidth;

    private int screenHeight;

    public static final int FACE_SIZE_BIG = 360;

    private int nameHeightInPxBig;
    private int nameHeightInPxSmall;
    private final boolean DEBUG = true;

    private static final int DEFAULT_WIDTH_IN_DP = 292;
    private static final int DEFAULT_HEIGHT_IN_DP = 80;
    private static final int DEFAULT_SMALL_WIDTH_IN_DP = 244;

    public NameplateFaceView(Context context) {
        super(context);
        initView(context);
    }

    public NameplateFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NameplateFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void initView(Context context) {
        this.mContext = context;
        view = View.inflate(context, R.layout.layout_nameplate_face_view, this);
        nameTv = view.findViewById(R.id.face_view_name_tv);
        positionTv = view.findViewById(R.id.face_view_position_tv);

        // Converted once; later methods use only these cached pixel values.
        mLandscapeNameHeightInPx = SizeConvert.dp2px(getContext(), LANDSCAPE_NAME_HEIGHT_IN_DP);
        mLandscapePositionHeightInPx = SizeConvert.dp2px(getContext(), LANDSCAPE_POSITION_HEIGHT_IN_DP);
        mLandscapeWidthInPx = SizeConvert.dp2px(getContext(), LANDSCAPE_WIDTH_IN_DP);

        mPortraitNameHeightInPx = SizeConvert.dp2px(getContext(), PORTRAIT_NAME_HEIGHT_IN_DP);
        mPortraitPositionHeightInPx = SizeConvert.dp2px(getContext(), PORTRAIT_POSITION_HEIGHT_IN_DP);
        mPortraitWidthInPx = SizeConvert.dp2px(getContext(), PORTRAIT_WIDTH_IN_DP);

        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        nameHeightInPxBig = SizeConvert.dp2px(getContext(), NAME_HEIGHT_IN_DP_BIG);
        nameHeightInPxSmall = SizeConvert.dp2px(getContext(), NAME_HEIGHT_IN_DP_SAMLL);
    }

    @Override
    public void setFaceId(long faceId) {
        this.faceId = faceId;

        // -1 marks no face and hides the whole overlay; any other id shows it.
        if (faceId == -1) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public long getFaceId() {
        return faceId;
    }

    @Override
    public void setParticipantId(long participantId) {
        this.participantId = participantId;
    }

    @Override
    public long getParticipantId() {
        return participantId;
    }

    @Override
    public void setName(String name) {
        nameTv.setText(name);
    }

    @Override
    public void setPosition(String position) {
        // Null or empty hides the position line, leaving only the name visible.
        if (TextUtils.isEmpty(position)) {
            positionTv.setVisibility(View.GONE);
        } else {
            positionTv.setVisibility(View.VISIBLE);
        }
        positionTv.setText(position);
    }

    @Override
    public void setContentSize() {
        // The name sits at the top, and the position line is pushed down by a top margin equal to
        // the name height, both at the orientation's width. An orientation that is neither
        // landscape nor portrait leaves the params untouched.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            L.i(TAG, "setContentSize   横屏");
            RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(mLandscapeWidthInPx, mLandscapeNameHeightInPx);
            nameLayoutParams.setMargins(0, 0, 0, 0);
            nameTv.setLayoutParams(nameLayoutParams);
            RelativeLayout.LayoutParams posParams = new RelativeLayout.LayoutParams(mLandscapeWidthInPx, mLandscapePositionHeightInPx);
            posParams.setMargins(0, mLandscapeNameHeightInPx, 0, 0);
            positionTv.setLayoutParams(posParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            L.i(TAG, "setContentSize   竖屏");
            // The 1 + n case only logs; portrait sizing is the same either way.
            if (isMoreCells() && isInSpeaker()) {
                L.i(TAG, "setContentSize   竖屏 1 + n");
            }

            RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(mPortraitWidthInPx, mPortraitNameHeightInPx);
            nameLayoutParams.setMargins(0, 0, 0, 0);
            nameTv.setLayoutParams(nameLayoutParams);
            RelativeLayout.LayoutParams posParams = new RelativeLayout.LayoutParams(mPortraitWidthInPx, mPortraitPositionHeightInPx);
            posParams.setMargins(0, mPortraitNameHeightInPx + 0, 0, 0);
            positionTv.setLayoutParams(posParams);
        }
    }

    @Override
    public void setLayoutPosition(boolean isZoomFace, int left, int top, int right, int bottom) {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            // A cell narrower than the screen is treated as centred, so half the spare width comes
            // off the inset. E.g. if 115 dp is 345 px, the screen is 2400 px and the cell 1800 px:
            // startX = 345 - 300 = 45. Before setCellSize and setViewSize both sizes are 0, so
            // this branch is taken.
            if (mCellW < screenWidth && mViewW < screenWidth) {
                L.i(TAG, "setLayoutPosition   横屏 mCellW < screenWidth");
                startX = SizeConvert.dp2px(getContext(), LANDSCAPE_START_X_IN_DP) - (screenWidth - mCellW) / 2;
            } else {
                L.i(TAG, "setLayoutPosition   横屏");
                startX = SizeConvert.dp2px(getContext(), LANDSCAPE_START_X_IN_DP);
            }
            endX = startX + mLandscapeWidthInPx;

            // The box ends 48 dp above the screen bottom and is as tall as the name and position
            // heights together.
            endY = screenHeight - SizeConvert.dp2px(getContext(), LANDSCAPE_END_Y_IN_DP);
            startY = endY - mLandscapeNameHeightInPx - mLandscapePositionHeightInPx;

            // Landscape uses the big name size and portrait the small one; the position size is
            // the small one in both.
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_name_big));
            positionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_position_small));
            nameWidht = mLandscapeWidthInPx;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            // A cell shorter than the screen places the box from the cell's own height rather than
            // from the screen height.
            if (mCellH < screenHeight && mViewH < screenHeight) { // 1 + n
                L.i(TAG, "setLayoutPosition   竖屏 - mCellH < screenHeight");
                // view开始Y坐标 = cell的endY - proFace的底间隔 - view的高
                startX = SizeConvert.dp2px(getContext(), PORTRAIT_START_X_IN_DP);
                endX = startX + mPortraitWidthInPx;

                // The bottom gap reuses the start-X constant, so the nameplate sits 30 dp above
                // the cell bottom.
                endY = mCellH - SizeConvert.dp2px(getContext(), PORTRAIT_START_X_IN_DP);
                startY = endY - mPortraitNameHeightInPx - mPortraitPositionHeightInPx;
            } else {
                L.i(TAG, "setLayoutPosition   竖屏- mCellH = screenHeight");
                startX = SizeConvert.dp2px(getContext(), PORTRAIT_START_X_IN_DP);
                endX = startX + mPortraitWidthInPx;

                // For a full-height cell the box ends 30 dp above the screen bottom.
                endY = screenHeight - SizeConvert.dp2px(getContext(), PORTRAIT_END_Y_IN_DP);
                startY = endY - mPortraitNameHeightInPx - mPortraitPositionHeightInPx;
            }

            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_name_small));
            positionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.face_view_position_small));
            nameWidht = mPortraitWidthInPx;
        }

        // Bounds come straight from the computed box; an orientation that is neither landscape nor
        // portrait reapplies the previous box.
        view.setLeft(getStartX());
        view.setRight(getEndX());
        view.setTop(getStartY());
        view.setBottom(getEndY());
    }

    @Override
    public int getStartX() {
        return startX;
    }

    @Override
    public int getStartY() {
        return startY;
    }

    @Override
    public int getEndX() {
        return endX;
    }

    @Override
    public int getEndY() {
        return endY;
    }

    @Override
    public int getViewWidth() {
        return nameWidht;
    }

    @Override
    public void setCellSize(int width, int height) {
        // Stored only; nothing moves until setLayoutPosition runs again.
        mCellW = width;
        mCellH = height;
    }

    @Override
    public void setViewSize(int width, int height) {
        mViewW = width;
        mViewH = height;
    }

    @Override
    public void setViewPosition(float x, float y) {
        mViewX = x;
        mViewY = y;
    }

    @Override
    public int getDefaultWidth() {
        // Always 0 for this view.
        return 0;
    }

    @Override
    public int getDefaultHeight() {
        return 0;
    }
}
