/*
 * Builds the phone-number registration screen and its three actions: sending a verification code,
 * registering with that code, and binding a trial account to the typed phone. Each action posts
 * form parameters through HttpTask to the access API base URL and reports outcomes with toasts.
 * Code requests go to the SMS endpoint until getCodeCount reaches
 * LoginTypeConstants.SMS_TO_PHONE_COUNT and to the audio endpoint after that. Register and bind
 * both run preCheck first; bind then runs trialLoginAndBind, which hands the trial
 * UserLoginResponse to BindPhoneAfterTrialLogin before calling its run method. Which of the two
 * submit buttons is shown depends on whether the current device account is still unbound.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用手机号注册
 */
public class SdkRegistPhoneFragment extends BaseFragment {
    private Activity activity;
    private View baseView;

    private TextView tv_account;
    private TextView tv_pwd;

    /**
     * Counts successful code requests for this fragment instance only; it starts at 0, grows only
     * on a SUCCESS reply and is never reset here, so once it reaches SMS_TO_PHONE_COUNT every
     * later request from this screen uses the audio endpoint.
     */
    private int getCodeCount = 0;

    /**
     * Both values are read from HLAccountSDK.instance when the fragment object is constructed, so
     * the SDK's package info must already be set by then; productId is turned into a string by
     * concatenation, e.g. 1001 becomes "1001".
     */
    final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
    String productId = "" + HLAccountSDK.instance.buildPackageInfo.getProductId();

