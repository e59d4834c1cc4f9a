/*
 * Hosts a web checkout page in the WebView inherited from WebViewActivity. startPay opens it with
 * a url and the request headers from AccessHttpService. MyWebViewClient watches each navigation:
 * known result URLs end the flow with a payCallback outcome, and scheme:/weixin: links are handed
 * to an external app. When that app returns, onActivityResult reports failure unless
 * Wxh5Pay.isServerCallback is set.
 */
package com.belrevex.sdk.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.SerializableMap;
import com.belrevex.sdk.activity.WebViewActivity;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.channel.wxh5.Wxh5Pay;

@SuppressLint("SetJavaScriptEnabled")
public class PayWebViewActivity extends WebViewActivity {

    public static void startPay(Activity activity, String url) {
        // Headers are wrapped in a SerializableMap and passed with the url to the base class's
        // startActivity helper.
        startActivity(activity, PayWebViewActivity.class, url, new SerializableMap(AccessHttpService.getHeaders()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so it replaces the client on the mWebView the base class
        // prepared.
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Only the external-app launch made by MyWebViewClient is handled. Failure is reported
        // with an empty message unless the flag is set, and the screen closes either way.
        if (requestCode == WeixinPayStartActivityCode) {
            if (!Wxh5Pay.isServerCallback) {
                HLPaySDK.instance.payCallback.onFail("");
            }
            finish();
        }
    }

    private static final int WeixinPayStartActivityCode = 123;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back first steps through the page history. A repeated (held) back event skips the
            // history and ends the flow with a failure.
            if (mWebView.canGoBack() && event.getRepeatCount() == 0) {
                mWebView.goBack();
            } else {
                HLPaySDK.instance.payCallback.onFail("onKeyDown KEYCODE_BACK");
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled on any certificate error, so such a page never shows.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to load the URL itself. Only the final branch
            // lets the default decide.
            boolean result = true;
            Log.d("fastaccess", "onPageStarted: url=" + url);
            // 检测支付结果回调地址
            if (url.startsWith("http://tenpay.payback.example")) {
                // Under the tenpay prefix only the /success path counts as success, and every
                // other path fails. Both end the screen.
                if (url.startsWith("http://tenpay.payback.example/success")) {
                    HLPaySDK.instance.payCallback.onSuccess(url);
                } else {
                    HLPaySDK.instance.payCallback.onFail(url);
                }
                finish();
            } else if (url.startsWith("http://jdh5pay.payback.example/success")) {
                HLPaySDK.instance.payCallback.onSuccess(url);
                finish();
            } else if (url.startsWith("http://mobiletest.yeepay.com/demo/pay/callback")) {
                HLPaySDK.instance.payCallback.onSuccess(url);
                finish();
            } else if (url.startsWith("http://mobiletest.mo9pay.com/demo/pay/callback")) {
                HLPaySDK.instance.payCallback.onSuccess(url);
                finish();
            } else if (url.equals("objc://open.select.photo")) {
                // intercepted without further action
            } else if (url.equals("objc://close.objc.view")) {
                // Closes without calling payCallback.
                finish();
            } else if (url.startsWith("scheme:") || url.startsWith("weixin:")) {
                try {
                    // 处理调wx客户端的请求
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    PayWebViewActivity.this.startActivityForResult(intent, WeixinPayStartActivityCode);
                } catch (ActivityNotFoundException e) {
                    HLPaySDK.instance.payCallback.onFail(url);
                    Toast.makeText(PayWebViewActivity.this, "请确保已经安装微信客户端", Toast.LENGTH_LONG).show();
                    PayWebViewActivity.this.finish();
                } catch (Exception e) {
                    HLPaySDK.instance.payCallback.onFail(url);
                    LogUtil.e(e.getMessage(), e);
                    PayWebViewActivity.this.finish();
                }
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }

}
