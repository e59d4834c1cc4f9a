/*
 * Logs first, then forwards; the activity is held only to name the failure in the log.
 */
package com.belrevex.open.fastaccess.channel.callback;

import android.app.Activity;

import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/** Wraps every HttpTask response: logs it and keeps a failing callback from crashing the app. */
public class DefaultHttpResponse implements AsyncHttpResponse {

    private final Activity activity;
    private final AsyncHttpResponse response;

    public DefaultHttpResponse(Activity activity, AsyncHttpResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void getMsg(int status, String msg) {
        LogUtil.d("http status=" + status + ",msg=" + msg);
        // A null listener is allowed; the response is then only logged.
        if (response == null) {
            return;
        }
        // Catches Exception only, so an Error thrown by the listener still propagates.
        try {
            response.getMsg(status, msg);
        } catch (Exception e) {
            LogUtil.e("http callback failed in " + activity, e);
        }
    }
}
