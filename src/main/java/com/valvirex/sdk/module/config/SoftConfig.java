/*
 * Concrete configuration that reports engine type "SOFT" and otherwise uses BaseConfig's
 * preference storage. initDefaults runs after the super constructor and sets nothing.
 */
package com.valvirex.sdk.module.config;

import android.content.Context;

public class SoftConfig extends BaseConfig {

    public SoftConfig(Context context, String name) {
        super(context, name);
        initDefaults();
    }

    @Override
    public String getEngineType() {
        return "SOFT";
    }

    private void initDefaults() {

    }

}
