/*
 * Holds one channel per process in static fields. onCreate loads the package config, sets up
 * AccessHttpService, builds the channel and hands it the callbacks and the activity. It then asks
 * the server for the init config and calls applicationInit when the answer arrives, whatever that
 * answer is. Every other method forwards to the channel only once onCreate has published it; until
 * then calls are logged and dropped, and the has-queries answer false.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.impl.belrevex.BELREVEXChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.account.HLAccountSDK;

import java.util.Map;

/** The game's entry to the SDK: reads the package config, picks the channel and forwards to it. */
public class FastSdk {

    private static BuildPackageInfo buildPackageInfo;
    /**
     * Set only after the config has loaded and the channel was built; ready() checks it.
     */
    private static AbstractChannelInterfaceImpl impl;
    /**
     * Kept here so that a callback set before onCreate still reaches the channel that onCreate
     * builds.
     */
    private static LoginCallback loginCallback;

    /**
     * Init is asynchronous: the channel's applicationInit runs once getInitConfig has answered,
     * and reports initCallback.onInitSuccess itself.
     */
    public static void onCreate(final Activity activity, final InitCallback initCallback) {
        buildPackageInfo = HLAccountSDK.getBelrevexLoginConfigInfo(activity);
        // Without a config nothing else is set up and impl is left untouched, so on a first call
        // every later method is dropped.
        if (buildPackageInfo == null) {
            initCallback.onInitFail("初始化时未找到配置文件");
            return;
        }
        // Read timeout 20000 ms, connect timeout 12000 ms and 3 retries, so a doGet request may
        // take up to 4 attempts.
        AccessHttpService.init(activity, buildPackageInfo, 20000, 12000, 3);

        final AbstractChannelInterfaceImpl channel;
        try {
            if ("belrevex".equals(buildPackageInfo.getChannelInfo().getChannel())) {
                channel = new BELREVEXChannelInterfaceImpl(buildPackageInfo);
            } else {
                channel = new FASTACCESSChannelInterfaceImpl(buildPackageInfo);
            }
        } catch (Exception e) {
            LogUtil.e("渠道创建失败", e);
            initCallback.onInitFail("渠道创建失败:" + e.getMessage());
            return;
        }
        // The callbacks are handed over before impl is published and before onCreate, so the
        // channel has them by the time any forwarded call or applicationInit runs. loginCallback
        // is null if setLoginCallback has not been called yet.
        channel.initCallback = initCallback;
        channel.loginCallback = loginCallback;
        impl = channel;
        channel.onCreate(activity);

        // Example: base URL B and channel id 5 give B + "/login/getInitConfig.hl?channelId=5".
        String url = buildPackageInfo.getAccessOpenApiUrl() + "/login/getInitConfig.hl?channelId="
                + buildPackageInfo.getChannelInfo().getId();
        new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String msg) {
                // Status 1 and a passing body store the raw answer for the channel; on any other
                // outcome it stays null and init still continues.
                if (status == 1 && isSuccess(msg)) {
                    channel.initConfigResponse = msg;
                } else {
                    LogUtil.w("getInitConfig failed, status=" + status + ",msg=" + msg);
                }
                // An exception from applicationInit turns into onInitFail with its message instead
                // of escaping the HTTP callback.
                try {
                    channel.applicationInit(activity);
                } catch (Exception e) {
                    LogUtil.e("初始化失败", e);
                    initCallback.onInitFail(e.getMessage());
                }
            }
        }).setUrl(url).setShowProgressDialog(false).executeOnHttpTaskExecutor();
    }

    private static boolean isSuccess(String body) {
        try {
            JSONObject json = JSON.parseObject(body);
            // True when success is true or code is "SUCCESS", and value is present. Example:
            // {"code":"SUCCESS","value":{}} passes, {"success":true} fails, and any exception
            // while parsing gives false.
            return (json.getBooleanValue("success") || "SUCCESS".equals(json.getString("code"))) && json.get("value") != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean ready() {
        if (impl == null) {
            LogUtil.w("FastSdk not initialised yet");
            return false;
        }
        return true;
    }

    public static void setLoginCallback(LoginCallback callback) {
        // Works before or after onCreate: the stored copy feeds the next channel built, and the
        // assignment below updates the current one.
        loginCallback = callback;
        if (impl != null) {
            impl.loginCallback = callback;
        }
    }

    public static ChannelInfo getChannelInfo() {
        // Null before onCreate or when the config was missing; it is set even when the channel
        // could not be built.
        return buildPackageInfo == null ? null : buildPackageInfo.getChannelInfo();
    }

    public static void login(Context context, Object customParam) {
        if (ready()) {
            impl.login(context, customParam);
        }
    }

    public static void logout(Context context, Object customParam) {
        if (ready()) {
            impl.logout(context, customParam);
        }
    }

    public static void pay(Context context, PayParams payParams, PayCallback payCallback) {
        if (ready()) {
            impl.pay(context, payParams, payCallback);
        }
    }

    public static void setUserExtData(Context context, Map<String, String> userExtData) {
        if (ready()) {
            impl.setUserExtData(context, userExtData);
        }
    }

    public static void exit(Context context, Object customParam, ExitCallback exitCallback) {
        if (ready()) {
            impl.exit(context, customParam, exitCallback);
        }
    }

    public static boolean hasAccountManage() {
        return ready() && impl.hasAccountManage();
    }

    public static void accountManage(Context context, Object customParam) {
        if (ready()) {
            impl.accountManage(context, customParam);
        }
    }

    public static boolean hasFunctionCode(int functionCode) {
        if (!ready()) {
            return false;
        }
        Map<Integer, String> codes = impl.getSpecialFunctionCodes();
        // A null map from a channel counts as having no codes.
        return codes != null && codes.containsKey(functionCode);
    }

    public static void invokeSpecialFunction(int functionCode, Object... params) {
        if (ready()) {
            impl.invokeSpecialFunction(functionCode, params);
        }
    }

    public static void customerService(Context context) {
        if (ready()) {
            // Customer service is always opened with a null custom parameter.
            impl.customerService(context, null);
        }
    }

    /**
     * Each lifecycle method below is forwarded unchanged; the test channel logs the first arrival
     * of each one.
     */
    public static void onStart(Context context) {
        if (ready()) {
            impl.onStart(context);
        }
    }

    public static void onRestart(Context context) {
        if (ready()) {
            impl.onRestart(context);
        }
    }

    public static void onResume(Context context) {
        if (ready()) {
            impl.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (ready()) {
            impl.onPause(context);
        }
    }

    public static void onStop(Context context) {
        if (ready()) {
            impl.onStop(context);
        }
    }

    public static void onDestroy(Context context) {
        if (ready()) {
            impl.onDestroy(context);
        }
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (ready()) {
            impl.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        if (ready()) {
            impl.onNewIntent(intent);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        if (ready()) {
            impl.onSaveInstanceState(outState);
        }
    }

    public static void onBackPressed() {
        if (ready()) {
            impl.onBackPressed();
        }
    }
}
