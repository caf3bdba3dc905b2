/*
 * Static wrappers over android.util.Log. d, i and v read the debug flag from GlobalSettings on
 * each call and drop the line when it is off; w and both e overloads always log. Messages go
 * through String.valueOf, so a null message is logged as the text null.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import android.util.Log;

/**
 * Logging over android.util.Log. Debug, info and verbose lines are written only
 * while the server's settings have DEBUG on; warnings and errors always are.
 */
public class AppLog {

    public static String getTAG(Object object) {
        // The tag is the prefix plus the runtime class's simple name, so each subclass gets its
        // own tag. An anonymous class has an empty simple name and gets only the prefix.
        return AppConstants.LOG_PREFIX + object.getClass().getSimpleName();
    }

    public static void d(String tag, String message) {
        // The flag is read on each call, so a change in settings applies to the very next line
        // logged.
        if (GlobalSettings.getInstance().isDebugEnabled()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (GlobalSettings.getInstance().isDebugEnabled()) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void v(String tag, String message) {
        if (GlobalSettings.getInstance().isDebugEnabled()) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
