package vulture.module.call.sdk;

import android.content.res.AssetManager;
import android.log.L;

/**
 * Stand-in for the native engine's JNI entry points (not rebuilt). It keeps the listener that
 * engine callbacks go to; the engine stand-in {@link CallSdkImpl} sends them through it.
 */
public class CallSdkJni {
    private static volatile CallSdkJniListener listener;

    /** The real engine loads its face-detect model from the assets; this one only notes it. */
    public static void initFaceDetectModel(AssetManager assets) {
        L.i("CallSdkJni", "initFaceDetectModel");
    }

    public static void setListener(CallSdkJniListener jniListener) {
        listener = jniListener;
    }

    public static CallSdkJniListener getListener() {
        return listener;
    }
}
