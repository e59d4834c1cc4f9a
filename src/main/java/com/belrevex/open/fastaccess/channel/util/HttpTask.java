/*
 * Runs one HTTP request or file download off the main thread and reports the outcome to a callback
 * on the main thread. Callers chain setters to fill in the URL, method, params, headers, timeouts
 * and retries, then call execute, which queues the task on a shared five-thread pool. onPreExecute
 * may show a progress dialog. doInBackground checks the URL, adds a sign header, performs the
 * request and retries on failure. onPostExecute closes the dialog and passes a status code and
 * message to the wrapped response: 1 success, 2 connect failure, 3 read timeout, 4 other error, 5
 * host rejected.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.MyProgressDialog;
import com.belrevex.open.fastaccess.channel.callback.DefaultHttpResponse;
import com.belrevex.sdk.common.RStrings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpTask extends AsyncTask<Void, Void, HttpTaskResult> {

    /**
     * Used only to give each pool thread a distinct name; it counts threads, not tasks.
     */
    private static AtomicInteger taskIdGenerator = new AtomicInteger(1);
    /**
     * Shared by all tasks, so at most five requests run at once and the rest wait in the pool's
     * queue.
     */
    private static final Executor executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("belrevex_http_task_" + taskIdGenerator.getAndIncrement());
            return t;
        }
    });

    private String url;

    private int readTimeout = 10 * 1000;
    private int connectTimeout = 15 * 1000;
    /**
     * Extra attempts allowed after the first failure. doInBackground decrements it, so 2 means up
     * to three tries.
     */
    private int retiesTimes = 0;

    private String params;
    /**
     * Starts as a copy of the shared default headers, so setHeaders and sign change only this
     * task's map.
     */
    private Map<String, String> headers = new HashMap<String, String>(AccessHttpService.getHeaders());

    private String methed = "GET";
    private AsyncHttpResponse iResponse;
    private boolean isShowProgressDialog = true;

    private MyProgressDialog dialog;

    private Activity activity;
    private String filePath;

    public HttpTask(Activity activity, AsyncHttpResponse iResponse) {
        this.activity = activity;
        // onPostExecute reports through this wrapper, never directly to the caller's response.
        this.iResponse = new DefaultHttpResponse(activity, iResponse);
    }

    public HttpTask setTimeout(int readTimeout, int connectTimeout) {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpTask setParams(String params) {
        this.params = params;
        return this;
    }

    public HttpTask setParams(Map<String, String> params) {
        // Map params become an unencoded string such as a=1&b=2, in the map's iteration order.
        setParams(mapToString(params));
        return this;
    }

    public HttpTask setPost(boolean isPost) {
        // Passing false leaves the current method unchanged rather than resetting it to GET.
        if (isPost) {
            this.methed = "POST";
        }
        return this;
    }

    public HttpTask setPut() {
        this.methed = "PUT";
        return this;
    }

    public HttpTask setDELETE() {
        this.methed = "DELETE";
        return this;
    }

    @Deprecated
    public HttpTask setHttps(boolean isHttps) {
        return this;
    }

    @Deprecated
    public HttpTask setDomain(String domain) {
        return this;
    }

    public HttpTask setShowProgressDialog(boolean isShowProgressDialog) {
        this.isShowProgressDialog = isShowProgressDialog;
        return this;
    }

    /**
     * 添加http头
     */
    public HttpTask setHeaders(Map<String, String> headers) {
        // The field starts non-null, so the given headers are merged in and replace defaults that
        // have the same key.
        if (this.headers == null) {
            this.headers = headers;
        } else {
            this.headers.putAll(headers);
        }
        return this;
    }

    public HttpTask setRetiesTimes(int retiesTimes) {
        this.retiesTimes = retiesTimes;
        return this;
    }

    public HttpTask setDownlodFile(String filePath) {
        // A non-empty path makes doInBackground save the response body to this file and return the
        // path instead of the body.
        this.filePath = filePath;
        return this;
    }

    protected void onPreExecute() {
        if (isShowProgressDialog == true) {
            // If the dialog cannot be shown, the error is logged and the request still runs.
            try {
                dialog = new MyProgressDialog(activity, RStrings.get("Key_Request_Network"));
                dialog.show();
                return;
            } catch (Exception e) {
                Log.e("fastaccess", "onPreExecute", e);
            }
        }

    }

    @Override
    protected HttpTaskResult doInBackground(Void... params) {
        HttpTaskResult result = new HttpTaskResult();

        // Caps attempts at nine. A retry count above eight therefore ends the loop after the ninth
        // failure without setting a status or message here.
        for (int i = 1; i < 10; i++) {
            try {
                UrlUtil.checkUrl(url);
                // Signing runs again on each attempt. It removes the old sign header first, so the
                // value never signs itself.
                sign();

                if (TextUtils.isEmpty(filePath)) {
                    result.setMsg(doHttp(url));
                } else {
                    result.setMsg(doDownload(url));
                }

                result.setStatus(1);
                return result;
            } catch (SocketTimeoutException e) {
                // Every caught failure except a host error uses up one retry. With retries left
                // the loop tries again; otherwise it records the matching status.
                if (--retiesTimes >= 0) {
                    continue;
                }
                result.setMsg("read timeout,url:" + url + ",msg:" + e.getMessage());
                result.setStatus(3);
                break;
            } catch (BelrevexException e) {
                // Host errors stop at once with status 5 and use no retry.
                result.setMsg("host illegal,url:" + url + ",msg:" + e.getMessage());
                result.setStatus(5);
                break;
            } catch (ConnectException e) {
                if (--retiesTimes >= 0) {
                    continue;
                }
                result.setMsg("connect timeot,url:" + url + ",msg:" + e.getMessage());
                result.setStatus(2);
                break;
            } catch (Exception e) {
                if (--retiesTimes >= 0) {
                    continue;
                }
                result.setMsg("other errors,url:" + url + ",msg:" + e.getMessage());
                result.setStatus(4);
                break;
            }
        }

        return result;
    }

    private String doDownload(String url) throws Exception {

        HttpURLConnection conn = HttpUtil.createHttpConn(url, methed, readTimeout, connectTimeout, isNotEmpty(params), headers);
        writeMsg(conn, params);
        return downloadFile(conn);
    }

    private String downloadFile(HttpURLConnection conn) throws Exception {
        BufferedInputStream input = null;
        FileOutputStream output = null;
        try {
            // Any status other than 200 becomes a RuntimeException, which doInBackground treats as
            // an other error (status 4, retried if retries remain).
            if (conn.getResponseCode() != conn.HTTP_OK) {
                throw new RuntimeException("responseCode not 200");
            }
            input = new BufferedInputStream(conn.getInputStream());

            // Creates missing parent folders before the file is opened; FileOutputStream replaces
            // any existing file at that path.
            new File(filePath).getParentFile().mkdirs();
            output = new FileOutputStream(filePath);

            byte[] buffer = new byte[2048];
            int length;
            while (true) {
                length = input.read(buffer);
                if (length == -1) {
                    break;
                }
                output.write(buffer, 0, length);
                output.flush();
            }

            return filePath;

        } finally {
            // Both streams are closed even when reading fails, and a partly written file is left
            // on disk.
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    private void sign() {

        headers.remove("sign");
        // The TreeMap sorts keys, so the signed string does not depend on header or param order.
        Map<String, String> signMap = new TreeMap<String, String>(headers);

        int index = url.indexOf("?");
        // Query params in the URL take precedence. Body params are signed only when the URL has no
        // query or ends with a bare '?'. If both exist, the body is left out of the signature and
        // a warning is logged.
        if (index == -1 || index == url.length() - 1) {
            signMap.putAll(stringToMap(params));
        } else {
            String pStr = url.substring(index + 1);
            signMap.putAll(stringToMap(pStr));
            if (!TextUtils.isEmpty(params)) {
                LogUtil.w("URL和Map都带参数了");
            }
        }

        String signStr = mapToString(signMap);
        String key = "12345";
        // For example, headers {b=2} and URL ?a=1 give the MD5 of "a=1&b=2|" followed by the fixed
        // key, and that digest is sent as the sign header.
        String sign = MD5Util.toMD5(signStr + "|" + key);
        headers.put("sign", sign);
    }

    @Override
    protected void onPostExecute(HttpTaskResult result) {
        super.onPostExecute(result);

        if (isShowProgressDialog == true && dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("fastaccess", "onPostExecute", e);
            }

        }
        // Called on every completed run, success or failure, with the status set in
        // doInBackground.
        iResponse.getMsg(result.getStatus(), result.getMsg());
    }

    private String doHttp(String url) throws Exception {

        HttpURLConnection conn = HttpUtil.createHttpConn(url, methed, readTimeout, connectTimeout, isNotEmpty(params), headers);
        writeMsg(conn, params);
        return readMsg(conn);
    }

    private String readMsg(HttpURLConnection conn) throws Exception {

        BufferedReader reader = null;
        try {
            int responseCode = conn.getResponseCode();
            // Codes outside 200 to 399 read the error stream, so the server's error body reaches
            // the callback as the message. Lines are joined with no separator.
            if (responseCode < 200 || responseCode >= 400) {
                reader = new BufferedReader(new InputStreamReader((conn.getErrorStream()), "UTF-8"));
            } else {
                reader = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"));
            }

            StringBuilder sb = new StringBuilder();
            String s;
            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }
            return sb.toString();

        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    private void writeMsg(HttpURLConnection conn, String postData) throws IOException {

        // Blank data writes nothing, and the bytes use the platform default charset.
        if (isNotEmpty(postData)) {
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(postData.getBytes());
            dos.flush();
            dos.close();
        }
    }

    private String mapToString(Map<String, String> params) {

        StringBuilder postData = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (postData.length() != 0) {
                postData.append('&');
            }
            postData.append(param.getKey()).append('=').append(param.getValue());
        }
        return postData.toString();
    }

    /**
     * 有时 value 为 base64 字符串,在末尾带多个等号
     * 例如: a=b=c=
     */
    private Map<String, String> stringToMap(String source) {

        // Trailing '=' signs are stripped and then re-appended so that base64 padding survives:
        // "k=YWI=" maps k to "YWI=". A pair with no value, such as "a" or "a=", maps to an empty
        // string, and keys and values are trimmed.
        Map<String, String> paramMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(source)) {
            String[] split = source.split("&");
            for (String params : split) {
                String[] keyAndValue = params.split("=");
                if (keyAndValue.length == 1) {
                    paramMap.put(keyAndValue[0].trim(), "");
                } else {
                    StringBuilder equalSign = new StringBuilder("");
                    String temp = params;
                    while (temp.endsWith("=")) {
                        temp = temp.substring(0, temp.length() - 1);
                        equalSign.append("=");
                    }
                    keyAndValue = temp.split("=", 2);
                    paramMap.put(keyAndValue[0].trim(), keyAndValue[1].trim() + equalSign.toString());
                }
            }
        }

        return paramMap;
    }

    private boolean isNotEmpty(String str) {

        // Whitespace-only strings count as empty, so they are neither written as a body nor passed
        // to createHttpConn as having params.
        return str != null && str.trim().length() > 0;
    }

    /**
     * 在{@link HttpTask#executor HttpTask#executor} 上执行
     */
    public void executeOnHttpTaskExecutor() {
        this.executeOnExecutor(executor);
    }

    /**
     * 在{@link HttpTask#executor HttpTask#executor} 上执行
     */
    public void execute() {
        // The no-argument overload also uses the shared pool instead of the default AsyncTask
        // executor.
        this.executeOnExecutor(executor);
    }

}
