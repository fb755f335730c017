package com.jalrovik.uisdk.danmaku;

/**
 * A danmaku (subtitle) command as it comes from the meeting, read from JSON with Gson. Every value
 * is a string; empty ones take DanmakuItem's defaults.
 */
public class DanmakuCommand {
    /**
     * Gson fills each field from the JSON key of the same name, so renaming a field loses its
     * value. A missing key leaves the field null.
     */
    private String action;
    private String content;
    /** top, middle or bottom */
    private String location;
    /** "1" scrolls */
    private String scroll;
    /** small, middle or big */
    private String fontSize;
    /** #RRGGBB */
    private String fontRGB;
    /** low, middle or high */
    private String scrollSpeed;
    /** percent */
    private String backgroundAlpha;
    private String backgroundRGB;

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public String getLocation() {
        return location;
    }

    public String getScroll() {
        return scroll;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getFontRGB() {
        return fontRGB;
    }

    public String getScrollSpeed() {
        return scrollSpeed;
    }

    public String getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public String getBackgroundRGB() {
        return backgroundRGB;
    }
}
