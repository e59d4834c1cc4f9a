/*
 * Builds an MD5 signature over an app key, a request path and sorted parameters. normalizeUrl
 * collapses repeated slashes and forms appKey + path + "?". buildSignedUrl then appends
 * URL-encoded key=value pairs in key order, URL-encodes the whole string again and returns its MD5
 * hex.
 */
package com.quaberia.ugpay.utils.signing;

import com.quaberia.ugpay.utils.DebugConfig;
import com.quaberia.ugpay.utils.DebugLog;
import com.quaberia.ugpay.utils.crypto.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class UrlSigner {
    private static final String className = UrlSigner.class.getName();
    private static boolean debug = DebugConfig.debug;

    public static String normalizeUrl(String logicUrl, String appKey) {
        // Each replaceAll halves every run of slashes, so recursion repeats until none remain:
        // "a////b" becomes "a//b", then "a/b".
        String url = logicUrl.replaceAll("//", "/");
        if (url.contains("//")) {
            return normalizeUrl(url, appKey);
        } else {
            // The key is prefixed with no separator; key "K" and path "/p" give "K/p?".
            return appKey + url + "?";
        }
    }

    /**
     * Returns null for null params. For example, params {b=2, a=1}, path "/p" and key "K" hash the
     * encoding of "K/p?a=1&b=2".
     */
    public static String buildSignedUrl(String logicUrl, TreeMap<String, Object> params, String appKey) {
        if (params == null) {
            return null;
        }
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting by natural String order fixes the pair order whatever comparator the TreeMap
        // uses.
        Collections.sort(keys);

        String prestr = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(normalizeUrl(logicUrl, appKey));

            int size = keys.size();
            for (int i = 0; i < size; i++) {
                String key = keys.get(i);
                // Concatenation turns a null value into "null", which the check skips along with
                // empty strings, so such keys are left out of the signed text.
                String value = "" + params.get(key);
                if (value == null || value.length() <= 0 || "null".equals(value)) {
                    continue;
                } else {
                    sb.append(key).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
                }
            }
            // Drops the last pair's trailing '&'; with no pairs, the string ends in '?' and keeps
            // it.
            if (sb.charAt(sb.length() - 1) == '&') {
                sb.deleteCharAt(sb.length() - 1);
            }
            prestr = sb.toString();
        } catch (Exception e) {
            DebugLog.logError(className,e.getMessage(), debug);
        }
        try {
            // This second encoding turns '/', '?', '=' and '&' into percent escapes, so the digest
            // covers that escaped form.
            prestr = URLEncoder.encode(prestr, "UTF-8");
            prestr = Md5Util.md5(prestr);
        } catch (UnsupportedEncodingException e) {
            DebugLog.logError(className,e.getMessage(), debug);
        }
        return prestr;
    }
}
