// Stand-in for Alipay's PayTask: no Alipay app here, so every payment comes back as cancelled
// by the user (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    /** Blocking in the real SDK; here it answers at once, unpaid. */
    public String pay(String orderInfo) {
        return CANCELLED;
    }

    public String getVersion() {
        return "stand-in";
    }
}
