package com.belrevex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public final class Util {

    private Util() {
    }

    /** Resource id by name in the app's package; 0 when absent. */
    public static int getResID(Activity activity, String name, String defType) {
        return activity.getResources().getIdentifier(name, defType, activity.getPackageName());
    }

    /**
     * True for a usable body: not blank and not one of HttpTask's error texts
     * ("read timeout,url:...", "connect timeot,url:...", "host illegal,url:...",
     * "other errors,url:..."). Plain-text bodies (order strings, page URLs) pass.
     */
    public static boolean checkHttpResponse(String body) {
        if (body == null || body.trim().length() == 0) {
            return false;
        }
        // With ^, find() matches only at the start, so a body that merely contains these words
        // later still passes.
        return !Pattern.compile("^(read timeout|connect timeot|host illegal|other errors),url:").matcher(body).find();
    }

    /** True when the body is a JSON object whose code is "SUCCESS". */
    public static boolean isSuccess(String body) {
        try {
            // A JSON array or malformed text throws and is caught as failure.
            JSONObject json = JSON.parseObject(body);
            // The comparison is case-sensitive: a code of "success" fails.
            return json != null && "SUCCESS".equals(json.getString("code"));
        } catch (Exception e) {
            return false;
        }
    }

    /** User-facing failure text: the server's desc, else the code. */
    public static String createFailInfo(JSONObject resp) {
        String desc = resp.getString("desc");
        // An empty desc falls through; a missing code yields "code=null".
        if (desc != null && desc.length() > 0) {
            return desc;
        }
        return "请求失败，code=" + resp.getString("code");
    }

    /** The IME "Done" action on field clicks target. */
    public static void processKeyDone(TextView field, final Button target) {
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    target.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /** 11-digit mainland mobile number. */
    public static boolean checkPhone(String s) {
        // The second digit must be 3-9: 13800138000 passes; 12800138000 and ten-digit numbers
        // fail.
        return s != null && s.matches("^1[3-9]\\d{9}$");
    }

    /** Letters, digits and '_', not starting or ending with '_' (length is checked by the caller). */
    public static boolean checkAccount(String s) {
        // "a_b" passes; "_ab", "ab_" and a lone "_" fail.
        return s != null && s.matches("^(?!_)(?!.*?_$)[a-zA-Z0-9_]+$");
    }

    /** 6-20 letters or digits. */
    public static boolean checkPassword(String s) {
        // No symbols allowed: "abc123" passes; "abc12" (5 characters) and "abc-123" fail.
        return s != null && s.matches("^[a-zA-Z0-9]{6,20}$");
    }

    /** The SIM line number, or null when unknown or not permitted. */
    public static String readPhoneNumber(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Often null or empty even on a phone; a SecurityException without the permission is
            // caught.
            return tm == null ? null : tm.getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    /** Formats a time in milliseconds (given as text) with the pattern. */
    public static String dateFormat(String millis, String pattern) {
        // Non-numeric text throws NumberFormatException to the caller; the default locale and time
        // zone apply.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    public static void setRequestedOrientation(Activity activity, boolean landscape) {
        // SENSOR_LANDSCAPE allows both landscape directions; portrait is fixed upright.
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
