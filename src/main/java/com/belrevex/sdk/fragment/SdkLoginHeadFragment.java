/*
 * Shows the first login screen and chooses one of three layouts from what is known on the device:
 * accounts stored by AccountManager, else an account bound to the device in the channel info, else
 * neither. onCreateView wires the buttons, builds the stored-account dropdown in initData, sets
 * visibility in dynamicShow and then calls autoLogin, which may start a login at once based on the
 * last recorded login type. A login goes either through BelrevexService.login with a stored
 * account or through a trial-login request to the open API. Both end in the static
 * onUserLoginResponse, which parses the reply, stores the account for some types, reports to
 * HLAccountSDK and finishes the activity.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.adapter.SdkUserSelectAdapter;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.service.BelrevexService.HttpResult;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.AccountManager.AccountInfo;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment itself listens only for the old-account button; the other buttons get their own
 * anonymous listeners.
 */
public class SdkLoginHeadFragment extends BaseFragment implements OnClickListener {
    private Activity activity = null;
    private Button hl_trialLogin;
    /**
     * Set to null after every explicit dismiss. After a touch outside closes it, the field can
     * stay non-null while isShowing is false.
     */
    private PopupWindow selectPopupWindow;
    private TextView accountTextView;
    /**
     * The account the login button uses. It is set from AccountManager by index, or to an empty
     * AccountInfo after the last stored account is deleted. It stays null while no account is
     * stored, and in that state dynamicShow hides the account row or routes the login button to
     * the old-account path.
     */
    private AccountInfo curAccountInfo;
    private View baseView;
    private View layout_option;
    private SdkUserSelectAdapter optionsAdapter;
    /**
     * Both fields are read from HLAccountSDK.instance when the fragment is constructed, so the SDK
     * instance must exist before this fragment is created.
     */
    BELREVEXChannelInfo ci = HLAccountSDK.instance.channelInfo;
    BuildPackageInfo buildPackageInfo = HLAccountSDK.instance.buildPackageInfo;

    /**
     * Selecting an entry puts that stored account in the field and closes the list. Deleting
     * removes it from AccountManager and refreshes the list. The field changes only when position
     * 0 is deleted: it then shows the new first entry, or, when none are left, it is cleared and
     * dynamicShow switches the layout.
     */
    private SdkUserSelectAdapter.OnClicked onItemClicked = new SdkUserSelectAdapter.OnClicked() {
        @Override
        public void onItemSelected(int position) {
            setAccountAndPassword(position);
            showOptionPop(false);
        }

        @Override
        public void onItemDelete(int position) {
            AccountManager.removeAccountByIndex(position);
            optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
            if (position == 0) {
                if (AccountManager.getmCount() > 0) {
                    setAccountAndPassword(0);
                } else {
                    accountTextView.setText("");
                    curAccountInfo = new AccountInfo();
                    dynamicShow();
                }
            }
            showOptionPop(false);
        }
    };

