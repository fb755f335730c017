package com.midarix.ysfy

/**
 * Fixed values of the app. Each is read from a Java system property (named in the getter) so a
 * run can point the hosts at this machine; the default is a placeholder.
 */
object Constant {
    /** Enterprise auth id given to the meeting SDK. */
    val qyAuth: String get() = System.getProperty("ysfy.qyAuth", "PLACEHOLDER_QYAUTH")

    /** Private-cloud address of the meeting platform. */
    val xy_ip: String get() = System.getProperty("ysfy.xy_ip", "meeting.ysfy.example")

    /** Web page of the first city (stored as "city"). */
    val httpHST: String get() = System.getProperty("ysfy.httpHST", "https://hst.ysfy.example/")

    /** Web page of the second city (stored as "city"). */
    val httpJS: String get() = System.getProperty("ysfy.httpJS", "https://js.ysfy.example/")

    /**
     * Like the other values, this is read through a getter on every access and nothing is cached.
     * A property set while the app runs applies at the next read.
     */
    val USER_AGREEMENT: String get() = System.getProperty("ysfy.USER_AGREEMENT", "https://ysfy.example/agreement.html")

    val USER_PRIVACY: String get() = System.getProperty("ysfy.USER_PRIVACY", "https://ysfy.example/privacy.html")
}
