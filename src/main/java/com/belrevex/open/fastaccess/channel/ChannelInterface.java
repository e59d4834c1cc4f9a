/*
 * Contract between FastSdk and a channel. It covers lifecycle hooks mirrored from the host
 * activity, the account and pay flow, and optional features, each paired with a has-check that
 * callers ask first.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/** What every channel implementation offers; FastSdk forwards the game's calls here. */
public interface ChannelInterface {

    void onCreate(Context context);

    /** Sets up the channel and reports initCallback.onInitSuccess itself. */
    void applicationInit(Context context);

    /**
     * Maps codes to names; FastSdk.hasFunctionCode checks only the keys.
     */
    Map<Integer, String> getSpecialFunctionCodes();

    void invokeSpecialFunction(int functionCode, Object... params);

    /**
     * Results go to the LoginCallback the channel was given, not to a return value.
     */
    void login(Context context, Object customParam);

    void logout(Context context, Object customParam);

    void switchAccount(Context context);

    /**
     * The outcome goes to payCallback; in the test channel this happens only after the user picks
     * a button.
     */
    void pay(Context context, PayParams payParams, PayCallback payCallback);

    void setUserExtData(Context context, Map<String, String> userExtData);

    void exit(Context context, Object customParam, ExitCallback exitCallback);

    boolean hasAccountManage();

    void accountManage(Context context, Object customParam);

    boolean hasCommunity();

    void community(Context context, Object customParam);

    boolean hasCustomerService();

    void customerService(Context context, Object customParam);

    void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback);

    void onStart(Context context);

    void onRestart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onBackPressed();
}
