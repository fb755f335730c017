/*
 * Serializable state: the selected filter type, its level, and a saved level per type.
 */
package com.jalrovik.uisdk.effect.filter;

import java.io.Serializable;
import java.util.HashMap;

public class FilterEffectSaveModel implements Serializable {
    public String effectType;
    public int effectLevel;

    public HashMap<String, Integer> effectLevelMap = new HashMap<>();
}
