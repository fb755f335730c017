package com.valvirex.sdk.otf;

/**
 * Information about a video stream, as the engine reported it.
 */
public class VideoStreamInfo {
    private final String info;

    public VideoStreamInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "VideoStreamInfo{" + info + '}';
    }
}
