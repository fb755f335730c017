package com.jalrovik.uisdk.effect.filter;

import android.util.ArrayMap;

import java.io.Serializable;

/**
 * Saved filter state: the chosen type, its level, and the last level set for each filter type.
 */
public class FilterEffectSaveModel implements Serializable {
    public String effectType;
    public int effectLevel;

    public ArrayMap<String, Integer> effectLevelMap = new ArrayMap<>();
}
