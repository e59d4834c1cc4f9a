/*
 * Static helpers that read the current app's package metadata through PackageManager and test
 * whether another package is installed. Each helper catches its own exceptions and falls back to
 * null for strings, -1 for the version code or false for the install check. It logs only if the
 * debug flag was on when the class loaded. The static initializer fetches the Application by
 * reflection, but every method shown uses the Context passed in instead.
 */
package com.quaberia.ugpay.utils.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quaberia.ugpay.utils.DebugConfig;
import com.quaberia.ugpay.utils.DebugLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Stack;

public class AppUtils {

    private static final String TAG = AppUtils.class.getName();
    /**
     * Copied once at class load, so later changes to DebugConfig.debug are not seen here.
     */
    private static boolean debug = DebugConfig.debug;
    private static Application application;
    private static Stack<Activity> activityStack = new Stack();
    private static int activityIndex = -1;

    // Obtains the current Application through the hidden ActivityThread API
    static {
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getDeclaredMethod("currentApplication");
            currentApplication.setAccessible(true);
            // invoke(null) works because the target is a static method; on failure application
            // stays null and only a debug log records it.
            application = (Application) currentApplication.invoke(null);
        } catch (Exception ex) {
            DebugLog.logError(TAG, ex.getMessage(), debug);
        }
    }

    public static String getAppVersionName(Context context) {
        String versionName = null;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) versionName = packageInfo.versionName;
            } catch (Exception ex) {
                DebugLog.logError(TAG, ex.getMessage(), debug);
            }
        }
        return versionName;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        if (context == null) return false;
        try {
            // Matching is case-insensitive; a null pkg never matches because
            // equalsIgnoreCase(null) is false, and any PackageManager failure also ends in false.
            List<PackageInfo> pakageList = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < pakageList.size(); i++) {
                if (pakageList.get(i).packageName.equalsIgnoreCase(pkg)) return true;
            }
        } catch (Exception ex) {
            DebugLog.logErrorWithThrowable(TAG, ex.getMessage(), ex, debug);
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        if (context != null) {
            try {
                // A missing package raises NameNotFoundException, which is caught so the method
                // falls through to -1.
                PackageInfo pi = context.getPackageManager().getPackageInfo(getPackageName(context), PackageManager.GET_ACTIVITIES);
                if (pi != null) return pi.versionCode;
            } catch (Exception ex) {
                DebugLog.logError(TAG, ex.getMessage(), debug);
            }
        }
        return -1;
    }

    public static String getPackageName(Context context) {
        if (context == null) {
            // A null context returns null, with a warning only when debug is on.
            DebugLog.logWarning(TAG, "context 为空", debug);
            return null;
        }
        try {
            return context.getPackageName();
        } catch (Exception ex) {
            DebugLog.logError(TAG, ex.getMessage(), debug);
        }
        return null;
    }

    public static String getAppLabel(Context context) {
        String label = null;
        if (context == null) {
            DebugLog.logError(TAG, "context 为空", debug);
            return label;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                // loadLabel returns a CharSequence that toString flattens; any failure leaves
                // label null.
                label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            }
        } catch (Exception ex) {
            DebugLog.logError(TAG, ex.getMessage(), debug);
        }
        return label;
    }
}
