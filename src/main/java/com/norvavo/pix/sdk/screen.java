/*
 * hasNotchScreen and getNotchHeight first use the cutout from the activity's root insets when the
 * SDK level is 28 or more. Below that, hasNotchScreen picks a manufacturer-specific probe by
 * Build.MANUFACTURER. getNotchHeight tries a vendor notch-size class and then the framework's
 * status bar height. The cutout path works only for an Activity whose decor view is attached; any
 * other Context reports no cutout.
 */
package com.norvavo.pix.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/** Notch (刘海屏) helper: cutout API from Android P, vendor APIs before it. */
public class screen {

    /**
     * The context is not used; only the SDK level decides.
     */
    public static boolean isAndroidP(Context context) {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean hasNotchScreen(Context context) {
        if (isAndroidP(context)) {
            // On API 28 and up the vendor probes are skipped, so a null cutout means false.
            return getDisplayCutout(context) != null;
        }
        // Lower-cased so the contains checks match however the maker capitalises its name.
        String brand = Build.MANUFACTURER.toLowerCase();
        try {
            if (brand.contains("huawei") || brand.contains("honor")) {
                Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                // The probe is a static method, so the target object passed to invoke is ignored;
                // the Boolean result is unboxed on return.
                return (Boolean) c.getMethod("hasNotchInScreen").invoke(c);
            }
            if (brand.contains("xiaomi")) {
                // Calling equals on the literal keeps a null property from throwing.
                return "1".equals(systemProperty("ro.miui.notch"));
            }
            if (brand.contains("oppo")) {
                return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            }
            if (brand.contains("vivo")) {
                Class<?> c = context.getClassLoader().loadClass("android.util.FtFeature");
                return (Boolean) c.getMethod("isFeatureSupport", int.class).invoke(c, 0x00000020);
            }
        } catch (Exception e) {
            // A missing class or method, or any other reflection failure, ends in false.
            e.printStackTrace();
        }
        // Makers that match none of the checks report no notch.
        return false;
    }

    /** Notch height in px: the cutout's top inset, Huawei's notch size, or else the status bar height. */
    public static int getNotchHeight(Context context) {
        if (isAndroidP(context)) {
            DisplayCutout cutout = getDisplayCutout(context);
            if (cutout != null) {
                // The top safe inset of the cutout is returned as the height; a null cutout falls
                // through to the checks below.
                return cutout.getSafeInsetTop();
            }
        }
        try {
            // On devices without this class, loadClass throws and the catch moves on to the status
            // bar fallback.
            Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            int[] size = (int[]) c.getMethod("getNotchSize").invoke(c);
            return size[1];
        } catch (Exception e) {
            // not a Huawei device
        }
        // Looked up by name in the framework package; 0 when the resource is absent.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    private static DisplayCutout getDisplayCutout(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        // getRootWindowInsets returns null until the decor view is attached to a window.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    private static String systemProperty(String key) throws Exception {
        // android.os.SystemProperties is not part of the public SDK, so it is reached by
        // reflection.
        Class<?> c = Class.forName("android.os.SystemProperties");
        Method get = c.getMethod("get", String.class);
        return (String) get.invoke(c, key);
    }
}
