/*
 * Shows the account-and-password login form, which can be prefilled with an account passed in the
 * fragment arguments, and links to password recovery, guest account lookup and two registration
 * screens. getLoginFragment builds the instance with the "failAccount" argument. onCreateView
 * inflates the layout by name and wires each button, and both the login button and the password
 * field's done key lead to login. login checks that both fields are non-empty, sends them through
 * BelrevexService.login with type LoginTypeConstants.belrevex, and on success passes the reply to
 * SdkLoginHeadFragment.onUserLoginResponse.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.service.BelrevexService.HttpResult;
import com.belrevex.sdk.utils.AccountManager.AccountInfo;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

public class SdkLoginBelrevexFragment extends BaseFragment {
    private Activity activity;
    private View baseView;

    private TextView accountTextView;

    private TextView passwordTextView;

    /**
     * Looks up views inside the inflated layout, not the activity, so it works only after
     * onCreateView has set baseView; before that baseView is null and the call throws a
     * NullPointerException.
     */
    public View findViewById(int id) {
        return baseView.findViewById(id);
    }

    /**
     * The key is put only when oldAccount is non-empty. onCreateView reads it with "" as the
     * default, so null, "" and a missing key all leave the account field blank.
     */
    public static BaseFragment getLoginFragment(String oldAccount) {
        Bundle args = new Bundle();
        if (!Strings.isNullOrEmpty(oldAccount)) {
            args.putString("failAccount", oldAccount);
        }
        SdkLoginBelrevexFragment fragment = new SdkLoginBelrevexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The layout is found by name in the host application's package rather than through a
        // generated R class; the view ids below are found the same way.
        baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_login_belrevex", "layout", activity.getPackageName()), container, false);
        TitleFragment.setValues(activity, baseView, "胡莱通行证");

        Button hl_pwd_forget = (Button) findViewById(Util.getResID(activity, "hl_pwd_forget", "id"));
        hl_pwd_forget.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addFragment(new SdkFindPasswordFragment());
            }
        });
        Button hl_find_guest = (Button) findViewById(Util.getResID(activity, "hl_find_guest", "id"));
        hl_find_guest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new SdkFindGuestAccountFragment());
            }
        });
        Button hl_regist_name = (Button) findViewById(Util.getResID(activity, "hl_regist_name", "id"));
        hl_regist_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new SdkRegistNameFragment());
            }
        });

        Button hl_regist_phone = (Button) findViewById(Util.getResID(activity, "hl_regist_phone", "id"));
        UISwitchUtil.switchPhoneBtn(hl_regist_phone);
        hl_regist_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new SdkRegistPhoneFragment());
            }
        });
        Button hl_Login = (Button) findViewById(getResources().getIdentifier("hl_Login", "id", activity.getPackageName()));
        UISwitchUtil.switchBtn(hl_Login);
        hl_Login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // Both fields are kept because login reads their current text on every click.
        passwordTextView = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", getPackageName()));
        accountTextView = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName()));

        // 监听密码框的完成按钮
        Util.processKeyDone(passwordTextView, hl_Login);
        // Needs the arguments Bundle, which getLoginFragment always sets, even when it adds no
        // account.
        String account = this.getArguments().getString("failAccount", "");
        accountTextView.setText(account);
        return baseView;
    }

    private void login() {
        final String account = accountTextView.getText().toString();
        final String pwd = passwordTextView.getText().toString();
        // Only emptiness is checked, so whitespace-only input is sent as typed.
        if (account.length() <= 0 || pwd.length() <= 0) {
            BelrevexToast.makeText(activity, "请输入账号和密码！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The boolean is true here and false in the stored-account login of SdkLoginHeadFragment.
        BelrevexService.login(activity, account, pwd, LoginTypeConstants.belrevex, true, new HttpResult() {
            @Override
            public void onSuccess(String result) {
                // The typed account and password are passed on so onUserLoginResponse can store
                // them for later logins; the null alert is treated as false there.
                SdkLoginHeadFragment.onUserLoginResponse(activity, result, new AccountInfo(account, pwd), LoginTypeConstants.belrevex, null);
            }

            @Override
            public void onFail() {
            }
        });
    }

}
