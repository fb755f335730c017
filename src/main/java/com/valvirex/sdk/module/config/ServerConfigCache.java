/*
 * Holds the fields of a ServerConfig as separate string entries in the private preferences file
 * "ServerConfigSp". Each instance wipes the file when it is built, so entries only come from
 * saveServerConfig calls made afterwards. saveServerConfig turns the object into JSON and stores
 * each top-level field as its own string key, which getString reads back with "" as the default.
 */
package com.valvirex.sdk.module.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.util.JsonUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Server config cache
 */
public class ServerConfigCache {

    private final SharedPreferences prefs;

    public ServerConfigCache(Context context) {
        prefs = context.getSharedPreferences("ServerConfigSp", Context.MODE_PRIVATE);
        // Clearing in the constructor means a new cache never returns values saved by an earlier
        // instance.
        clear();
    }
    
    public void putString(String key, String val) {
        prefs.edit().putString(key, val).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void saveServerConfig(ServerConfig serverConfig) {
        try {
            // Goes object to JSON text to JSONObject, so the keys are the JSON field names.
            JSONObject jsonObject = new JSONObject(JsonUtil.toJson(serverConfig));
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = jsonObject.get(key);
                // Only top-level keys are written. Nested values are stored as their JSON text;
                // for example, {"a":1,"b":{"c":2}} stores a="1" and b="{\"c\":2}".
                String strValue = value.toString();
                putString(key, strValue);
            }
        } catch (Exception e) {
            // A failure part way through leaves the keys written so far in place.
            e.printStackTrace();
        }

    }

}
