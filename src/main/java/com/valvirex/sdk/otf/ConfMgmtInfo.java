package com.valvirex.sdk.otf;

/**
 * Conference management state a layout policy takes into account.
 */
public class ConfMgmtInfo {
    public String chairmanUri;
    public boolean contentIsDisabled;

    @Override
    public String toString() {
        return "ConfMgmtInfo{chairmanUri='" + chairmanUri + "', contentIsDisabled=" + contentIsDisabled + '}';
    }
}
