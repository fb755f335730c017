/*
 * Holds capability constants: a key string for negotiated capabilities and the two types listed as
 * persistent.
 */
package com.valvirex.sdk.model;

public class CapabilityConstants {

    /**
     * The key is public, while the two type values are package-private, so outside code reaches
     * them only through PERSIST_CAPABILITY.
     */
    public static final String CAPABILITY = "negotiatedCap";

    /**
     * 不需要进行call信息查询
     */
    static final int CAPABILITY_TYPE_NOT_QUERY_CALL_URL = 0;

    /**
     * 静音本地视频的
     */
    static final int CAPABILITY_TYPE_MUTE_VTX_QUERY = 3;

    /**
     * 持久性能力列表
     */
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    public static final Integer[] PERSIST_CAPABILITY = {CapabilityConstants.CAPABILITY_TYPE_NOT_QUERY_CALL_URL,
                                                        CapabilityConstants.CAPABILITY_TYPE_MUTE_VTX_QUERY};

}
