/*
 * Static helpers for the sdk package: detecting a debuggable build, showing or logging messages,
 * and packing sdk.tuple values into a JSON call message. They also hash strings to MD5 hex and
 * build URL query strings. idolLog relies on isApkInDebug to choose between a toast and logcat;
 * the other helpers stand alone.
 */
package com.norvavo.pix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONObject;

public class common {

    public static boolean isApkInDebug(Context context){
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // True when the app's flags mark it debuggable; any exception while reading them
            // counts as not debuggable.
            return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }catch (Exception e) {
            return false;
        }
    }

    public static void idolLog(final Activity context, final String message, final boolean isError) {
        final int duration = isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

        // Debuggable builds show a toast, long for errors and short otherwise. Other builds write
        // to logcat under PIX-ERROR or PIX. Both paths are posted to the UI thread, which Toast
        // requires.
        if(isApkInDebug(context)) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isError) {
                        Toast.makeText(context, message, duration).show();
                    } else {
                        Toast.makeText(context, message, duration).show();
                    }
                }
            });
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isError) {
                        Log.e("PIX-ERROR", message);
                    } else {
                        Log.d("PIX", message);
                    }
                }
            });
        }
    }

    public static String quickJson(String name, sdk.tuple... params) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);

            JSONObject paramsJson = new JSONObject();
            // _type picks the field: 0 int, 1 long, 2 double, 3 boolean, 4 object; any other value
            // is skipped. Example: name "login" with one tuple of _type 0, _k "code" and _intV 7
            // gives a JSON object with name "login" and param {"code":7}.
            for (sdk.tuple t : params) {
                if (t._type == 0) {
                    paramsJson.put(t._k, t._intV);
                } else if (t._type == 1) {
                    paramsJson.put(t._k, t._longV);
                } else if (t._type == 2) {
                    paramsJson.put(t._k, t._doubleV);
                } else if (t._type == 3) {
                    paramsJson.put(t._k, t._boolV);
                } else if (t._type == 4) {
                    paramsJson.put(t._k, t._objV);
                }
            }

            json.put("param", paramsJson);

            return json.toString();
        }catch(Exception e) {
            e.printStackTrace();
            // Returned in place of JSON when a put throws, for example on a NaN double or a null
            // key.
            return "error_json";
        }
    }

    public static String md5(String str) throws NoSuchAlgorithmException {

        // Uses the platform default charset, which is UTF-8 on Android.
        byte[] bytes = str.getBytes();
        MessageDigest md = MessageDigest.getInstance("MD5");

        md.update(bytes);

        byte[] hs = md.digest();

        StringBuilder sb = new StringBuilder();

        for(byte h : hs) {
            // Masking keeps each byte between 0 and 255, so it prints as exactly two lowercase hex
            // digits. The 16-byte digest becomes 32 characters.
            sb.append(String.format("%02x", h & 0xFF));
        }

        return sb.toString();
    }

    public static String http_build_query(Map<String, String> params) {
        String infos = "";
        try {
            // Each key and value is encoded on its own, so "=" and "&" inside them stay apart
            // from the separators.
            for (Map.Entry<String, String> param : params.entrySet()) {
                // URLEncoder turns spaces into "+". So {"a":"1 2","b":"x&y"} becomes
                // "a=1+2&b=x%26y" once the trailing "&" is cut below. Pair order follows the map's
                // iteration order.
                infos += URLEncoder.encode(param.getKey(), "utf-8") + "=" + URLEncoder.encode(param.getValue(), "utf-8") + "&";
            }
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Removes the last "&"; an empty map yields "". If encoding fails, the pairs built so far
        // are still returned.
        if (infos.length() > 0) {
            infos = infos.substring(0, infos.length() - 1);
        }
        return infos;
    }
}
