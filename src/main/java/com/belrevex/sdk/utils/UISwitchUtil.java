/*
 * Picks channel-specific branding for the SDK screens from a static uiType string: logos, header
 * and footer icons, floating-window icons, button colours, a vendor display name and the privacy
 * and user agreement links. Each public method tests uiType against the same five fixed names in
 * the same order. When none matches, including when uiType is null, it falls back to default
 * branding. setUiType and setGiftPng must be called before views are styled, because each method
 * reads the static values at call time and views styled earlier do not update. Rounded,
 * state-aware button backgrounds come from getSelector, sized through dipToPx, which depends on
 * HLAccountSDK.getGameActivity() providing a context.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.WebViewActivity;

/**
 * 切换不同的渠道UI
 */
public class UISwitchUtil {

    /**
     * 不同的渠道,名称
     */
    private static String uiType = null;
    /**
     * 绑定手机号,礼包图标
     */
    private static boolean giftPng = false;

    /**
     * Matching is case-insensitive, and an unknown or null value selects the default branding.
     */
    public static void setUiType(String type) {
        uiType = type;
    }

    public static void setGiftPng(boolean giftPng) {
        UISwitchUtil.giftPng = giftPng;
    }

    private static boolean isWanda() {

        // Calling equalsIgnoreCase on the literal keeps a null uiType from throwing; the check
        // just returns false.
        return "wanda".equalsIgnoreCase(uiType);
    }

    private static boolean isHule() {
        return "huleshikong".equalsIgnoreCase(uiType);
    }

    private static boolean isCdhy() {
        return "cdhy".equalsIgnoreCase(uiType);
    }

    private static boolean isQeGame() {
        return "qegame".equalsIgnoreCase(uiType);
    }

    private static boolean isXdGame() {
        return "xdgame".equalsIgnoreCase(uiType);
    }

    /**
     * 中间登录页的 logo
     */
    public static void switchLogo(ImageView imageView) {

        // The default logo is replaced only when uiType matches one of the five names.
        int resId = R.drawable.hl_sdk_screenshot_logo;
        if (isWanda()) {
            resId = R.drawable.wd_sdk_screenshot_logo;
        } else if (isHule()) {
            resId = R.drawable.hule_sdk_screenshot_logo;
        } else if (isCdhy()) {
            resId = R.drawable.cdhy_sdk_screenshot_logo;
        } else if (isQeGame()) {
            resId = R.drawable.qe_sdk_screenshot_logo;
        } else if (isXdGame()) {
            resId = R.drawable.xd_sdk_screenshot_logo;
        }
        imageView.setImageResource(resId);
    }

    /**
     * 头部登录页处理
     */
    public static void switchHeader(ImageView imageView) {

        // The default branch uses a selector drawable, while most channels use their
        // floating-window default icon here.
        int resId = R.drawable.hl_selector_button_color_hl;
        if (isWanda()) {
            resId = R.drawable.wd_fw_icon_default;
        } else if (isHule()) {
            resId = R.drawable.hule_selector_button_color_hl;
        } else if (isCdhy()) {
            resId = R.drawable.cdhy_fw_icon_default;
        } else if (isQeGame()) {
            resId = R.drawable.qe_fw_icon_default;
        } else if (isXdGame()) {
            resId = R.drawable.xd_fw_icon_default;
        }
        imageView.setImageResource(resId);
    }

