package com.valvirex.sdk.otf;

/**
 * Conference management state a layout policy takes into account.
 */
public class ConfMgmtInfo {
}
