/*
 * Spinner that neither the back key nor a touch outside can dismiss, so code must close it.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.ProgressDialog;

/** Modal spinner shown while a request runs. */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
