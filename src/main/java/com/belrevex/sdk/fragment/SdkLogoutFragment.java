/*
 * Builds the account panel shown while a user is logged in: it inflates the layout, wires the
 * close and logout buttons, lets a long press on the head image copy the device UDID to the
 * clipboard, and shows the stored nickname. refreshShow then adjusts the shown name and which
 * bind, replace, change-password and real-name views are visible, from the login type and
 * LoginInfo it is given. onCreateView must run before refreshShow, since refreshShow reads
 * activity, baseView, headImageView and hl_TextView_Account, all set there. The three listener
 * fields open the replace-phone, bind-phone and bind-account screens through addFragment.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

public class SdkLogoutFragment extends BaseFragment {
    private Activity activity;
    private View baseView;
    private ImageView headImageView;

    /**
     * Looks up views inside the inflated layout, so it throws a NullPointerException if called
     * before onCreateView has set baseView.
     */
    public View findViewById(int id) {
        return this.baseView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // The layout is found by name at runtime in the host package; if no such layout exists,
        // getIdentifier yields 0 and inflate fails.
        this.baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_logout", "layout", this.activity.getPackageName()), container, false);
        this.baseView.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });
        this.baseView.findViewById(R.id.hl_sdk_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs out with a null second argument, then closes this panel either way.
                HLAccountSDK.instance.logout(SdkLogoutFragment.this.activity, null);
                removeFragment();
            }
        });
        this.headImageView = (ImageView) this.findViewById(Util.getResID(this.activity, "hl_iv_head", "id"));
        // Returning false reports the long press as not consumed, so the view may still dispatch a
        // normal click when the finger lifts.
        this.headImageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                //得到剪贴板管理器 
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                cmb.setText(AccessHttpService.getUDID());
                Toast.makeText(activity, "设备UDID成功复制到剪切板！", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        this.hl_TextView_Account = (TextView) this.findViewById(Util.getResID(this.activity, "hl_TextView_Account", "id"));
        // Starts from the nickname held on the shared login response; refreshShow may replace it
        // with the bound phone number just below.
        this.hl_TextView_Account.setText(HLAccountSDK.instance.response.getNickName());

        // The login type comes from AccountManager and the binding state from the channel's
        // LoginInfo; both drive every visibility decision in refreshShow.
        this.refreshShow(AccountManager.getLoginType(), HLAccountSDK.instance.channelInfo.getUserLoginInfo());
        return this.baseView;
    }

    private TextView hl_TextView_Account;

    /**
     * Works in two stages: first it may swap a phone-number display name for a newer bound phone,
     * then it resets button listeners and picks one of three layouts by login type. Because each
     * call sets listeners and visibility again, it can be called repeatedly on the same view.
     */
    public void refreshShow(int loginType, LoginInfo loginInfo) {
        String oldName = hl_TextView_Account.getText().toString();
        // The name is updated only when the shown text already looks like a phone number and
        // LoginInfo holds a different, non-empty phone; the shared response nickname is changed
        // too, so later screens show the same value.
        if (Util.checkPhone(oldName)) {//判断是否是手机号码，是->判断是否更新手机绑定关系，否->不更改
            if (!Strings.isNullOrEmpty(loginInfo.getPhone()) //是否已绑定手机
                    && !oldName.equals(loginInfo.getPhone())
                    ) {
                this.hl_TextView_Account.setText(loginInfo.getPhone());//当前是手机登录，且已手机绑定，更新用户状态
                HLAccountSDK.instance.response.setNickName(loginInfo.getPhone());
            }
        }
        Button hl_sdk_bind_phone = (Button) this.findViewById(Util.getResID(this.activity, "hl_sdk_bind_phone", "id"));
        Button hl_sdk_replace_phone = (Button) this.findViewById(Util.getResID(this.activity, "hl_sdk_replace_phone", "id"));
        // The replace-phone button starts hidden on every call; only the bound-phone cases of the
        // second branch make it visible again.
        hl_sdk_replace_phone.setVisibility(View.GONE);
        UISwitchUtil.switchPhoneBtn(hl_sdk_bind_phone);
        Button hl_sdk_bind_account = (Button) this.findViewById(Util.getResID(this.activity, "hl_sdk_bind_account", "id"));
        hl_sdk_bind_phone.setOnClickListener(bindPhoneListener);
        hl_sdk_replace_phone.setOnClickListener(replacePhoneListener);
        // Listeners are attached to all three buttons even when a branch below hides them, so a
        // button that becomes visible later already responds.
        hl_sdk_bind_account.setOnClickListener(bindAccountListener);
        Button hl_sdk_change_pwd = (Button) this.findViewById(Util.getResID(this.activity, "hl_sdk_change_pwd", "id"));

        TextView realNameAuth = (TextView) this.findViewById(R.id.hl_sdk_realname_auth);
        // Hidden by default; only the second branch can show it, and only when authentication is
        // done and the channel enables either real-name flag.
        realNameAuth.setVisibility(View.GONE);

        TextView hl_sdk_notice = (TextView) this.findViewById(Util.getResID(this.activity, "hl_sdk_notice", "id"));
        // Types for which isNeedBind is true get the default icon, no change-password button and
        // an INVISIBLE spacer that keeps its space; the next branch gets full account management;
        // any other type hides notice, bind row and change-password as INVISIBLE.
        if (LoginTypeConstants.isNeedBind(loginType)) {
            headImageView.setImageResource(R.drawable.hl_sdk_user_icon);//设置平台登录头像
            hl_sdk_change_pwd.setVisibility(View.GONE);
            this.findViewById(Util.getResID(this.activity, "hl_zhanwei", "id")).setVisibility(View.INVISIBLE);
        } else if (loginType == LoginTypeConstants.belrevex) {
            if (HLAccountSDK.instance.response.isRealNameAuth() && (HLAccountSDK.instance.channelInfo.getShowRealNameAuthAfterLogin() > 0 || HLAccountSDK.instance.channelInfo.getShowRealNameAuthBeforePay() > 0)) {
                realNameAuth.setVisibility(View.VISIBLE);
                realNameAuth.setText("已实名认证：" + HLAccountSDK.instance.response.getIdentityCard());
                // The top margin is zeroed only when the params are LinearLayout params; with any
                // other parent type the margins stay as the layout set them.
                if (realNameAuth.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    ((android.widget.LinearLayout.LayoutParams) realNameAuth.getLayoutParams()).topMargin = 0;
                }
                if (hl_sdk_notice.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    ((android.widget.LinearLayout.LayoutParams) hl_sdk_notice.getLayoutParams()).topMargin = 0;
                }
            } else {
                realNameAuth.setVisibility(View.GONE);
            }

            UISwitchUtil.switchHeader(headImageView);

            // GONE here, unlike INVISIBLE in the first branch, removes the spacer's space so the
            // shown views move up.
            this.findViewById(Util.getResID(this.activity, "hl_zhanwei", "id")).setVisibility(View.GONE);
            hl_sdk_change_pwd.setVisibility(View.VISIBLE);
            hl_sdk_change_pwd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SdkLogoutFragment.this.addFragment(new SdkChangePasswordFragment());
                }
            });
            // Binding cases: both bound shows only replace-phone; phone only shows replace-phone
            // and bind-account; account only shows only bind-phone and leaves the notice text
            // unchanged. When neither is bound no case matches, so the buttons keep the state set
            // above and by the layout.
            if (loginInfo.isBoundPhone() && loginInfo.isBoundAccount()) {
                hl_sdk_notice.setText("已绑定手机：" + loginInfo.getPhone());
                hl_sdk_bind_phone.setVisibility(View.GONE);
                hl_sdk_replace_phone.setVisibility(View.VISIBLE);
                hl_sdk_bind_account.setVisibility(View.GONE);
            } else if (loginInfo.isBoundPhone()) {
                hl_sdk_notice.setText("已绑定手机：" + loginInfo.getPhone());
                hl_sdk_bind_phone.setVisibility(View.GONE);
                hl_sdk_replace_phone.setVisibility(View.VISIBLE);
                hl_sdk_bind_account.setVisibility(View.VISIBLE);
            } else if (loginInfo.isBoundAccount()) {
                hl_sdk_bind_phone.setVisibility(View.VISIBLE);
                hl_sdk_replace_phone.setVisibility(View.GONE);
                hl_sdk_bind_account.setVisibility(View.GONE);
            }

        } else {
            headImageView.setImageResource(R.drawable.hl_sdk_user_icon);//设置平台登录头像
            // INVISIBLE rather than GONE keeps these views' space, so the panel keeps its height
            // for these login types.
            this.findViewById(Util.getResID(this.activity, "hl_sdk_notice", "id")).setVisibility(View.INVISIBLE);
            this.findViewById(Util.getResID(this.activity, "hl_ll_bind", "id")).setVisibility(View.INVISIBLE);
            this.findViewById(Util.getResID(this.activity, "hl_sdk_change_pwd", "id")).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Field initializers run when the fragment is constructed, so these listeners already exist
     * when onCreateView calls refreshShow.
     */
    View.OnClickListener replacePhoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SdkLogoutFragment.this.addFragment(new SdkReplacePhone1Fragment());
        }
    };
    View.OnClickListener bindPhoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passes false to the bind-phone factory and stacks that screen on top of this one.
            SdkLogoutFragment.this.addFragment(SdkBindPhoneFragment.getFragment(false));
        }
    };
    View.OnClickListener bindAccountListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SdkLogoutFragment.this.addFragment(SdkBindNameFragment.getFragment(false));
        }
    };
}
