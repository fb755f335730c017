package com.jalrovik.uisdk.effect.beauty;

import android.util.ArrayMap;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 美颜记录model
 */
public class BeautyEffectSaveModel implements Serializable {

    /**
     * Type currently selected; "BeautyNone" means no beauty effect.
     */
    public String effectType;
    public Set<String> effectiveEffectTypes = new HashSet<>();
    /**
     * Last level per type, keyed by type name.
     */
    public ArrayMap<String, Integer> effectLevelMap = new ArrayMap<>();
}
