/*
 * Holds an incoming call's fixed engine fields, which the constructor sets once, plus two values
 * that setters fill in later. toString lists the fixed fields except append and commonStr, and
 * shows callerNumber and displayNum as null until they are set.
 */
package com.valvirex.module.call.data;

/**
 * An incoming call as the engine reports it. append is a JSON object holding "caller_number" and
 * commonStr one holding "displayNum"; the processor copies both values out when the call arrives.
 */
public class CallInfo {
    private final String remoteURI;
    private final int callMode;
    private final String callState;
    private final String append;
    private final String commonStr;
    /**
     * Null until setCallerNumber is called; unlike the final fields, it can change after
     * construction.
     */
    private String callerNumber;
    /**
     * Set only by setDisplayNum and read only by toString.
     */
    private String displayNum;

    public CallInfo(String remoteURI, int callMode, String callState, String append, String commonStr) {
        this.remoteURI = remoteURI;
        this.callMode = callMode;
        this.callState = callState;
        this.append = append;
        this.commonStr = commonStr;
    }

    public String getRemoteURI() {
        return remoteURI;
    }

    public int getCallMode() {
        return callMode;
    }

    public String getCallState() {
        return callState;
    }

    public String getAppend() {
        return append;
    }

    public String getCommonStr() {
        return commonStr;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public void setDisplayNum(String displayNum) {
        this.displayNum = displayNum;
    }

    @Override
    public String toString() {
        // Leaves out append and commonStr, so the raw JSON strings never appear in the output.
        return "CallInfo{" +
                "remoteURI='" + remoteURI + '\'' +
                ", callMode=" + callMode +
                ", callState='" + callState + '\'' +
                ", callerNumber='" + callerNumber + '\'' +
                ", displayNum='" + displayNum + '\'' +
                '}';
    }
}
