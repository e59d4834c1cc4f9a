/*
 * Checked exception type for the payment package; each constructor only forwards message, cause or
 * stack-trace options to Exception and adds no state.
 */
package com.quaberia.ugpay;

import android.annotation.TargetApi;
import android.os.Build;

public class PayException extends Exception {
    public PayException() {
    }

    public PayException(String message) {
        super(message);
    }

    public PayException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Lint marker only: the four-argument Exception constructor exists from API level 24, so this
     * protected overload is for subclasses on such devices.
     */
    @TargetApi(Build.VERSION_CODES.N)
    protected PayException(final String message, final Throwable cause,
                             final boolean enableSuppression,
                             final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public PayException(Throwable cause) {
        super(cause);
    }
}
