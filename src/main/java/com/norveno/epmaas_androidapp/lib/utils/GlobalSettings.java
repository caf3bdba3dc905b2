/*
 * Lazily created singleton holding an app name and a debug flag, filled by load from a JSON object
 * with keys APP_NAME and DEBUG. getAppName replaces a null or empty name with DEFAULT_APP_NAME and
 * keeps it. In load, a missing APP_NAME changes nothing, while a missing DEBUG after a readable
 * APP_NAME leaves the new name set and the flag as before.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSettings {
    private static GlobalSettings mInstance;

    private static final String KEY_APP_NAME = "APP_NAME";
    private static final String KEY_DEBUG = "DEBUG";

    private boolean debugEnabled;
    private String appName;

    public static GlobalSettings getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalSettings();
        }

        return mInstance;
    }

    private GlobalSettings() {
        appName = new String();
    }

    public String getAppName() {
        if (appName == null || appName.length() == 0) {
            appName = AppConstants.DEFAULT_APP_NAME;
        }
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void load(JSONObject jsonObject) {
        try {
            setAppName(jsonObject.getString(KEY_APP_NAME));
            setDebugEnabled(jsonObject.getBoolean(KEY_DEBUG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
