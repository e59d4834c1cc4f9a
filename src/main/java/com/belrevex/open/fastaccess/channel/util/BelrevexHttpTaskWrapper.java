/*
 * Runs one HTTP request and turns its JSON answer into a typed callback. getInstance builds the
 * HttpTask around an AsyncHttpResponse, setUrl and setParams pass through to that task, and
 * execute starts it. The answer is expected as an object with success, code, desc and value. Each
 * answer ends in exactly one of onSuccess or onError.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** Runs an HttpTask and turns the {success, code, desc, value} answer into onSuccess(value) or onError. */
public class BelrevexHttpTaskWrapper<T> {

    private final HttpTask httpTask;

    private BelrevexHttpTaskWrapper(Activity activity, final BelrevexHttpResponse<T> response) {
        httpTask = new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String msg) {
                // Any status other than 1 gets the same user message; the body is not read.
                if (status != 1) {
                    response.onError(new BelrevexException("请求超时，请稍后再试！"));
                    return;
                }
                T value;
                try {
                    JSONObject json = JSON.parseObject(msg);
                    // A false or missing success flag fails with desc, or with code when desc is
                    // null or "".
                    if (!json.getBooleanValue("success")) {
                        String desc = json.getString("desc");
                        response.onError(new BelrevexException(Strings.isNullOrEmpty(desc) ? json.getString("code") : desc));
                        return;
                    }
                    // The target type is read from the response subclass's type argument. For new
                    // BelrevexHttpResponse<LoginInfo>(){...} the value is bound to LoginInfo;
                    // without a type argument it stays a plain Object.
                    value = json.getObject("value", response.getValueType());
                } catch (Exception e) {
                    LogUtil.e("bad answer:" + msg, e);
                    response.onError(new BelrevexException("请求超时，请稍后再试！"));
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's onSuccess is not
                // reported as a bad answer.
                response.onSuccess(value);
            }
        });
    }

    public static <T> BelrevexHttpTaskWrapper<T> getInstance(Activity activity, BelrevexHttpResponse<T> response) {
        return new BelrevexHttpTaskWrapper<T>(activity, response);
    }

    public BelrevexHttpTaskWrapper<T> setUrl(String url) {
        httpTask.setUrl(url);
        return this;
    }

    public BelrevexHttpTaskWrapper<T> setParams(Map<String, String> params) {
        httpTask.setParams(params);
        return this;
    }

    public void execute() {
        httpTask.executeOnHttpTaskExecutor();
    }
}
