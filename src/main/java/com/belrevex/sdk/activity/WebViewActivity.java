/*
 * Hosts a single WebView that fills the activity and loads the address passed in the Intent, with
 * extra request headers if any were given. Back walks the page history before it leaves the
 * activity. JavaScript and DOM storage are on for the loaded pages.
 */
package com.belrevex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrevex.sdk.SerializableMap;

/**
 * Shows the page in extra "url", with the optional request headers in extra "headers"
 * (a SerializableMap).
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_HEADERS = "headers";

    protected WebView mWebView;

    /**
     * cls lets subclasses such as CommunityWebViewActivity reuse this launcher; with null headers
     * the page loads without extra headers.
     */
    public static void startActivity(Activity from, Class<?> cls, String url, SerializableMap headers) {
        Intent intent = new Intent(from, cls);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HEADERS, headers);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code, so no layout resource is needed.
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links stay in this view
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // Null when no headers extra was put; the cast relies on startActivity having stored a
        // SerializableMap.
        SerializableMap headers = (SerializableMap) getIntent().getSerializableExtra(EXTRA_HEADERS);
        // Without a URL the view stays blank.
        if (url == null) {
            return;
        }
        if (headers != null && headers.getMap() != null) {
            mWebView.loadUrl(url, headers.getMap());
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, Back returns to the previous page; on the first page it
        // falls through and the activity closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