    private Button oldAccountLoginBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_login_head", "layout", activity.getPackageName()), container, false);
        TitleFragment.setValues(activity, baseView, "胡莱游戏");
        baseView.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.VISIBLE);
        baseView.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);
        // Must run before the UISwitchUtil calls and dynamicShow below, which use
        // oldAccountLoginBtn.
        initViews();

        hl_trialLogin = (Button) baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id"));
        hl_trialLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // needAlert is true only for this user tap; autoLogin and the retry of a stored
                // guest entry pass false.
                tryLogin(true);
            }
        });

        Button button_Belrevex = (Button) baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id"));
        button_Belrevex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(SdkLoginBelrevexFragment.getLoginFragment(null));
            }
        });

        View hl_faceLay_Belrevex = baseView.findViewById(Util.getResID(activity, "hl_faceLay_Belrevex", "id"));
        ImageView hl_faceImg_Belrevex = (ImageView) baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id"));
        TextView hl_faceTxt_Belrevex = (TextView) baseView.findViewById(Util.getResID(activity, "hl_faceTxt_Belrevex", "id"));
        UISwitchUtil.switchBottom(hl_faceLay_Belrevex, hl_faceImg_Belrevex, hl_faceTxt_Belrevex);
        hl_faceLay_Belrevex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(SdkLoginBelrevexFragment.getLoginFragment(null));
            }
        });

        Button button_Login = (Button) baseView.findViewById(activity.getResources().getIdentifier("hl_Login", "id", activity.getPackageName()));
        button_Login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible old-account button means dynamicShow took its device-bound branch, so
                // this opens the password form with no prefill. Otherwise the selected stored
                // entry is used: a trial-type entry gets a fresh trial login and any other type a
                // password login.
                if (oldAccountLoginBtn.getVisibility() == View.VISIBLE) {
                    startBelrevexLogin(null);
                } else {
                    if (curAccountInfo.getLoginType() == LoginTypeConstants.tryLogin) {
                        tryLogin(false);// 游客登录直接重试
                    } else {
                        login(curAccountInfo);
                    }
                }
            }
        });

        UISwitchUtil.switchHeadBtnText(activity, button_Belrevex);
        UISwitchUtil.switchHeadBtn(oldAccountLoginBtn, hl_trialLogin);
        UISwitchUtil.switchBtn(button_Belrevex, button_Login);

        accountTextView = (TextView) baseView.findViewById(getResources().getIdentifier("hl_login_edit_account", "id", activity.getPackageName()));
        // Tapping the account field closes an open dropdown.
        accountTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                    selectPopupWindow.dismiss();
                    selectPopupWindow = null;
                }
            }
        });

        // 下拉列表数据
        initData();
        Button more_user = (Button) baseView.findViewById(Util.getResID(activity, "more_user", "id"));
        more_user.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dropdown opens only when at least one account is stored.
                if (AccountManager.getmCount() > 0)
                    showOptionPop(true);
            }
        });
        // The order matters: initData has already set curAccountInfo, dynamicShow sets the final
        // visibility, and autoLogin comes last so a login it starts, including a simulated tap on
        // the login button, sees both.
        dynamicShow();
        autoLogin(button_Login);
        return baseView;
    }

    private void initViews() {
        oldAccountLoginBtn = (Button) baseView.findViewById(Util.getResID(activity, "hl_welcome", "id"));
        // Clicks on this button go to this fragment's onClick, which matches the view id.
        oldAccountLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Util.getResID(activity, "hl_welcome", "id")) {
            // Opens the password form prefilled with the account bound to the device in the
            // channel info.
            startBelrevexLogin(ci.getCurrentDeviceBindAccount());
        }
    }

    private void startBelrevexLogin(String oldAccount) {
        BaseFragment fragment = SdkLoginBelrevexFragment.getLoginFragment(oldAccount);
        addFragment(fragment);
    }

    /**
     * 动态显示原生界面的变化
     */
    private void dynamicShow() {
        // The three branches are exclusive and checked in order: stored accounts come first, then
        // a device-bound account, then neither. Hidden views use GONE, so they take no space in
        // the layout.
        if (AccountManager.getmCount() > 0) {
            // 1.内部保存过账号的直接用内部存的
            baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")).setVisibility(View.VISIBLE);
            baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.VISIBLE);
            oldAccountLoginBtn.setVisibility(View.GONE);
        } else if (!Strings.isNullOrEmpty(ci.getCurrentDeviceBindAccount())) {
            // 2.第三方包中有用户的账号信息
            baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.VISIBLE);

            LinearLayout fastLoginIcons = (LinearLayout) baseView.findViewById(Util.getResID(activity, "hl_fast_login_icons", "id"));
            fastLoginIcons.removeView(baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id")));

            baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id")).setVisibility(View.GONE);
            oldAccountLoginBtn.setVisibility(View.VISIBLE);
            // The label embeds the bound account; for example, bound account "abc" gives 使用老账号：abc
            // 登录.
            String text = "使用老账号：" + ci.getCurrentDeviceBindAccount() + " 登录";
            oldAccountLoginBtn.setText(text);
        } else {
            baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.GONE);
            LinearLayout fastLoginIcons = (LinearLayout) baseView.findViewById(Util.getResID(activity, "hl_fast_login_icons", "id"));
            fastLoginIcons.removeView(baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id")));

            baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.VISIBLE);
            baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id")).setVisibility(View.VISIBLE);
            oldAccountLoginBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Logs in with the stored password and login type while the full-screen loading indicator is
     * shown. The account name comes from the text field, which setAccountAndPassword filled. If
     * onUserLoginResponse rejects the reply, the indicator is hidden and the password form opens
     * prefilled with that account. A request failure only hides the indicator.
     */
    private void login(final AccountInfo accountInfo) {
        final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator", "id",
                activity.getPackageName()));
        view.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        final String account = accountTextView.getText().toString();
        BelrevexService.login(activity, account, accountInfo.getPassword(), accountInfo.getLoginType(), false,
                new HttpResult() {
                    @Override
                    public void onSuccess(String result) {
                        // A reply that arrives in under 300 ms is held for another 500 ms, so a
                        // result is handled no sooner than about 300 ms after the request; for
                        // example, a reply at 100 ms is handled at about 600 ms.
                        if (System.currentTimeMillis() - startTime < 300) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        boolean isLoginSuccess = onUserLoginResponse(activity, result,
                                new AccountInfo(account, accountInfo.getPassword()), accountInfo.getLoginType(), null);
                        // 登录失败，去正常登录页面
                        if (!isLoginSuccess) {
                            view.setVisibility(View.GONE);
                            addFragment(SdkLoginBelrevexFragment.getLoginFragment(account));
                        }
                    }

                    @Override
                    public void onFail() {
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 体验登录，游客登录也调用这个方法
     */
    private void tryLogin(final boolean needAlert) {
        // Posts channelId and productId to the open API path /login/trialLogin.hl, with headers
        // signed by AccessHttpService.setSignInfo. The task's own progress dialog is off because
        // the full-screen indicator is shown instead.
        final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator", "id",
                activity.getPackageName()));
        view.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
        String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", buildPackageInfo.getChannelInfo().getId() + "");
        // 产品ID
        params.put("productId", productId);
        new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String response) {
                // Only status 1 counts as a completed request. Any other status hides the
                // indicator and shows a timeout toast without calling onUserLoginResponse.
                if (status != 1) {
                    view.setVisibility(View.GONE);
                    BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("fastaccess", "试玩登录结果：" + response);
                    // The same 300 ms and 500 ms hold as in login applies here.
                    if (System.currentTimeMillis() - startTime < 300) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The reply is recorded under the fixed account "guest" with type tryLogin,
                    // and needAlert is passed on as the alert flag. The indicator is hidden only
                    // on a rejected reply, because on success the activity is finished.
                    boolean isLoginSuccess = onUserLoginResponse(activity, response, new AccountInfo("guest", "guest"),
                            LoginTypeConstants.tryLogin, needAlert);
                    if (!isLoginSuccess) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }).setUrl(url + "/login/trialLogin.hl").setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
                .setParams(params).setShowProgressDialog(false).executeOnHttpTaskExecutor();
    }

    /**
     * 自动登录
     * 
     * @param loginButton
     */
    private void autoLogin(Button loginButton) {
        // The last login type recorded by AccountManager decides the action. Recovery-code and
        // trial types start a trial login without an alert; type belrevex simulates a tap on the
        // login button so it takes the same branch as a user tap; any other type waits for the
        // user.
        int loginType = AccountManager.getLoginType();
        switch (loginType) {
        case LoginTypeConstants.recoveryCodeLogin:
            tryLogin(false);
            break;
        case LoginTypeConstants.tryLogin:
            tryLogin(false);
            break;
        case LoginTypeConstants.belrevex:
            loginButton.callOnClick();
            break;
        default:
            break;
        }
    }

    private void setAccountAndPassword(int position) {
        // Only the field text and curAccountInfo change; the password stays in curAccountInfo for
        // login. The stored guest account is shown as 游客 instead of its raw name "guest".
        curAccountInfo = AccountManager.getAccountByIndex(position);
        if ("guest".equals(curAccountInfo.getAccount())) {
            accountTextView.setText("游客");
        } else {
            accountTextView.setText(curAccountInfo.getAccount());
        }
    }

    public void initData() {

        if (AccountManager.getmCount() > 0) {
            setAccountAndPassword(0);// 初始化设置文本框
        }

        // Inflated once without a parent and reused as the content of each new PopupWindow that
        // showOptionPop creates.
        layout_option = activity.getLayoutInflater().inflate(
                Util.getResID(activity, "hl_sdk_layout_options", "layout"), null);
        ListView listView = (ListView) layout_option.findViewById(Util.getResID(activity, "layout_options_list", "id"));
        // The adapter starts with the names stored now; onItemDelete refreshes it with
        // setAndUpdate.
        optionsAdapter = new SdkUserSelectAdapter(activity, AccountManager.getmUserNames());
        optionsAdapter.setOnClicked(onItemClicked);
        listView.setAdapter(optionsAdapter);
    }

    /**
     * 描述：账号选择弹出框.
     * 
     * @param show_flag
     *            true显示false关闭
     */
    public void showOptionPop(boolean show_flag) {
        if (show_flag) {
            // With show_flag true the popup toggles: a showing popup is closed and dropped, else a
            // new one is opened (also after the last one was closed by a touch outside it).
            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            } else {
                // The popup is focusable and wraps its content. The empty BitmapDrawable
                // background together with setOutsideTouchable lets a touch outside close it.
                // update() applies the outside-touch setting to the popup that is already showing,
                // which is anchored directly below the account row.
                selectPopupWindow = new PopupWindow(layout_option, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                selectPopupWindow.showAsDropDown(baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")), 0, 0);
                selectPopupWindow.setOutsideTouchable(true);
                selectPopupWindow.update();
            }
        } else {
            // A false flag closes the popup only if one exists and always drops the reference.
            if (selectPopupWindow != null) {

                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }
        }
    }

    /**
     * 初始化登录信息
     * 
     * @param result
     *            网络请求返回的参数
     * @param accountInfo
     *            胡莱账号
     * @return 初始化成功还是失败
     */
    public static boolean onUserLoginResponse(Activity activity, String result, AccountInfo accountInfo, int loginType,
            Boolean alert) {
        try {
            // A reply that fails Util.checkHttpResponse is reported as a timeout and returns
            // false.
            if (!Util.checkHttpResponse(result)) {
                BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                return false;
            } else {
                // The reply is first parsed as a raw ReturnValue only to read the success flag.
                // The same text is then parsed again to read "value" as a
                // BelrevexUserLoginResponse.
                ReturnValue<UserLoginResponse> userLoginRet = JSON.parseObject(result, ReturnValue.class);
                if (userLoginRet.isSuccess()) {
                    JSONObject jObject = JSON.parseObject(result);
                    BelrevexUserLoginResponse loginResponse = jObject.getObject("value", BelrevexUserLoginResponse.class);
                    // 如果是登录与渠道账号的方式，没有涉及到账号密码
                    if (LoginTypeConstants.isBelrevexLogin(loginType)) {
                        AccountManager.storeAccount(loginResponse.getUid(), accountInfo.getAccount(), accountInfo.getPassword(),
                                loginType);
                    }
                    // A null alert counts as false. The activity is finished right after this, and
                    // callers act only on a false result.
                    HLAccountSDK.onLoginFinish(true, loginResponse, accountInfo.getAccount(), loginType, alert == null ? false
                            : alert, null);
                    activity.finish();
                    return true;
                } else {
                    // A rejected login shows a toast built from the parsed reply by
                    // Util.createFailInfo.
                    BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(result)), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or from the callbacks is logged and ends in false, which
            // callers handle like a rejected login.
            LogUtil.e(e.getMessage(), e);
        }
        return false;
    }

}
