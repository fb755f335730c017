package com.valvirex.module.call.data;

/**
 * Initial mute state of one medium when a call starts: type 0 is audio, 2 is video.
 */
public class MuteFlag {
    private final int type;
    private final boolean mute;

    /**
     * type is not checked, so any int is kept; only 0 and 2 have a meaning.
     */
    public MuteFlag(int type, boolean mute) {
        this.type = type;
        this.mute = mute;
    }

    @Override
    public String toString() {
        return "MuteFlag{" +
                "type=" + type +
                ", mute=" + mute +
                '}';
    }
}
