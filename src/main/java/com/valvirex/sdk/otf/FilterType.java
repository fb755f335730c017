package com.valvirex.sdk.otf;

/**
 * Constant names and their string values differ (e.g. REPLACEMENT is "Nostalgia"); the string is
 * what is passed on, so go by the value.
 */
public @interface FilterType {
    String NONE = "FilterNone";
    //简洁
    String LACONIC = "Concise";
    //温暖
    String ENTHUSIASM = "Warmth";
    //宁静
    String PEACEFUL = "Peaceful";
    //怀旧
    String REPLACEMENT = "Nostalgia";
    //清新
    String FRESH = "Refreshing";
    //破晓
    String MORNING = "Dawn";
    //精致
    String EXQUISITE = "Exquisite";
    //校园
    String CAMPUS = "Campus";
    //暗调
    String DARK_TONE = "Dark";
    //高亮
    String HIGHLIGHT = "Highlight";
    //优雅
    String ELEGANT = "Elegant";
    //青葱
    String YOUTH = "Youth";
    //梦幻
    String DREAM = "Dream";
    //轻奢
    String LIGHT_LUXURY = "LightLuxury";
    //柔和
    String SOFT = "Soft";
    //自然
    String NATURAL = "Natural";
    //清透
    String CLEAR = "Pure";
    //复古
    String OLD_FILM = "Retro";
    //下雨
    String AFTER_RAIN = "Rain";
    //星云
    String GALAXY = "Galaxy";
}
