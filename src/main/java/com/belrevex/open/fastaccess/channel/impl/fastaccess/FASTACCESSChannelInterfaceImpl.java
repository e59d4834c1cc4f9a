/*
 * Completes init at once, launches FastAccessLoginActivity for login, settles pay through a
 * two-button dialog and hands exit back to the game. Every lifecycle override calls the base
 * first, so currentContext tracking still happens, and then strikes its own name from
 * notInvokedMethods. Whatever stays in that set is a method the game never forwarded.
 */
package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.activity.FastAccessLoginActivity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Test channel of the base package: a plain login screen against the account server, a pay
 * dialog that answers as chosen, and a list of the lifecycle methods the game has not forwarded.
 */
public class FASTACCESSChannelInterfaceImpl extends AbstractChannelInterfaceImpl {

    /**
     * Points at the most recently constructed channel; the constructor sets it.
     */
    public static FASTACCESSChannelInterfaceImpl instance;

    /**
     * Insertion order is kept, so the remaining names come out in the listed order; each name
     * leaves on its first call.
     */
    private final Set<String> notInvokedMethods = new LinkedHashSet<String>(Arrays.asList("onCreate", "onStart",
            "onRestart", "onResume", "onPause", "onStop", "onDestroy", "onNewIntent", "onActivityResult",
            "onSaveInstanceState", "onBackPressed"));

    public FASTACCESSChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        super(buildPackageInfo);
        instance = this;
    }

    /**
     * Returns the live set, not a copy, so it shrinks as calls arrive.
     */
    public Set<String> getNotInvokedMethods() {
        return notInvokedMethods;
    }

    @Override
    public void applicationInit(Context context) {
        // Reports success at once with a null openId, without reading initConfigResponse.
        initCallback.onInitSuccess(null);
    }

    @Override
    public void login(Context context, Object customParam) {
        // The base version only logs.
        sendInvokeChannelLogin();
        Intent intent = new Intent(context, FastAccessLoginActivity.class);
        // The screen gets the full login URL and the product id as text. For example, base B and
        // product 7 give the extras url B + "/login/login.hl" and productId "7".
        intent.putExtra("url", buildPackageInfo.getAccessOpenApiUrl() + "/login/login.hl");
        intent.putExtra("productId", buildPackageInfo.getProductId() + "");
        context.startActivity(intent);
    }

    @Override
    public void logout(Context context, Object customParam) {
        // Clears the shared user first, so a pay callback string built afterwards no longer finds
        // a uid. loginCallback must already be set, since it is called without a null check.
        userLoginResponse = null;
        loginCallback.onLogout();
    }

    @Override
    public void pay(Context context, PayParams payParams, final PayCallback payCallback) {
        // Not cancelable, so the user must choose one of the two buttons; amount 650 shows as 6.5
        // because of the division by 100f.
        new AlertDialog.Builder(context)
                .setTitle("测试渠道支付")
                .setMessage(payParams.getItemName() + "，" + payParams.getAmount() / 100f + "元")
                .setCancelable(false)
                .setPositiveButton("支付成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payCallback.onSuccess("success");
                    }
                })
                .setNegativeButton("支付失败", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payCallback.onFail("fail");
                    }
                })
                .show();
    }

    /**
     * The test channel ignores the data; the base method has already logged it.
     */
    @Override
    protected void setUserExtData0(Context context, Map<String, String> userExtData) {
    }

    @Override
    public void exit(Context context, Object customParam, ExitCallback exitCallback) {
        // No exit screen in the test channel: the game shows its own.
        exitCallback.onCustomExit("退出SDK");
    }

    @Override
    public void onCreate(Context context) {
        // The super call keeps currentContext up to date.
        super.onCreate(context);
        invoked("onCreate");
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
        invoked("onStart");
    }

    @Override
    public void onRestart(Context context) {
        super.onRestart(context);
        invoked("onRestart");
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        invoked("onResume");
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        invoked("onPause");
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
        invoked("onStop");
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        invoked("onDestroy");
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        invoked("onActivityResult");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        invoked("onNewIntent");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        invoked("onSaveInstanceState");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        invoked("onBackPressed");
    }

    private void invoked(String method) {
        // remove returns true only while the name is still present, so each method is logged once,
        // however often it is called.
        if (notInvokedMethods.remove(method)) {
            LogUtil.d("lifecycle forwarded:" + method);
        }
    }
}
