/*
 * Maps a type code to a concrete face view: 0 gives scan-nameplate, 1 gives scan-rect and 2 gives
 * nameplate.
 */
package com.jalrovik.uisdk.face;

import android.content.Context;

public class FaceViewFactory {
    public static final String TAG = "FaceViewFactory";

    public static FaceView getFaceViewFromType(Context context, int type){
        switch (type) {
            case 0:
                return new ScanNameplateFaceView(context);
            case 1:
                return new ScanRectFaceView(context);
            case 2:
                return new NameplateFaceView(context);
            // Any other code, negatives included, falls back to the scan-rect view.
            default:
                return new ScanRectFaceView(context);
        }
    }
}
