package com.jalrovik.uisdk.reminder;

/**
 * One reminder line of the danmu list: a highlighted title (e.g. a name) followed by its
 * description.
 */
public class DanmuInfo {
    public String title;
    public String desc;

    /**
     * Both values are stored as given, with no check for null or empty.
     */
    public DanmuInfo(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }
}
