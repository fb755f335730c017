/*
 * Gives an abstract RelativeLayout base for face overlay views. Subclasses supply the face and
 * participant ids, the name and position text, and the box geometry computed from the cell and
 * view sizes they are given. It also holds three plain layout flags, all false until set, which
 * subclasses may read while sizing; NameplateFaceView, for one, checks more-cells together with
 * in-speaker.
 */
package com.jalrovik.uisdk.face;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class FaceView extends RelativeLayout {

    /**
     * Plain flags with no side effects; setting one does not relayout, so set them before the
     * subclass's sizing calls.
     */
    private boolean isMoreCells = false;
    private boolean isInSpeaker = false;
    private boolean isFrontCamera = false;

    public FaceView(Context context) {
        super(context);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void initView(Context context);

    public abstract void setFaceId(long faceId);

    public abstract long getFaceId();

    public abstract void setParticipantId(long participantId);

    public abstract long getParticipantId();

    public abstract void setName(String name);

    public abstract void setPosition(String position);

    public abstract void setContentSize();

    /**
     * Implementations compute the box that getStartX, getStartY, getEndX and getEndY read back
     * afterwards.
     */
    public abstract void setLayoutPosition(boolean isZoomFace, int left, int top, int right, int bottom);

    public abstract int getStartX();

    public abstract int getStartY();

    public abstract int getEndX();

    public abstract int getEndY();

    public abstract int getViewWidth();

    /**
     * Stored for the next setLayoutPosition; setting it alone moves nothing.
     */
    public abstract void setCellSize(int width, int height);

    public abstract void setViewSize(int width, int height);

    public abstract void setViewPosition(float x, float y);

    public abstract int getDefaultWidth();

    public abstract int getDefaultHeight();

    public boolean isMoreCells() {
        return isMoreCells;
    }

    public void setMoreCells(boolean moreCells) {
        isMoreCells = moreCells;
    }

    public boolean isInSpeaker() {
        return isInSpeaker;
    }

    public void setInSpeaker(boolean inSpeaker) {
        this.isInSpeaker = inSpeaker;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.isFrontCamera = frontCamera;
    }
}
