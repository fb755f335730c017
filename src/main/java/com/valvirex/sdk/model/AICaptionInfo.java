package com.valvirex.sdk.model;

/**
 * One AI caption line: the speaker and the recognised text. isFinal is false while the sentence
 * is still being recognised.
 */
public class AICaptionInfo {
    private final String speaker;
    private final String text;
    private final boolean isFinal;

    /**
     * Nothing is checked: speaker and text are kept as given, null included, and toString then
     * prints them as "null".
     */
    public AICaptionInfo(String speaker, String text, boolean isFinal) {
        this.speaker = speaker;
        this.text = text;
        this.isFinal = isFinal;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "AICaptionInfo{" +
                "speaker='" + speaker + '\'' +
                ", text='" + text + '\'' +
                ", isFinal=" + isFinal +
                '}';
    }
}
