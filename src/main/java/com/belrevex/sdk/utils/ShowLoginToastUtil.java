/*
 * Shows a brief login banner at the top of the screen and turns a tap on it into a follow-up
 * screen that depends on how the user logged in. alert opens a dialog that cannot be cancelled by
 * back or outside taps, and a Timer closes it after 3.5 seconds unless the user taps first. A tap
 * while logged in opens real-name authentication for one login type. For the other type it opens
 * binding and sets a static flag. A later tryAlertRealName call consumes that flag once and opens
 * real-name authentication, chaining the two screens.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示登录 Toast
 */
public class ShowLoginToastUtil {

    /**
     * Set only when a tap leads to the bind screen and cleared by tryAlertRealName, so the
     * follow-up fires at most once per set.
     */
    private static boolean needSecondAlertTab = false;
    /**
     * 显示登录Toast
     */
    public static void alert(final Activity activity, final int loginType) {

        final AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // Back presses and outside taps are both ignored; only the banner tap or the timer closes
        // it.
        alertDialog.setCancelable(false);

        Window window = alertDialog.getWindow();
        SysUtil.setFuLLScreen(window);

        window.setContentView(R.layout.hl_sdk_login_toast);
        window.setWindowAnimations(R.style.hl_anim_view);
        window.setGravity(Gravity.TOP);

        window.findViewById(R.id.id_login_toast).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the SDK is not logged in, or the login type matches neither constant,
                    // the tap only closes the banner.
                    if (HLAccountSDK.instance.isLogined) {
                        if (loginType == LoginTypeConstants.belrevex) {
                            BaseContentActivity.start(activity, BaseContentActivity.Type_RealNameAuth);
                        } else if (loginType == LoginTypeConstants.tryLogin) {
                            needSecondAlertTab = true;
                            BaseContentActivity.start(activity, BaseContentActivity.Type_Bind);
                        }
                    }

                    alertDialog.cancel();
                }
            });

        // A new Timer is created for each alert, and its task cancels that timer so the timer
        // thread ends after one run. The task still runs if the user already tapped, cancelling
        // the dialog a second time.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                alertDialog.cancel();
            }
        }, 3500);

    }

    /**
     * Acts only when the last banner tap went to the bind screen. Otherwise the call does nothing.
     */
    public static void tryAlertRealName(Activity activity) {

        if (needSecondAlertTab) {
            needSecondAlertTab = false;
            BaseContentActivity.start(activity, BaseContentActivity.Type_RealNameAuth);
        }
    }
}
