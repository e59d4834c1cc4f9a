/*
 * Test login screen for the channel, built entirely in code with no layout resource. onCreate
 * assembles two labelled fields, a login and a register button, and a scrolling note listing the
 * lifecycle methods the channel reports as not invoked. Login posts the fields to the URL from the
 * intent extras. On success it saves the credentials, publishes the user in the shared static
 * userLoginResponse, calls onLoginSuccess and finishes, while errors and the back key call
 * onLoginFailed. Register posts a validated name from a dialog with defaultPassword and fills the
 * fields on success. FASTACCESSChannelInterfaceImpl.instance must be set before creation, since
 * onCreate reads it.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.DensityUtil;
import com.belrevex.open.fastaccess.channel.util.BelrevexException;
import com.belrevex.open.fastaccess.channel.util.BelrevexHttpResponse;
import com.belrevex.open.fastaccess.channel.util.BelrevexHttpTaskWrapper;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.PreferencesUtils;
import com.belrevex.open.fastaccess.channel.util.SysUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FastAccessLoginActivity extends Activity {
    /**
     * Read when the login button is clicked, and refilled after a successful registration.
     */
    private EditText editText_account;
    private EditText editText_password;
    /**
     * Created anew each time the register dialog opens. mRegisterCommitListener reads it when
     * Commit is pressed, so it refers to the field of the most recently opened dialog.
     */
    private EditText mEtNewAccount = null;

    private final String defaultAccount = "";
    /**
     * Used as the initial password, as the fallback when none is saved, and as the password for
     * every registration, which the dialog title tells the user.
     */
    private final String defaultPassword = "abcdef";

    /**
     * Builds the whole view tree in code: a vertical root holding the account row, the password
     * row, a centred button row and a scroll view for the rest. It then sets this tree as the
     * content and restores the saved credentials.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysUtil.setFuLLScreen(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0xffeeeeee);


        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.WHITE);//输入框背景白色
        relativeLayout.setPadding(0, 21, 0, 10);//输入框上下留白

        //*****************************输入框**********************************//
        int accountFieldId = 1;//账号输入框id，供提示文字对齐

        editText_account = new EditText(this);//账号输入框
        // The small constant ids only need to be unique inside each RelativeLayout, where the
        // label's ALIGN_TOP and ALIGN_BOTTOM rules point at them.
        editText_account.setId(accountFieldId);
        editText_account.setInputType(InputType.TYPE_CLASS_TEXT);//文本输入
        // The 80 sp left padding leaves room for the label. The label sits in the same
        // RelativeLayout over the field's left edge rather than beside it.
        editText_account.setPadding(DensityUtil.sp2px(this, 80), 0, 0, 0);//左侧留出提示文字的位置
        editText_account.setText(defaultAccount);//默认值
        editText_account.setTextColor(Color.BLACK);//输入框输入的文字颜色
        editText_account.setSaveEnabled(true);//保存输入状态
        RelativeLayout.LayoutParams layoutParams_ra = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_ra.setMargins(0, 0, DensityUtil.dp2px(this, 1), 0);
        relativeLayout.addView(editText_account, layoutParams_ra);

        TextView accountLabel = new TextView(this);//文本提示
        accountLabel.setText("用户名：");
        accountLabel.setGravity(Gravity.CENTER_VERTICAL);//上下居中
        accountLabel.setTextColor(0xff3f3f3f);//字体颜色
        accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);//字体大小，dp
        accountLabel.setPadding(DensityUtil.dp2px(this, 7), 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams_rt1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_rt1.addRule(RelativeLayout.ALIGN_BOTTOM, accountFieldId);//与输入框上下对齐
        layoutParams_rt1.addRule(RelativeLayout.ALIGN_TOP, accountFieldId);
        relativeLayout.addView(accountLabel, layoutParams_rt1);

        LinearLayout.LayoutParams layoutParams_r = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixel values, unlike the dp-converted ones used for the buttons.
        layoutParams_r.setMargins(15, 62, 15, 0);
        linearLayout.addView(relativeLayout, layoutParams_r);

        //密码输入框
        RelativeLayout relativeLayout2 = new RelativeLayout(this);
        relativeLayout2.setBackgroundColor(Color.WHITE);//输入框背景白色
        relativeLayout2.setPadding(0, 21, 0, 10);//输入框上下留白

        int passwordFieldId = 2;//密码输入框id，供提示文字对齐
        editText_password = new EditText(this);
        // Combining the text class with the password variation masks the typed characters.
        editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//密码输入
        editText_password.setId(passwordFieldId);
        editText_password.setPadding(DensityUtil.sp2px(this, 80), 0, 0, 0);//左侧留出提示文字的位置
        // Overwritten at the end of onCreate by the saved password or the same default.
        editText_password.setText(defaultPassword);//默认值
        editText_password.setTextColor(Color.BLACK);//输入框输入的文字颜色
        editText_password.setSaveEnabled(true);//保存输入状态
        RelativeLayout.LayoutParams layoutParams_ra0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_ra0.setMargins(0, 0, DensityUtil.dp2px(this, 1), 0);
        relativeLayout2.addView(editText_password, layoutParams_ra0);

        TextView passwordLabel = new TextView(this);//文本提示
        passwordLabel.setText("密    码：");
        passwordLabel.setGravity(Gravity.CENTER_VERTICAL);//上下居中
        passwordLabel.setTextColor(0xff3f3f3f);//字体颜色
        passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);//字体大小，dp
        passwordLabel.setPadding(DensityUtil.dp2px(this, 7), 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams_rt2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_rt2.addRule(RelativeLayout.ALIGN_BOTTOM, passwordFieldId);//与输入框上下对齐
        layoutParams_rt2.addRule(RelativeLayout.ALIGN_TOP, passwordFieldId);
        relativeLayout2.addView(passwordLabel, layoutParams_rt2);

        LinearLayout.LayoutParams layoutParams_r3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_r3.setMargins(15, 0, 15, 0);
        linearLayout.addView(relativeLayout2, layoutParams_r3);


        LinearLayout linearLayout_btn = new LinearLayout(this);//按钮布局
        linearLayout_btn.setOrientation(LinearLayout.HORIZONTAL);//水平排列
        //**************按钮#1*******************//
        Button button1 = new Button(this);
        button1.setGravity(Gravity.CENTER);//居中
        button1.setText("模拟登录");
        button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Login flow: the typed values are captured as final locals, so the response callback
        // stores exactly what was sent.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取输入框数据
                final String account = editText_account.getText().toString();
                final String pwd = editText_password.getText().toString();

                // The endpoint and product id come from the launching intent's extras, not from
                // the build package info that the register path uses.
                Bundle bundle = getIntent().getExtras();
                String url = bundle.getString("url");
                String productId = bundle.getString("productId");
                // The login request sends the account under the key passport, whereas registration
                // sends it as account.
                Map<String, String> params = new HashMap<String, String>();
                params.put("passport", account);
                params.put("password", pwd);
                params.put("productId", productId);
                BelrevexHttpTaskWrapper.getInstance(FastAccessLoginActivity.this, new BelrevexHttpResponse<UserLoginResponse>() {
                    @Override
                    public void onSuccess(UserLoginResponse user) {
                        LogUtil.d(user.getNickName() + "," + user);

                        // Saved under the demo keys that onCreate reads back, so the next visit
                        // pre-fills the last successful login.
                        PreferencesUtils.putInt(FastAccessLoginActivity.this, "demoType", 1);
                        PreferencesUtils.putString(FastAccessLoginActivity.this, "demoUserName", account);
                        PreferencesUtils.putString(FastAccessLoginActivity.this, "demoPassword", pwd);
                        // Stores the user in the shared static field first, so the callback and
                        // any other reader of userLoginResponse see the same object.
                        AbstractChannelInterfaceImpl.userLoginResponse = user;
                        FASTACCESSChannelInterfaceImpl.instance.getLoginCallback().onLoginSuccess(AbstractChannelInterfaceImpl.userLoginResponse);
                        // The activity closes only on success. On error it stays open so the user
                        // can retry.
                        finish();
                    }

                    @Override
                    public void onError(BelrevexException e) {
                        LogUtil.d(e.getMessage());
                        Toast.makeText(FastAccessLoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        // Both a toast and the channel callback report the server's message.
                        FASTACCESSChannelInterfaceImpl.instance.getLoginCallback().onLoginFailed(e.getMessage());
                    }
                }).setUrl(url).setParams(params).execute();
            }
        });
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.setMargins(DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2));
        linearLayout_btn.addView(button1, layoutParams3);

        //**************按钮#2*******************//
        Button button2 = new Button(this);
        button2.setText("注册");
        button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration: a fresh input field is placed in a non-cancelable dialog, so the
                // Commit button is the only way to close it.
                mEtNewAccount = new EditText(FastAccessLoginActivity.this);
                new AlertDialog.Builder(FastAccessLoginActivity.this)
                        .setTitle("请输入用户名，密码默认为abcdef")
                        .setCancelable(false)
                        .setView(mEtNewAccount)
                        .setPositiveButton("Commit", mRegisterCommitListener)
                        .show();

            }
        });

        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams4.setMargins(DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2), DensityUtil.dp2px(this, 2));
        linearLayout_btn.addView(button2, layoutParams4);

        LinearLayout.LayoutParams layoutParams_btn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_btn.gravity = Gravity.CENTER;
        linearLayout.addView(linearLayout_btn, layoutParams_btn);

        //*****************************未调用的生命周期方法及说明**********************************//
        ScrollView scrollview = new ScrollView(this);
        scrollview.setBackgroundColor(0xffeeeeee);

        // The MATCH_PARENT height lets the note take the space left below the button row, and it
        // scrolls when its text is longer.
        LinearLayout.LayoutParams layoutParams_s = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams_s.setMargins(DensityUtil.dp2px(this, 15), DensityUtil.dp2px(this, 15), DensityUtil.dp2px(this, 15), DensityUtil.dp2px(this, 15));
        linearLayout.addView(scrollview, layoutParams_s);

        String namePre = "未调用Activity生命周期方法：\n\n";
        // The channel's list of lifecycle methods that were not called is turned into text with
        // toString and placed between the heading and the explanation.
        String notInvokedMethods = FASTACCESSChannelInterfaceImpl.instance.getNotInvokedMethods().toString();
        String endStr = "\n\n说明：\n\n1.此界面为测试渠道登录界面，仅会出现在游戏母包中，在打出的渠道包中此界面会被替换成各个渠道的登录界面\n\n2.登录成功后，会回调onLoginSuccess\n\n3.登录失败或取消登录后，通常情况下会回调onLoginFailed，但有部分渠道不会进行回调；所以为了兼容所有渠道，建议游戏添加登录按钮，同时勿在登陆界面做阻塞操作";
        // Heading, method list and explanation are joined into one spannable text, so each part
        // can be coloured by its offsets.
        SpannableStringBuilder spb = new SpannableStringBuilder(namePre + notInvokedMethods + endStr);//定义拼接

        ForegroundColorSpan redColor = new ForegroundColorSpan(Color.RED);// 红色
        ForegroundColorSpan defColor = new ForegroundColorSpan(0xff3f3f3f);// 默认
        ForegroundColorSpan blueColor = new ForegroundColorSpan(Color.BLUE);// 蓝色
        //分段着色
        spb.setSpan(blueColor, 0, namePre.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets follow the concatenation: the heading covers [0, namePre.length()), the list
        // covers the next notInvokedMethods.length() characters, and the explanation covers the
        // rest. With the 20-character heading and a 12-character list, red covers 20 to 32 and the
        // default colour starts at 32.
        spb.setSpan(redColor, namePre.length(), namePre.length() + notInvokedMethods.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(defColor, namePre.length() + notInvokedMethods.length(), namePre.length() + notInvokedMethods.length() + endStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView_mark = new TextView(this);//文本提示
        textView_mark.setText(spb);
        LinearLayout.LayoutParams layoutParams_r2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollview.addView(textView_mark, layoutParams_r2);
        ViewGroup.LayoutParams layoutParams_m = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Replaces any existing content, and the layout params make the root fill the window.
        setContentView(linearLayout, layoutParams_m);
        // Credentials saved from the last successful login replace the values set above. With
        // nothing saved, the account is cleared and the password falls back to defaultPassword.
        editText_account.setText(PreferencesUtils.getString(this, "demoUserName", ""));
        editText_password.setText(PreferencesUtils.getString(this, "demoPassword", defaultPassword));
        PreferencesUtils.getInt(this, "demoType", -1);

    }

    /**
     * Handles Commit in the register dialog. It validates the typed name, then registers it with
     * defaultPassword against the register endpoint under the build package's API URL.
     */
    private DialogInterface.OnClickListener mRegisterCommitListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:// "Commit"
                    // Surrounding spaces are trimmed before validation, so " bob " is registered
                    // as bob.
                    final String account = mEtNewAccount.getText().toString().trim();
                    // Only letters, digits and underscores are allowed, with no leading or
                    // trailing underscore: a_b passes, while _ab, ab_ and a-b are rejected. An
                    // invalid name only shows a toast, and the dialog still closes on the button
                    // click, so the user must press Register again.
                    if (TextUtils.isEmpty(account) || !Pattern.matches("^(?!_)(?!.*?_$)[a-zA-Z0-9_]+$", account)) {
                        Toast.makeText(FastAccessLoginActivity.this, "请输入合法的账号！\n账号必须只有字母、数字和下划线且不能以下划线开头和结尾", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BuildPackageInfo bpi = FASTACCESSChannelInterfaceImpl.instance.getBuildPackageInfo();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("account", account);
                    params.put("password", defaultPassword);
                    // Appending an empty string turns the product id into the String that the
                    // params map needs.
                    params.put("productId", bpi.getProductId() + "");
                    BelrevexHttpTaskWrapper.getInstance(FastAccessLoginActivity.this, new BelrevexHttpResponse<UserLoginResponse>() {
                        @Override
                        public void onSuccess(UserLoginResponse value) {
                            Toast.makeText(FastAccessLoginActivity.this, "注册成功！", Toast.LENGTH_LONG).show();
                            // After registration succeeds, the new name and defaultPassword are
                            // filled in, ready for the login button.
                            editText_account.setText(account);
                            editText_password.setText(defaultPassword);
                        }

                        @Override
                        public void onError(BelrevexException e) {
                            Toast.makeText(FastAccessLoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }).setUrl(bpi.getAccessOpenApiUrl() + "/login/register.hl").setParams(params).execute();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Leaving with back reports a failure with a null message before the default handling closes
     * the activity.
     */
    public void onBackPressed() {
        FASTACCESSChannelInterfaceImpl.instance.getLoginCallback().onLoginFailed(null);
        super.onBackPressed();
    }
}
