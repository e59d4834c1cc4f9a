/*
 * Gives every channel its shared state and default behaviour. FastSdk writes the callbacks into
 * the protected fields. The subclass supplies applicationInit, login, logout, pay, exit and
 * setUserExtData0, and each optional feature answers "not available" unless a subclass overrides
 * it. onCreate and onResume record the Context that subclasses read through getCurrentContext, and
 * getCallBackInfo builds the pay pass-through string from the static last-user field.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.customerservice.CustomerServiceVoidImpl;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the channel implementations. FastSdk fills initCallback, loginCallback and
 * initConfigResponse before applicationInit runs.
 */
public abstract class AbstractChannelInterfaceImpl implements ChannelInterface {

    /** The last logged-in user. */
    public static UserLoginResponse userLoginResponse;

    /**
     * Set once by the constructor; subclasses read its URLs and product id from here.
     */
    protected BuildPackageInfo buildPackageInfo;
    /** The game's login listener. */
    protected LoginCallback loginCallback;
    /**
     * Subclasses report the init result through this from applicationInit.
     */
    protected InitCallback initCallback;
    /** Raw body of /login/getInitConfig.hl, null when it could not be fetched. */
    protected String initConfigResponse;
    protected ServerPayCallback serverPayCallback;
    /**
     * Holds the Context of the most recent onCreate or onResume, so after a second activity
     * resumes it points at that one.
     */
    private Context currentContext;

    public AbstractChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        this.buildPackageInfo = buildPackageInfo;
    }

    public BuildPackageInfo getBuildPackageInfo() {
        return buildPackageInfo;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setServerPayCallback(ServerPayCallback serverPayCallback) {
        this.serverPayCallback = serverPayCallback;
    }

    protected Context getCurrentContext() {
        return currentContext;
    }

    /**
     * Final so the log line runs for every channel; subclasses change the behaviour in
     * setUserExtData0 instead.
     */
    @Override
    public final void setUserExtData(Context context, Map<String, String> userExtData) {
        LogUtil.d("setUserExtData:" + userExtData);
        setUserExtData0(context, userExtData);
    }

    protected abstract void setUserExtData0(Context context, Map<String, String> userExtData);

    protected void sendLoginCallback(String result) {
        LogUtil.i("channel login result:" + result);
    }

    protected void sendInvokeChannelLogin() {
        LogUtil.i("channel login invoked");
    }

    /**
     * Pay callback info: "uid|flag|notLoginUid|||gameCallbackInfo", read back by HLPaySDK. An empty
     * userId means the logged-in user; notLoginUid is the text "null" (no such id).
     */
    protected String getCallBackInfo(String userId, boolean flag, String gameCallbackInfo) {
        // When userId is empty and no user is logged in, the given id is kept, so a null one
        // prints as "null". Example: userId "", logged-in uid 1001, flag true, info "o7" gives
        // "1001|true|null|||o7".
        String uid = userId;
        if ((uid == null || uid.length() == 0) && userLoginResponse != null) {
            uid = userLoginResponse.getUid() + "";
        }
        String notLoginUid = null;
        return uid + "|" + flag + "|" + notLoginUid + "|||" + gameCallbackInfo;
    }

    /**
     * Reports whether customer service exists; it opens nothing itself.
     */
    protected boolean openCustomerService() {
        return hasCustomerService();
    }

    @Override
    public Map<Integer, String> getSpecialFunctionCodes() {
        // A new empty map on each call, so FastSdk.hasFunctionCode answers false for every code
        // unless a subclass overrides this.
        return new HashMap<Integer, String>();
    }

    @Override
    public void invokeSpecialFunction(int functionCode, Object... params) {
        LogUtil.w("invokeSpecialFunction not supported:" + functionCode);
    }

    @Override
    public void switchAccount(Context context) {
        // By default, switching account is a plain logout with no custom parameter.
        logout(context, null);
    }

    @Override
    public boolean hasAccountManage() {
        return false;
    }

    @Override
    public void accountManage(Context context, Object customParam) {
    }

    @Override
    public boolean hasCommunity() {
        return false;
    }

    @Override
    public void community(Context context, Object customParam) {
    }

    @Override
    public boolean hasCustomerService() {
        return false;
    }

    @Override
    public void customerService(Context context, Object customParam) {
        // hasCustomerService is false here, so this does nothing unless a subclass enables it, and
        // then it only reaches the do-nothing customer service.
        if (hasCustomerService()) {
            CustomerServiceVoidImpl.getInterface().open(context);
        }
    }

    @Override
    public void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
    }

    @Override
    public void onCreate(Context context) {
        currentContext = context;
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onRestart(Context context) {
    }

    @Override
    public void onResume(Context context) {
        currentContext = context;
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
    }
}
