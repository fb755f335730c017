/*
 * Serializable record of the selected beauty type, the set of types in effect, and each type's
 * last level.
 */
package com.jalrovik.uisdk.effect.beauty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 美颜记录model
 */
public class BeautyEffectSaveModel implements Serializable {

    public String effectType;
    public Set<String> effectiveEffectTypes = new HashSet<>();
    public HashMap<String, Integer> effectLevelMap = new HashMap<>();
}
