package com.valvirex.sdk.otf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the SDK's GL video renderer (which draws the native engine's frames for a source
 * id). This plain View draws nothing.
 */
public class OpenGLTextureView extends View {

    public OpenGLTextureView(Context context) {
        super(context);
    }

    public OpenGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceID(String sourceId) {
    }

    public void requestRender() {
    }
}
