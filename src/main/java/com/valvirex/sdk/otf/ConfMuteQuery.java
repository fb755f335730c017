/*
 * Holds the string key used to query video mute state in a conference.
 */
package com.valvirex.sdk.otf;

public interface ConfMuteQuery {

    //视频静音， 查询接口
    String VIDEO_MUTE_QUERY = "muteVideoQuery";

}
