package com.belrevex.open.fastaccess.channel.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {

    /** Opens the connection; with a body it is sent as a form (a GET with a body goes out as POST). */
    public static HttpURLConnection createHttpConn(String url, String method, int readTimeout, int connectTimeout,
            boolean hasBody, Map<String, String> headers) throws Exception {
        // Only http and https URLs give an HttpURLConnection; other schemes make this cast throw.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setReadTimeout(readTimeout);
        conn.setConnectTimeout(connectTimeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        if (hasBody) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        }
        // Applied after Content-Type, so a caller header of the same name replaces it.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Nothing is connected yet; the caller writes any body and reads the answer.
        return conn;
    }
}
