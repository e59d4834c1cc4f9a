/*
 * Writes to the Android log only when the flag passed in is true; a null flag counts as off. Extra
 * args are joined with spaces and appended straight after the message.
 */
package com.quaberia.ugpay.utils;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {
    public static void logError(String tag, String message, Boolean debug, Object... args) {
        if (debug != null && debug && StringUtils.areAllNotEmpty(message)) {
            Log.e(tag, message + TextUtils.join(" ", args));
        }
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable t,Boolean debug, Object... args) {
        // Logs when a throwable is present even if the message is empty; a null message then
        // prints as "null" before the args.
        if (debug != null && debug && (StringUtils.areAllNotEmpty(message) || t != null)) {
            Log.e(tag, message + TextUtils.join(" ", args), t);
        }
    }

    public static void logWarning(String tag, String message, Boolean debug, Object... args) {
        if (debug != null && debug && StringUtils.areAllNotEmpty(message)) {
            Log.w(tag, message + TextUtils.join(" ", args));
        }
    }
}
