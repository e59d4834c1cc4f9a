package com.quaberia.ugpay.utils;

import android.util.Log;

public class DebugLog {
    public static void logError(String tag, String message, Boolean debug, Object... args) {
        if (debug != null && debug && StringUtils.areAllNotEmpty(message)) {
            Log.e(tag, message + args);
        }
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable t,Boolean debug, Object... args) {
        if (debug != null && debug && StringUtils.areAllNotEmpty(message)) {
            Log.e(tag, message + args);
        }
    }

    public static void logWarning(String tag, String message, Boolean debug, Object... args) {
        if (debug != null && debug && StringUtils.areAllNotEmpty(message)) {
            Log.w(tag, message + args);
        }
    }
}
