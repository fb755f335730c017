package com.valvirex.sdk.model;

import java.io.Serializable;

/**
 * Position of a recognised face in the video, and who it is. Serializable because AIParam is
 * parcelled through Java serialization.
 */
public class FacePosition implements Serializable {
    /**
     * No setters and no constructor: only deserialization fills these fields, matching them by
     * name, so renaming a field changes which value it receives.
     */
    private long participantId;
    private String name;
    private int x;
    private int y;
    private int width;
    private int height;

    public String getName() {
        return name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "FacePosition{" +
                "participantId=" + participantId +
                ", name='" + name + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
