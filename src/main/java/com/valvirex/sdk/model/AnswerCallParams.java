package com.valvirex.sdk.model;

import com.valvirex.module.call.data.CallInfo;

/**
 * The answer to an incoming call (message 3095): accept or reject the call at index.
 */
public class AnswerCallParams {
    public CallInfo callInfo;
    /**
     * accept false rejects the call at index; the constructor checks none of its arguments.
     */
    public boolean accept;
    public boolean replace;
    public int index;

    public AnswerCallParams(CallInfo callInfo, boolean accept, boolean replace, int index) {
        this.callInfo = callInfo;
        this.accept = accept;
        this.replace = replace;
        this.index = index;
    }
}
