package com.valvirex.sdk.otf;

public enum RecordingState {
    RECORDING_STATE_IDLE,
    RECORDING_STATE_ACTING,
    RECORDING_STATE_ERROR
}
