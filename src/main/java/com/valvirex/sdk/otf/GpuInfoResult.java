package com.valvirex.sdk.otf;

/**
 * GPU information reported by the engine and handed back to it unchanged.
 */
public class GpuInfoResult {
}
