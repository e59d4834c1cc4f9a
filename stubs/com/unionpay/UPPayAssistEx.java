// Stand-in for the UnionPay payment assistant: there is no plugin app here, so startPay answers
// like a cancelled payment: it posts to the main looper a call of the calling Activity's
// onActivityResult(REQUEST_CODE, RESULT_CANCELED, data) with extras pay_result=payResult
// ("cancel" unless a test sets another plugin answer, e.g. "fail"), result_data="".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    /** Not 10, which PayActivity reserves for the UG wallet's RESULT_OK. */
    public static final int REQUEST_CODE = 100;
    public static String payResult = "cancel";
    /** The tn of the last startPay. */
    public static String lastTn;

    /** Returns 0, or -1 ("plugin not installed") when there is no Activity to answer. */
    public static int startPay(Context ctx, String spId, String sysProvider, String tn, String mode) {
        if (!(ctx instanceof Activity)) {
            return -1;
        }
        final Activity activity = (Activity) ctx;
        lastTn = tn;
        final Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        data.putExtra("result_data", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return 0;
    }
}
