package com.belrevex.sdk.activity;

/** The community pages; same contract as WebViewActivity. */
public class CommunityWebViewActivity extends WebViewActivity {
}
