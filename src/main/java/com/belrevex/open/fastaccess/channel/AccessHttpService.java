/*
 * Holds process-wide static network settings. init stores the timeouts and retry count, loads or
 * creates the persisted device id, and fills the common header map. getHeaders hands that map to
 * HttpTask, and doGet merges it into each request. init must run first; before it the headers are
 * empty, the id is null and the default timeouts apply.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.os.Build;

import com.belrevex.open.fastaccess.channel.util.HttpUtil;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.PreferencesUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Common request headers, the device id, and a plain synchronous GET. */
public class AccessHttpService {

    private static final Map<String, String> headers = new HashMap<String, String>();
    /**
     * Kept in preferences under "udid", so it survives restarts; a new one is 32 hex characters, a
     * random UUID without its four dashes.
     */
    private static String udid;
    private static int readTimeout = 10 * 1000;
    private static int connectTimeout = 15 * 1000;
    /**
     * Extra attempts after the first; 0 means a single try.
     */
    private static int retryTimes = 0;

    public static void init(Context context, BuildPackageInfo buildPackageInfo, int readTimeout, int connectTimeout, int retryTimes) {
        AccessHttpService.readTimeout = readTimeout;
        AccessHttpService.connectTimeout = connectTimeout;
        AccessHttpService.retryTimes = retryTimes;

        udid = PreferencesUtils.getString(context, "udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtils.putString(context, "udid", udid);
        }
        // Lower-case names: HttpTask signs them sorted, as sent.
        headers.put("productid", buildPackageInfo.getProductId() + "");
        // A null id becomes the text "null" through the + "" concatenation, here and for productid
        // above.
        headers.put("channelid", buildPackageInfo.getChannelInfo().getId() + "");
        headers.put("udid", udid);
        headers.put("os", "android");
        headers.put("osversion", Build.VERSION.RELEASE + "");
        headers.put("model", Build.MODEL + "");
        headers.put("packagename", context.getPackageName());
    }

    /** Headers sent with every HttpTask; empty before init, never null. */
    public static Map<String, String> getHeaders() {
        return headers;
    }

    public static String getUDID() {
        return udid;
    }

    /** Adds the request-time header of login, register and password requests. */
    public static Map<String, String> setSignInfo(Context context, Map<String, String> map) {
        // Changes and returns the given map; the value is epoch milliseconds as text.
        map.put("timestamp", System.currentTimeMillis() + "");
        return map;
    }

    /** Synchronous GET with URL-encoded query parameters; returns the body, or null on failure. */
    public static String doGet(String url, Map<String, String> params, Map<String, String> extraHeaders) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // Starts the query with '?', or with '&' when the URL already has a '?'. Example: url
            // "base/p" with params {a: "x y"} gives "base/p?a=x+y".
            sb.append(url.indexOf('?') == -1 ? '?' : '&');
            boolean first = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                try {
                    // A null value becomes "null" before encoding; on an encoding error the raw
                    // value is appended instead.
                    sb.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                } catch (Exception e) {
                    sb.append(param.getKey()).append('=').append(param.getValue());
                }
            }
        }
        // Per-call headers override common ones of the same name; the shared map itself is left
        // unchanged.
        Map<String, String> allHeaders = new HashMap<String, String>(headers);
        if (extraHeaders != null) {
            allHeaders.putAll(extraHeaders);
        }
        // Runs retryTimes + 1 attempts, so with FastSdk's 3 that is up to 4. Any exception,
        // including the one getInputStream throws for an HTTP error status, is logged and the next
        // attempt starts; null comes back only when every attempt fails.
        for (int i = 0; i <= retryTimes; i++) {
            HttpURLConnection conn = null;
            try {
                conn = HttpUtil.createHttpConn(sb.toString(), "GET", readTimeout, connectTimeout, false, allHeaders);
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body comes back joined into one
                    // line.
                    body.append(line);
                }
                reader.close();
                return body.toString();
            } catch (Exception e) {
                LogUtil.e("doGet failed:" + sb, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }
}
