package vulture.module.call.nativemedia;

import android.content.res.AssetManager;
import android.log.L;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native media data plane (not rebuilt). Captured audio is dropped, no far-end
 * audio is ever ready, and the video effect and virtual background settings are kept, not drawn,
 * so a run can read them back. Mixing two 16-bit PCM buffers is done for real. Content frames (a
 * shared screen or photo) are counted, and the last one's size kept, as what the far side receives.
 */
public class NativeDataSourceManager {
    private static volatile int virtualBgMode;
    private static volatile String virtualBgImage = "";
    private static final Map<String, Integer> videoEffects = new ConcurrentHashMap<>();
    private static volatile String lastVideoEffect;
    private static volatile int contentFrames;
    private static volatile String contentSize;

    public static void setVirtualBgCallback(Object callback, boolean enable) {
    }

    public static void setVideoEffectLut(AssetManager assets) {
    }

    public static void putAudioData2(String sourceId, int sourceKey, byte[] pcm, int len, int sampleRate, long ts100ns) {
    }

    public static void putLoopbackData(String sourceId, byte[] pcm, int len, int sampleRate, long ts100ns) {
    }

    /** @return false: the stand-in has no far-end audio, so the player plays silence */
    public static boolean getAudioData(String sourceId, int key, byte[] buf, int len, int sampleRate) {
        return false;
    }

    /** Adds src into dst, 16-bit little-endian samples, clipped to the sample range. */
    public static void mixAudioBuffer(byte[] dst, byte[] src, int len) {
        for (int i = 0; i + 1 < len; i += 2) {
            int sum = (short) ((dst[i] & 0xff) | (dst[i + 1] << 8)) + (short) ((src[i] & 0xff) | (src[i + 1] << 8));
            sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            dst[i] = (byte) sum;
            dst[i + 1] = (byte) (sum >> 8);
        }
    }

    public static void setVirtualBgMode(int mode, String imagePath, int width, int height) {
        L.i("NativeDataSourceManager", "virtual background mode " + mode + " " + imagePath);
        virtualBgMode = mode;
        virtualBgImage = imagePath;
    }

    /** The virtual background mode last set: 0 none, 1 blur, 2 image. */
    public static int getVirtualBgMode() {
        return virtualBgMode;
    }

    /** The image of the virtual background last set ("" without one). */
    public static String getVirtualBgImage() {
        return virtualBgImage;
    }

    public static void setVideoEffect(String type, int level) {
        L.i("NativeDataSourceManager", "video effect " + type + " " + level);
        videoEffects.put(type, level);
        lastVideoEffect = type + ":" + level;
    }

    /** The effect last set, as "type:level". */
    public static String getLastVideoEffect() {
        return lastVideoEffect;
    }

    /** @return the level the effect type (a beauty or filter type) was last set to, null if never */
    public static Integer getVideoEffectLevel(String type) {
        return videoEffects.get(type);
    }

    /**
     * One RGBA frame of the content stream, rows rowStride bytes apart.
     */
    public static void putContentData(byte[] data, int width, int height, int rowStride) {
        if (data != null && rowStride * (height - 1) + width * 4 <= data.length) {
            contentFrames++;
            contentSize = width + "x" + height;
        }
    }

    public static int getContentFrames() {
        return contentFrames;
    }

    /** "WxH" of the last content frame, or null. */
    public static String getContentSize() {
        return contentSize;
    }
}