    /**
     * 底部登录页处理
     */
    public static void switchBottom(View layout, ImageView imageView, TextView title) {

        // Defaults are a very light background and a hidden title. Three channels override the
        // colour and show the title; the other two keep these defaults and change only the icon.
        int bgColor = 0xFFF7FDFE;
        int resId = R.drawable.hl_selector_button_color_hl;
        int isShow = View.GONE;

        if (isWanda()) {
            bgColor = 0xFF6EAFF1;
            resId = R.drawable.wd_fw_icon_default;
            isShow = View.VISIBLE;
        } else if (isHule()) {
            resId = R.drawable.hule_selector_button_color_hl;
        } else if (isCdhy()) {
            resId = R.drawable.cdhy_fw_icon_default;
        } else if (isQeGame()) {
            bgColor = 0xFFC49B75;
            resId = R.drawable.qe_fw_icon_default;
            isShow = View.VISIBLE;
        } else if (isXdGame()) {
            bgColor = 0xFFBEC8D8;
            resId = R.drawable.xd_fw_icon_default;
            isShow = View.VISIBLE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The same colour is passed for normal and pressed, so only the disabled state looks
            // different. setBackground needs API 16; older devices take the deprecated
            // setBackgroundDrawable.
            layout.setBackground(getSelector(bgColor, bgColor));
        }else {
            layout.setBackgroundDrawable(getSelector(bgColor, bgColor));
        }

        title.setVisibility(isShow);
        imageView.setImageResource(resId);
    }

    /**
     * 浮窗(左右)的 icon
     */
    public static int[] getFloatWindowDefLeftRight() {
        // Index 0 holds the default icon, 1 the left variant and 2 the right variant. Every branch
        // fills all three slots, so callers can index without checks.
        int[] res = new int[3];

        if (isWanda()) {
            res[0] = R.drawable.wd_fw_icon_default;
            res[1] = R.drawable.wd_fw_icon_left;
            res[2] = R.drawable.wd_fw_icon_right;
        } else if (isHule()) {
            res[0] = R.drawable.hule_fw_icon_default;
            res[1] = R.drawable.hule_fw_icon_left;
            res[2] = R.drawable.hule_fw_icon_right;
        } else if (isCdhy()) {
            res[0] = R.drawable.cdhy_fw_icon_default;
            res[1] = R.drawable.cdhy_fw_icon_left;
            res[2] = R.drawable.cdhy_fw_icon_right;
        } else if (isQeGame()) {
            res[0] = R.drawable.qe_fw_icon_default;
            res[1] = R.drawable.qe_fw_icon_left;
            res[2] = R.drawable.qe_fw_icon_right;
        } else if (isXdGame()) {
            res[0] = R.drawable.xd_fw_icon_default;
            res[1] = R.drawable.xd_fw_icon_left;
            res[2] = R.drawable.xd_fw_icon_right;
        } else {
            res[0] = R.drawable.hl_fw_icon_default;
            res[1] = R.drawable.hl_fw_icon_left;
            res[2] = R.drawable.hl_fw_icon_right;
        }

        return res;
    }

    /**
     * 浮窗(更多界面)的 icon
     */
    public static void switchFloatWindow(ImageView imageView) {

        int resId = R.drawable.hl_fw_icon_default;
        if (isWanda()) {
            resId = R.drawable.wd_fw_icon_default;
        } else if (isHule()) {
            resId = R.drawable.hule_fw_icon_default;
        } else if (isCdhy()) {
            resId = R.drawable.cdhy_fw_icon_default;
        } else if (isQeGame()) {
            resId = R.drawable.qe_fw_icon_default;
        } else if (isXdGame()) {
            resId = R.drawable.xd_fw_icon_default;
        }
        // Unlike switchLogo and switchHeader, this sets the view's background, not its image
        // source.
        imageView.setBackgroundResource(resId);
    }

    /**
     * 相应渠道的厂商名称
     */
    public static String getCompanyName() {

        // Fallback name used when no channel matches. SaveRecoveryCodeUtil splices the result into
        // the recovery-note text.
        String res = "青禾";
        if (isWanda()) {
            res = "远山";
        } else if (isHule()) {
            res = "晴川";
        } else if (isCdhy()) {
            res = "云梦游乐";
        } else if (isQeGame()) {
            res = "白鹭";
        } else if (isXdGame()) {
            res = "星野";
        }
        return res;
    }

