package com.valvirex.sdk.otf;

public class ResolutionRatio {
    public int width;
    public int height;
    public String layoutPriority;
    public String videoQuality;
}
