package com.midarix.ysfy

/** The meeting data the page passes to joinXYMeeting / startXYLive (JSON). */
data class XYLiveBean(
    var userName: String = "",
    var userId: String = "",
    var confId: String = "",
    var confPWD: String = "",
    var openVideo: Int = 0,
    var openAudio: Int = 0
)
