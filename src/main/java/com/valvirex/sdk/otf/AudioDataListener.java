package com.valvirex.sdk.otf;

/**
 * Receives each captured microphone frame (PCM).
 */
public interface AudioDataListener {

    /**
     * Only length bytes starting at offset belong to the frame, not the whole array.
     */
    void onMicDataReady(byte[] data, int length, int offset, int sampleRate, int channels, int bits);
}
