package com.jalrovik.uisdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirex.sdk.otf.OpenGLTextureView;
import com.valvirex.sdk.otf.VideoInfo;
import com.jalrovik.uisdk.utils.SizeConvert;

/**
 * Shows one participant's video: an OpenGLTextureView that draws the frames of the layout info's
 * source (its remote id, as XyCallActivity also renders it), redrawn on each requestRender, with
 * the participant's name. A small cell can frame itself with a rectangle; the active speaker's
 * cell is framed in another colour.
 */
public class VideoCell extends FrameLayout {

    private static final int RECT_COLOR = 0xFF2081BF;
    private static final int SPEAKER_COLOR = 0xFF43A047;

    private final OpenGLTextureView videoView;
    private final Paint rectPaint = new Paint();
    private final TextView nameView;
    private boolean speaking;
    private VideoInfo layoutInfo;
    private boolean rectVisible;
    private boolean largeScreen;

    public VideoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new OpenGLTextureView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(RECT_COLOR);
        rectPaint.setStrokeWidth(SizeConvert.dp2px(context, 2));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setShadowLayer(2, 1, 1, Color.BLACK);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    public void setLayoutInfo(VideoInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
        // layoutInfo must be non-null; its remote id selects the frames that the texture view
        // draws.
        videoView.setSourceID(layoutInfo.getRemoteID());
        nameView.setText(layoutInfo.getRemoteName());
    }

    public VideoInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void requestRender() {
        videoView.requestRender();
    }

    public void setRectVisible(boolean rectVisible) {
        this.rectVisible = rectVisible;
        // invalidate leads to a new dispatchDraw, where the frame is drawn or left out.
        invalidate();
    }

    /**
     * A large (full screen) cell is never framed.
     */
    public void setLargeScreen(boolean largeScreen) {
        this.largeScreen = largeScreen;
        invalidate();
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the frame over the video and the name.
        super.dispatchDraw(canvas);
        // && binds before ||, so a speaking cell is framed even when large. The plain frame needs
        // rectVisible and a cell that is not large.
        if (speaking || rectVisible && !largeScreen) {
            // The one paint serves both frames, so its colour is set on every draw.
            rectPaint.setColor(speaking ? SPEAKER_COLOR : RECT_COLOR);
            // A stroke is centred on its path; insetting by half the width keeps it inside the
            // view. At 2 dp and density 3, the stroke is 6 px and the inset 3.
            float inset = rectPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, rectPaint);
        }
    }
}