    /**
     * 处理隐私/用户协议
     */
    public static void privacyAgreement(Activity activity, TextView textView) {

        textView.setText(getClickableSpan(activity));
        // LinkMovementMethod routes touches on the text to the ClickableSpans. Without it the
        // links are drawn but do not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static SpannableString getClickableSpan(final Activity activity) {

        // str is the plain prefix, and its length marks where the first link starts inside text.
        String str = activity.getString(R.string.hl_protocol_msg_prefix);
        String text = str + activity.getString(R.string.hl_protocol_msg_privacy_and_user);

        // The default links are built on the SDK's configured open-API base URL. Some channels
        // swap in fixed addresses, and others only change the path.
        String url1 = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/belrevex/privace.html";
        String url2 = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/belrevex/userprivace.html";

        if (isWanda()) {
            text = str + activity.getString(R.string.hl_protocol_msg_privacy_and_user);
            url1 = "http://www.partner-games.example/legal.html";
            url2 = "http://www.partner-games.example/agreement.html";
        } else if (isHule()) {
            text = str + activity.getString(R.string.hl_protocol_msg_privacy);
            url1 = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/hule/privace.html";
            // A null url2 marks a single-link channel. Its text uses the privacy-only string, and
            // no second span is added below.
            url2 = null;
        } else if (isCdhy()) {
            // This channel keeps the default text and changes only the two paths.
            url1 = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/cdzy/privace.html";
            url2 = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/cdzy/userprivace.html";
        } else if (isQeGame()) {
            text = str + activity.getString(R.string.hl_protocol_msg_privacy_and_user);
            url1 = "http://203.0.113.10/doc/privacy1.html";
            url2 = "http://203.0.113.10/doc/agreement1.html";
        } else if (isXdGame()) {
            text = str + activity.getString(R.string.hl_protocol_msg_privacy_and_user);
            url1 = "http://203.0.113.10/doc/privacy2.html";
            url2 = "http://203.0.113.10/doc/agreement2.html";
        }

        // Copied into final locals so that the anonymous listeners can capture them. Each listener
        // opens WebViewActivity with its URL under the "url" extra.
        final String finalUrl1 = url1;
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", finalUrl1);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        };
        final String finalUrl2 = url2;
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", finalUrl2);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        };

        // The span offsets assume each link label is four characters with one separator character
        // between them. With a 10-character prefix, the first link covers indices 10 to 13, index
        // 14 is skipped and the second covers 15 to 18. If the string resources change length,
        // these numbers must change with them.
        int length = str.length();
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(0xFF33B5E5), length, length + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new Clickable(listener1), length, length + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // TextUtils.isEmpty treats null as empty, so the single-link channel gets only the first
        // link's colour and click spans.
        if (!TextUtils.isEmpty(url2)) {
            sp.setSpan(new ForegroundColorSpan(0xFF33B5E5), length + 5, length + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new Clickable(listener2), length + 5, length + 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Adapts a View.OnClickListener to ClickableSpan by forwarding ClickableSpan's abstract
     * onClick(View). The listener must not be null, or a tap throws.
     */
    static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

    }

    /**
     * 切换头部按钮
     */
    public static void switchHeadBtn(Button... btns) {

        // One channel repeats the default colour, and two channels share the same value.
        int bgColor = 0xFF4DC4FF;
        if (isWanda()) {
            bgColor = 0xFF1BAFFE;
        } else if (isHule()) {
            bgColor = 0xFF4DC4FF;
        } else if (isCdhy()) {
            bgColor = 0xFF85D3D9;
        } else if (isQeGame()) {
            bgColor = 0xFFFECE4E;
        } else if (isXdGame()) {
            bgColor = 0xFFFECE4E;
        }

        // Each button gets its own freshly built selector, because a drawable instance should not
        // be shared across views. With no buttons passed, nothing happens.
        for (Button btn : btns) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackground(getSelector(bgColor, bgColor));
            } else {
                btn.setBackgroundDrawable(getSelector(bgColor, bgColor));
            }
        }
    }

