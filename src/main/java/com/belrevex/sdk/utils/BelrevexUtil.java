package com.belrevex.sdk.utils;

import android.os.Build;

public class BelrevexUtil {

    /**
     * Whether the float window can use TYPE_TOAST, which needs no overlay permission. From
     * Android 7.1.1 (API 25) on the system removes such windows, so the overlay types are used.
     */
    public static boolean isUseTypeToast() {
        // 25 is Build.VERSION_CODES.N_MR1, so 7.1.1 and later return false.
        return Build.VERSION.SDK_INT < 25;
    }
}
