package com.valvirex.module.call.data;

/**
 * Far-end camera control commands; the angle travels beside the command.
 */
public enum FECCCommand {
    /**
     * NemoSDK.farEndHardwareControl sends the command as the message object and the angle as arg2.
     */
    FECC_TURN_LEFT,
    FECC_TURN_RIGHT,
    FECC_TURN_UP,
    FECC_TURN_DOWN,
    FECC_ZOOM_IN,
    FECC_ZOOM_OUT,
    FECC_STOP
}
