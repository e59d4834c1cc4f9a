// Stand-in for the UnionPay plugin's log helper, used only by hce.g: c(tag, msg) logs at debug.
package com.unionpay.mobile.android.utils;

import android.util.Log;

public class j {
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }
}