    /**
     * Searches only the inflated layout, so it is usable only after onCreateView has assigned
     * baseView; called earlier, baseView is still null and the lookup throws.
     */
    public View findViewById(int id){
        return baseView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // The layout is resolved by name in the host package at runtime; getIdentifier returns 0
        // when no such layout exists, and inflating id 0 then fails.
        int layoutId = getResources().getIdentifier("hl_sdk_regist_phone","layout",activity.getPackageName());
        baseView = inflater.inflate(layoutId, container, false);

        TitleFragment.setValues(activity, baseView,"注册胡莱通行证");

        PasswordFragment.setHint(activity, baseView, null);

        tv_account = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName()));
        tv_pwd = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", getPackageName()));
        // The callback receives a SendResultListener, and each branch below calls exactly one of
        // onSuccess or onFail on it, including the invalid-number case that never reaches the
        // network.
        VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, tv_account, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                //发送验证码
                final String mobile = tv_account.getText().toString();
                if(!Util.checkPhone(mobile)){
                    sendResultListener.onFail();
                    BelrevexToast.makeText(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                }else {
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("mobile",mobile);
                    params.put("productId",productId);
                    String cUrl;
                    // The endpoint is chosen per click from the success count; for example, with a
                    // limit of 2 the first two successful sends use SMS and the third click
                    // requests an audio code.
                    if(getCodeCount < LoginTypeConstants.SMS_TO_PHONE_COUNT){
                        cUrl = url +"/login/getRegisterCode.hl";
                    }else {
                        cUrl = url +"/login/getAudioRegisterCode.hl";
                    }
                    new HttpTask(activity, new AsyncHttpResponse() {
                        @Override
                        public void getMsg(int status, String msg) {
                            // Only status 1 is treated as a completed request; any other status
                            // fails the send and shows the raw status number to the user.
                            if (1 == status) {
                                if (Util.checkHttpResponse(msg) == false) {
                                    sendResultListener.onFail();
                                    BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                                } else {
                                    Log.d("fastaccess","登录请求结果：" + msg);
                                    JSONObject jsonObject = JSON.parseObject(msg);
                                    // The reply must contain a code field, and only the exact
                                    // string SUCCESS counts as success; any other code is shown
                                    // through Util.createFailInfo.
                                    String returnCode = jsonObject.getString("code");
                                    Log.d("fastaccess","登录结果code：" + returnCode);
                                    if (returnCode.equals("SUCCESS")) {
                                        // Incremented only here, after a successful reply, so
                                        // failed or timed-out requests do not move the screen
                                        // toward the audio fallback.
                                        getCodeCount++;
                                        if(getCodeCount == LoginTypeConstants.SMS_TO_PHONE_COUNT){
                                        }
                                        //获取验证码成功
                                        sendResultListener.onSuccess();
                                        BelrevexToast.makeText(activity, "注册发送验证码成功", Toast.LENGTH_LONG).show();
                                    } else {
                                        sendResultListener.onFail();
                                        BelrevexToast.makeText(activity, Util.createFailInfo(jsonObject), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }else{
                                sendResultListener.onFail();
                                BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setUrl(cUrl)
                            .setParams(params)
                            .executeOnHttpTaskExecutor();
                }
            }
        });

        Button hl_Submit = (Button)findViewById(R.id.hl_Submit);
        hl_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册点击事件
                final String mobile = tv_account.getText().toString();
                final String code = VerifyCodeFragment.getVerifyCode(activity);
                final String password = tv_pwd.getText().toString();
                // preCheck shows its own toast for the first invalid field, so on false the click
                // simply returns without sending anything.
                if(preCheck(activity, mobile, password, code)!=true){
                    return;
                }
                Map<String,String> params = new HashMap<String,String>();
                params.put("mobile",mobile);
                params.put("code",code);
                params.put("productId",productId);
                params.put("password",password);
                // The status is not checked here; the raw reply, the typed mobile and password as
                // account info, and the belrevex login type are all handed to
                // SdkLoginHeadFragment.onUserLoginResponse, which decides the outcome.
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String msg) {
                        SdkLoginHeadFragment.onUserLoginResponse(activity, msg, new AccountManager.AccountInfo(mobile, password), LoginTypeConstants.belrevex, null);
                    }
                }).setUrl(url +"/login/registerByCode2.hl")
                        .setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
                        .setParams(params)
                        .executeOnHttpTaskExecutor();

            }
        });
        Button hl_Bind_account = (Button) findViewById(R.id.hl_Bind_account);
        UISwitchUtil.switchBtn(hl_Submit, hl_Bind_account);
        hl_Bind_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindTrialAccount(v);
            }
        });
        //处理软键盘按键的done事件
        if(HLAccountSDK.instance.channelInfo.isCurrentDeviceAccountAndNotBind()){
            // For an unbound device account, the bind button replaces the submit button and the
            // keyboard's done key triggers it; otherwise the submit button is shown and receives
            // the done action.
            hl_Bind_account.setVisibility(View.VISIBLE);
            Util.processKeyDone(tv_pwd, hl_Bind_account);
            hl_Submit.setVisibility(View.GONE);
        }else{
            hl_Bind_account.setVisibility(View.GONE);
            Util.processKeyDone(tv_pwd, hl_Submit);
            hl_Submit.setVisibility(View.VISIBLE);
        }
        //设置隐私条款
        PrivacyAgreementUtil.process(activity, baseView, hl_Submit, hl_Bind_account);
        return baseView;
    }

    /**
     * 1.检测注册和试玩绑定页面输入信息是否合法
     * 2.调用试玩绑定接口，成功后，绑定手机号
     * @param view
     */
    private void bindTrialAccount(View view){
        // Uses the same input rules as registration, then starts a trial login for the build's
        // channel id, whose result BindPhoneAfterTrialLogin turns into a phone bind.
        if(preCheck(activity, tv_account.getText().toString(), tv_pwd.getText().toString(), VerifyCodeFragment.getVerifyCode(activity)) == true){
            trialLoginAndBind(activity, HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId()+"", new BindPhoneAfterTrialLogin());
        }
    }

    /**
     * Posts channelId and productId to trialLogin.hl with signed headers and no progress dialog.
     * On a successful reply it passes the parsed UserLoginResponse and the activity to
     * runnable.setParams and only then calls run, because run reads the response that setParams
     * stores. A failed reply shows the server's desc text, and any status other than 1 shows a
     * timeout toast.
     */
    public static void trialLoginAndBind(final Activity activity, String channelId, final TrialLoginRunnable runnable){
        String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
        String productId = "" + HLAccountSDK.instance.buildPackageInfo.getProductId();

        Map<String,String> params = new HashMap<String,String>();
        params.put("channelId", channelId);
        params.put("productId", productId);
        new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status,String msg) {
                if(1 == status){
                    Log.d("fastaccess", "试玩登录结果：" + msg);
                    // Parsing with the raw ReturnValue class cannot bind the generic value type,
                    // so this object is used only for its success flag and desc, and the value
                    // field is parsed again by name as a UserLoginResponse below.
                    ReturnValue<UserLoginResponse> returnValue = JSON.parseObject(msg, ReturnValue.class);
                    if(returnValue.isSuccess() == false){
                        BelrevexToast.makeText(activity, returnValue.getDesc(), Toast.LENGTH_LONG).show();
                    }else{
                        UserLoginResponse userLoginResponse = JSON.parseObject(msg).getObject("value",UserLoginResponse.class);
                        runnable.setParams(userLoginResponse,activity);
                        runnable.run();
                    }
                }else{
                    BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                }
            }
        }).setUrl(url +"/login/trialLogin.hl")
                .setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
                .setParams(params)
                .setShowProgressDialog(false)
                .executeOnHttpTaskExecutor();
    }

    /**
     * Checks the phone, then the code, then the password, stopping at the first failure with one
     * toast, and returns true only when all three pass. Because && binds tighter than ||, the code
     * test reads null or a length other than 4 and 6: "1234" and "123456" pass, "12345" and null
     * fail.
     */
    public static boolean preCheck(Activity activity, String mobile, String password, String code){
        boolean result = false;
        if(!Util.checkPhone(mobile)){
            BelrevexToast.makeText(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
        }else if(code == null || code.length() != 4 && code.length() != 6){
            BelrevexToast.makeText(activity, "验证码输入有误！", Toast.LENGTH_SHORT).show();
        }else{
            result = BelrevexCheckUtil.checkPasswordAndToast(activity, password);
        }
        return result;
    }

    /**
     * An inner, non-static class, so run reads the fragment's account, password and code fields at
     * the moment it runs rather than when the bind button was pressed, and uses the fragment's url
     * and productId.
     */
    private class BindPhoneAfterTrialLogin implements TrialLoginRunnable {
        private UserLoginResponse response;
        private Activity activity;
        @Override
        public void setParams(UserLoginResponse response, Activity activity) {
            this.response = response;
            this.activity = activity;
        }

        @Override
        public void run() {
            //试玩登录成功后绑定手机号
            final String mobile = tv_account.getText().toString();
            final String code = VerifyCodeFragment.getVerifyCode(activity);
            final String password = tv_pwd.getText().toString();

            // The bind request sends the number under the key phone, unlike mobile in
            // registration, and identifies the guest account by the trial login's accessToken,
            // uid, channelUid and channel.
            Map<String,String> params = new HashMap<String,String>();
            params.put("phone",mobile);
            params.put("code",code);
            params.put("productId",productId);
            params.put("accessToken",response.getAccessToken());
            params.put("uid",""+response.getUid());
            params.put("channelUid",response.getChannelUid());
            params.put("channel",response.getChannel());
            params.put("password",password);
            new HttpTask(activity, new AsyncHttpResponse() {
                @Override
                public void getMsg(int status, String msg) {
                    Log.d("fastaccess", "登录请求结果：" + msg);
                    if(1 == status){
                        // On success, SdkRegistNameFragment.loginInfoToUserLoginResponse builds a
                        // login reply from the bind result, the trial response and the mobile;
                        // that reply is stored through onUserLoginResponse with the typed mobile
                        // and password as the account.
                        if(Util.isSuccess(msg) == true){
                            //如果绑定手机成功，本地保存账号
                            String userLoginResponseRes = SdkRegistNameFragment.loginInfoToUserLoginResponse(msg, response, mobile);
                            boolean success = SdkLoginHeadFragment.onUserLoginResponse(SdkRegistPhoneFragment.BindPhoneAfterTrialLogin.this.activity, userLoginResponseRes, new AccountManager.AccountInfo(mobile, password), LoginTypeConstants.belrevex, null);
                            if(success){
                                //如果保存成功，移除本地游客账号
                                AccountManager.removeGuestRecoveryAndStoreNew(HLAccountSDK.instance.response.getUid(), mobile, password, LoginTypeConstants.belrevex);
                            }
                        }else{
                            //失败
                            BelrevexToast.makeText(SdkRegistPhoneFragment.BindPhoneAfterTrialLogin.this.activity, Util.createFailInfo(JSON.parseObject(msg)), Toast.LENGTH_LONG).show();
                        }
                    }else{
                        BelrevexToast.makeText(SdkRegistPhoneFragment.BindPhoneAfterTrialLogin.this.activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
                    }
                }
            }).setUrl(url +"/login/bindPhoneWithPassword.hl")
                    .setParams(params)
                    .executeOnHttpTaskExecutor();
        }
    }

    /**
     * A Runnable that must receive its response and activity through setParams before run is
     * called, as trialLoginAndBind does.
     */
    public interface TrialLoginRunnable extends Runnable{
        public void setParams(UserLoginResponse response, Activity activity);
    }
}