    /**
     * 切换手机绑定
     */
    public static void switchPhoneBtn(Button... btns) {

        for (Button btn : btns) {
            // Gift mode sets white text, draws a gift icon to the right of the label with negative
            // drawable padding that pulls it toward the text, and applies the phone-register
            // background. The else branch resets every one of these, so the same button can be
            // switched back and forth.
            if (giftPng) {
                // 大礼包
                btn.setTextColor(0xFFFFFFFF);
                btn.setPadding(0, 0, dipToPx(10), 0);
                btn.setCompoundDrawablePadding(dipToPx(-20));
                Drawable rightDrawable = btn.getContext().getResources().getDrawable(R.drawable.hl_sdk_gift);
                // setCompoundDrawables uses whatever bounds the drawable already has, so they are
                // set here to the drawable's minimum width and height first.
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                btn.setCompoundDrawables(null, null, rightDrawable, null);

                btn.setBackgroundResource(R.drawable.hl_selector_button_color_register_phone);
            } else {
                btn.setTextColor(btn.getContext().getResources().getColor(R.color.TextColorGray2));
                btn.setPadding(0, 0, 0, 0);
                btn.setCompoundDrawablePadding(0);
                btn.setCompoundDrawables(null, null, null, null);

                btn.setBackgroundResource(R.drawable.hl_selector_button_color_register);
            }
        }
    }

    /**
     * 处理头部按钮的提示文字
     */
    public static void switchHeadBtnText(Context context, Button btn) {
        // Every named channel gets an empty string, so only the default branding puts a name into
        // the formatted login-head text.
        String str = "青禾";
        if (isWanda()) {
            str = "";
        } else if (isHule()) {
            str = "";
        } else if (isCdhy()) {
            str = "";
        } else if (isQeGame()) {
            str = "";
        } else if (isXdGame()) {
            str = "";
        }
        btn.setText(context.getString(R.string.hl_btn_text_login_head, str));
    }

    /**
     * 切换按钮
     */
    public static void switchBtn(Button... btns) {

        // One channel repeats this default value. The colour fills both the normal and pressed
        // states through getSelector.
        int bgColor = 0xFF0E97DB;   // 默认的按钮背景颜色
        if (isWanda()) {
            bgColor = 0xFF008CD6;
        } else if (isHule()) {
            bgColor = 0xFF0E97DB;
        } else if (isCdhy()) {
            bgColor = 0xFF00A4AF;
        } else if (isQeGame()) {
            bgColor = 0xFF892E2E;
        } else if (isXdGame()) {
            bgColor = 0xFF066BB1;
        }

        for (Button btn : btns) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackground(getSelector(bgColor, bgColor));
            } else {
                btn.setBackgroundDrawable(getSelector(bgColor, bgColor));
            }
        }
    }

    /**
     * 获取按钮背景状态
     */
    private static StateListDrawable getSelector(int bgColor, int bgColorPressed) {

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so pressed wins over disabled,
        // and the empty set added last is the catch-all. Added first, it would hide the other two.
        // The disabled grey is the same for every channel.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getDrawable(bgColorPressed, dipToPx(5)));
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, getDrawable(0xFFD3D3D3, dipToPx(5)));    //灰色
        stateListDrawable.addState(new int[]{}, getDrawable(bgColor, dipToPx(5)));

        return stateListDrawable;
    }

    private static GradientDrawable getDrawable(int bgColor, int radius) {

        // radius arrives already in pixels, because every caller passes dipToPx(5).
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);//设置填充颜色
        drawable.setShape(GradientDrawable.RECTANGLE);//设置形状
        drawable.setCornerRadius(radius);//设置弧度

        return drawable;
    }

    private static int dipToPx(float dip) {
        // Uses the game activity's resources rather than the view's own context. The result is dip
        // × density truncated: at density 2.0, 5 dip gives 10 px, and at density 1.5, 5 dip gives
        // 7 (7.5 truncated).
        Context context = HLAccountSDK.getGameActivity();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }
}
