/*
 * Shows a full-screen dialog telling a guest user about their recovery credentials. In the same
 * call it renders a separate recovery-code layout off screen into a PNG under the app's external
 * pictures folder. alertRecoveryCode builds the dialog, wires its confirm button to cancel it and
 * styles that button for the current channel. It then passes the same login response to saveImage.
 * The dialog is held in a static field so that tryCancelDialog can later close the one shown last.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;

import java.io.File;
import java.io.FileOutputStream;

public class SaveRecoveryCodeUtil {

    /**
     * Holds only the most recently shown dialog. Each alertRecoveryCode call overwrites it, so
     * tryCancelDialog cannot reach earlier ones.
     */
    private static AlertDialog alertDialog;
    /**
     * 显示恢复码
     */
    public static void alertRecoveryCode(Activity activity, UserLoginResponse userLoginResponse) {
        try {
            // Any exception from here through saveImage is caught and logged. The caller gets no
            // error signal, and a dialog already shown stays up.
            alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);

            Window window = alertDialog.getWindow();
            SysUtil.setFuLLScreen(window);

            // Replaces the dialog's default content with the SDK layout. The commit button is
            // looked up in this layout, so the layout must contain hl_commit.
            window.setContentView(R.layout.hl_sdk_alert_guest);

            Button button = (Button) window.findViewById(R.id.hl_commit);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            UISwitchUtil.switchBtn(button);

            saveImage(activity, userLoginResponse);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static void tryCancelDialog() {
        // Does nothing when no dialog has been created yet or when the last one is already closed.
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
    }

    private static void saveImage(Activity activity, UserLoginResponse userLoginResponse) {

        // Both values come from the login response's extend-info map and are cast to String. They
        // are displayed as they are, and recoveryId also becomes part of the file name.
        String recoveryId = (String) userLoginResponse.getExtendInfo().get("codeId");
        String code = (String) userLoginResponse.getExtendInfo().get("codeValue");

        String appName = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString();

        String noteDescStart = "以上信息为您在" + UISwitchUtil.getCompanyName() + "游戏中游客帐号的恢复ID和恢复码用于恢复您在";
        String noteDescEnd = "中的游客帐号";
        SpannableStringBuilder noteDescSp = new SpannableStringBuilder(noteDescStart + appName + noteDescEnd);
        // The red span covers exactly the app name. If noteDescStart has N characters and the
        // label has 4, characters N to N+3 are coloured and the trailing text keeps the default
        // colour.
        noteDescSp.setSpan(new ForegroundColorSpan(Color.RED), noteDescStart.length(), noteDescStart.length() + appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        View rootView = LayoutInflater.from(activity).inflate(R.layout.hl_sdk_recovery_code, null);

        UISwitchUtil.switchLogo((ImageView) rootView.findViewById(R.id.id_logo));
        ((TextView) rootView.findViewById(R.id.id_recovery_id)).setText(recoveryId);
        ((TextView) rootView.findViewById(R.id.id_recovery_code)).setText(code);
        ((TextView) rootView.findViewById(R.id.id_note_desc)).setText(noteDescSp);

        // The view is never attached to a window. It is therefore measured with UNSPECIFIED specs,
        // which give its natural size, and laid out by hand before getDrawingCache can produce a
        // bitmap of that size.
        rootView.setDrawingCacheEnabled(true);
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rootView.layout(0, 0, rootView.getMeasuredWidth(),
                rootView.getMeasuredHeight());

        Bitmap bmp = rootView.getDrawingCache();

        // Kept in the app's own folder, one file per recovery ID.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "belrevex_account_recovery_"
                + Util.dateFormat(System.currentTimeMillis() + "", "yyyy_MM_dd") + "_" + recoveryId + ".png");
        // The file name adds today's date as yyyy_MM_dd plus the recovery ID, so saving the same
        // ID twice on one day overwrites the earlier file. try-with-resources closes the stream
        // even when compress fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The toast with the folder path appears only when compress reports success. The
            // quality value 100 has no effect on lossless PNG.
            if (bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                Toast.makeText(activity, "截屏文件已保存至" + file.getParent(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the ratio of the long side to the short side regardless of orientation, e.g.
     * 1920x1080 gives 1920/1080 ≈ 1.78. It falls back to 1 if reading the metrics throws.
     */
    private static float getRate(Activity activity) {

        float rate = 1;
        try {
            int w = getDisplayMetrics(activity).widthPixels;
            int h = getDisplayMetrics(activity).heightPixels;
            rate = w > h ? 1f * w / h : 1f * h / w;
        } catch (Exception e) {

        }

        return rate;
    }

    /**
     * Fills a fresh DisplayMetrics from the activity's default display, so the sizes follow the
     * current orientation.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
