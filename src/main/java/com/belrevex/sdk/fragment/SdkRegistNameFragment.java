/*
 * Registers an account with a password by one of two paths, chosen by
 * channelInfo.isCurrentDeviceAccountAndNotBind(): a direct request to the register endpoint, or a
 * trial login followed by binding the typed credentials to that trial user through the bind
 * endpoint. Both paths validate input with preCheck first and pass the server reply to
 * SdkLoginHeadFragment.onUserLoginResponse; only when that returns true are the credentials saved,
 * and the bind path also replaces the stored guest record. loginInfoToUserLoginResponse reshapes
 * the bind reply into the form the login handler reads.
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
import com.belrevex.sdk.utils.SaveAccountInfoUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkRegistNameFragment extends BaseFragment {
    private Activity activity;
    private View baseView;

    /**
     * Both values are read from the SDK when the fragment is constructed and reused by every
     * request this fragment sends.
     */
    String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
    String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
    private TextView tv_account;
    private TextView tv_pwd;

    public View findViewById(int id) {
        return this.baseView.findViewById(id);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_regist_name", "layout", this.activity.getPackageName()), container, false);
        TitleFragment.setValues(this.activity, this.baseView, "注册Nova通行证");
        PasswordFragment.setHint(this.activity, this.baseView, null);

        // Input field ids are resolved by name at runtime rather than through R constants.
        this.tv_account = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName()));
        this.tv_pwd = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", getPackageName()));
        Button hl_Submit = (Button) this.findViewById(R.id.hl_Submit);
        hl_Submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String account = SdkRegistNameFragment.this.tv_account.getText().toString();
                final String pwd = SdkRegistNameFragment.this.tv_pwd.getText().toString();
                // preCheck shows its own toast on failure, so returning here only skips the
                // request.
                if (!preCheck(account, pwd)) {
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("account", account);
                params.put("password", pwd);
                params.put("productId", productId);
                HttpTask httpTask = new HttpTask(SdkRegistNameFragment.this.activity, new AsyncHttpResponse() {
                    @Override

                    public void getMsg(int status, String msg) {
                        // The status code is not checked on this path; msg goes straight to the
                        // shared login handler, whose result decides whether the credentials are
                        // saved.
                        boolean ok = SdkLoginHeadFragment.onUserLoginResponse(SdkRegistNameFragment.this.activity,
                                msg,
                                new AccountManager.AccountInfo(account, pwd),
                                LoginTypeConstants.belrevex,
                                null);
                        if (ok) {
                            SaveAccountInfoUtil.alertAndSave(account, pwd);
                        }
                    }
                });
                // This request carries signed headers built on a fresh map by
                // AccessHttpService.setSignInfo; the bind request below sends parameters only.
                httpTask.setUrl(url + "/login/register.hl").setHeaders(AccessHttpService.setSignInfo(SdkRegistNameFragment.this.activity, new HashMap<String, String>())).
                        setParams(params).
                        executeOnHttpTaskExecutor();
            }
        });
        Button hl_Bind_account = (Button) this.findViewById(R.id.hl_Bind_account);
        // Both buttons are styled before the visibility choice below, so whichever one is shown
        // already has its look.
        UISwitchUtil.switchBtn(hl_Submit, hl_Bind_account);

        hl_Bind_account.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SdkRegistNameFragment.this.bindTrialAccount(v);
            }
        });

        // Exactly one of the two buttons is visible, and processKeyDone ties the password field's
        // done key to that same button.
        if(HLAccountSDK.instance.channelInfo.isCurrentDeviceAccountAndNotBind()) {
            hl_Bind_account.setVisibility(View.VISIBLE);
            Util.processKeyDone(this.tv_pwd, hl_Bind_account);
            hl_Submit.setVisibility(View.GONE);
        } else {
            hl_Bind_account.setVisibility(View.GONE);
            Util.processKeyDone(this.tv_pwd, hl_Submit);
            hl_Submit.setVisibility(View.VISIBLE);
        }
        // Both buttons are handed to the privacy agreement handling, whichever of them is visible.
        PrivacyAgreementUtil.process(activity, baseView,hl_Submit,hl_Bind_account);
        return this.baseView;
    }

    /**
     * Checks the input first, then does a trial login and lets BindAccountAfterTrialLogin bind the typed
     * credentials to that trial user.
     */
    private void bindTrialAccount(View view) {
        String account = SdkRegistNameFragment.this.tv_account.getText().toString();
        String pwd = SdkRegistNameFragment.this.tv_pwd.getText().toString();
        if (!preCheck(account, pwd)) {
            return;
        }
        // The channel id is sent as a string, and the runnable carries out the bind once the trial
        // login has produced a user.
        SdkRegistPhoneFragment.trialLoginAndBind(activity, HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId() + "",new BindAccountAfterTrialLogin());
    }

    /**
     * Runs after the trial login. setParams must be called before run, because run reads response
     * without a null check.
     */
    private class BindAccountAfterTrialLogin implements SdkRegistPhoneFragment.TrialLoginRunnable {
        /**
         * Set through setParams from the trial login result; the activity here shadows the
         * fragment's own field.
         */
        private UserLoginResponse response;
        private Activity activity;
        @Override
        public void setParams(UserLoginResponse response, Activity activity) {
            this.response = response;
            this.activity = activity;
        }
        @Override
        public void run() {
            // The fields are read again when run executes, not at the click, so text edited while
            // the trial login was in progress is what gets bound.
            final String account = tv_account.getText().toString();
            final String pwd = tv_pwd.getText().toString();
            Map<String, String> params = new HashMap<String, String>();
            params.put("password", pwd);
            params.put("productId", productId);
            // The bind request authenticates with the trial user's token and ids, attaching the
            // typed account and password to that user.
            params.put("accessToken", response.getAccessToken());
            params.put("uid", response.getUid() + "");
            params.put("channelUid", response.getChannelUid());
            params.put("channel", response.getChannel());
            params.put("account", account);

            HttpTask httpTask = new HttpTask(activity, new AsyncHttpResponse() {
                @Override
                public void getMsg(int status, String msg) {
                    Log.d("fastaccess", "登录请求结果：" + msg);
                    if (1 == status) {
                        if (Util.isSuccess(msg)) {
                            // The reply is rewritten before the login handler sees it, so the
                            // handler receives the trial response object with the new account as
                            // nickname.
                            msg = loginInfoToUserLoginResponse(msg, response, account);
                            boolean ok = SdkLoginHeadFragment.onUserLoginResponse(activity,
                                    msg,
                                    new AccountManager.AccountInfo(account, pwd),
                                    LoginTypeConstants.belrevex,
                                    null);
                            if (ok) {
                                //移除试玩信息
                                AccountManager.removeGuestRecoveryAndStoreNew(response.getUid(),account,pwd,LoginTypeConstants.belrevex);
                                SaveAccountInfoUtil.alertAndSave(account, pwd);
                            }
                        } else {
                            BelrevexToast.makeText(activity,  Util.createFailInfo(JSON.parseObject(msg)), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
                    }
                }
            });
            httpTask.setUrl(url + "/login/bindAccount.hl").setParams(params).executeOnHttpTaskExecutor();
        }
    }

    /**
     * Takes a reply such as {"value": X, ...}, stores X as a string under "logininfo" in the
     * response's extend info, sets the nickname to account, puts the response object in place of
     * "value" and serializes again. Other top-level keys stay as they were. The passed response
     * object itself is changed, not a copy.
     */
    public static String loginInfoToUserLoginResponse(String loginInfo, UserLoginResponse response, String account) {
        JSONObject jsonObject = JSON.parseObject(loginInfo);
        Map<String, Object> extendInfo = new HashMap<String, Object>();
        extendInfo.put("logininfo", jsonObject.getString("value"));
        response.setExtendInfo(extendInfo);
        response.setNickName(account);//账号名即用户名
        jsonObject.put("value", response);
        return jsonObject.toJSONString();
    }

    /**
     * The password check runs only after the account check has passed, so a bad account stops
     * validation before the password is looked at.
     */
    private boolean preCheck(String account, String pwd) {
        boolean accountValid = BelrevexCheckUtil.checkAccountAndToast(activity, account);
        if (accountValid && BelrevexCheckUtil.checkPasswordAndToast(activity, pwd)) {
            return true;
        }
        return false;
    }

}
