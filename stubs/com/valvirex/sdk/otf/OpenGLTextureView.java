package com.valvirex.sdk.otf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the SDK's GL video renderer (which draws the native engine's frames for a source
 * id). This plain View keeps its source id and counts render requests; it draws nothing.
 */
public class OpenGLTextureView extends View {
    private String sourceId;
    private int renderRequests;

    public OpenGLTextureView(Context context) {
        super(context);
    }

    public OpenGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceID(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceID() {
        return sourceId;
    }

    public void requestRender() {
        renderRequests++;
    }

    public int getRenderRequests() {
        return renderRequests;
    }
}
