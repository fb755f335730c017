/*
 * Inflates a layout that holds one video cell and redraws that cell on a repeating timer while its
 * layout info carries video. setSDKLayoutInfo passes the info to the cell, then starts the redraw
 * loop or stops it. The loop lives on the view's message queue: renderRun draws one frame and
 * reposts itself, so it runs until cancelVideoCellRender removes it.
 */
package com.jalrovik.uisdk.view.picture;

import android.content.Context;
import android.log.L;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvirex.sdk.otf.VideoInfo;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.view.VideoCell;

public class PictureCellView extends RelativeLayout {

    private final static String TAG = "PictureCellView";

    /**
     * Sets the redraw delay: 1000 / 15 is 66 ms with integer division, slightly faster than 15
     * frames per second.
     */
    private static final int RENDER_FRAME_RATE = 15;

    private VideoCell videoCell;

    public PictureCellView(Context context) {
        this(context,null);
    }

    public PictureCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private final Runnable renderRun = new Runnable() {
        @Override
        public void run() {
            if (videoCell != null) {
                videoCell.requestRender();
                // Reposting after each draw is what keeps the loop alive; without it only a single
                // frame would be drawn.
                requestVideoCellRender();
            }
        }
    };

    public void requestVideoCellRender() {
        // Removing any pending callback first keeps one loop at most, so repeated calls reschedule
        // the loop instead of stacking parallel loops.
        removeCallbacks(renderRun);
        postDelayed(renderRun, 1000 / RENDER_FRAME_RATE);
    }

    public void cancelVideoCellRender() {
        removeCallbacks(renderRun);
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_call_video_picture_window, this);
        videoCell = rootView.findViewById(R.id.picture_cell_vc);
        videoCell.setRectVisible(false);
        videoCell.setLargeScreen(false);
    }


    public void setSDKLayoutInfo(VideoInfo sdkLayoutInfo) {
        if (sdkLayoutInfo != null && videoCell != null) {
            videoCell.setLayoutInfo(sdkLayoutInfo);
            // Reads the info back from the cell after setting it, so an audio-only stream stops
            // the redraw loop instead of drawing frames.
            if (!videoCell.getLayoutInfo().isAudioOnly()) {
                requestVideoCellRender();
            } else {
                cancelVideoCellRender();
            }
        } else {
            cancelVideoCellRender();
            L.i(TAG, "sdk layout info is null!");
        }
    }
}
