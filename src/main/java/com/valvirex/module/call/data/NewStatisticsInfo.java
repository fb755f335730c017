package com.valvirex.module.call.data;

/**
 * Media statistics of the current call as the engine reports them, as JSON.
 */
public class NewStatisticsInfo {
    private final String content;

    /**
     * The engine's JSON is kept as text, unparsed; toString prints it whole.
     */
    public NewStatisticsInfo(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "NewStatisticsInfo{" +
                "content='" + content + '\'' +
                '}';
    }
}
