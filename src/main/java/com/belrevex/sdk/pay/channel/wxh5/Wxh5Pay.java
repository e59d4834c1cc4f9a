/*
 * Builds a payment-page URL on the charge API and opens it in PayWebViewActivity, then finishes
 * the calling activity. The URL carries the URL-encoded callback info as attach, the amount, and
 * an item name made from the app label plus a fixed suffix. The static isServerCallback flag is
 * cleared at the start of each process call. processServerCallback sets it and reports success
 * through the SDK callback with an empty string.
 */
package com.belrevex.sdk.pay.channel.wxh5;

import android.app.Activity;
import android.util.Log;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Wxh5Pay extends AbstractChannelPay {
	public static boolean isServerCallback = false;

	/**
	 * Sets the flag before calling onSuccess, so code run from the callback already sees it as
	 * true.
	 */
	public static void processServerCallback() {
		Wxh5Pay.isServerCallback = true;
		HLPaySDK.instance.payCallback.onSuccess("");
	}

	@Override
	public void process(Activity activity) {
		isServerCallback = false;
		String chargeOpenApiUrl = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
		Log.d("fastaccess", "Wxh5Pay");
		
		// 获取应用程序名
		String appName = getApplicationName(activity); 
		String itemName = appName + "-游戏充值";
		
		// Stays null if encoding throws, and startPay then receives null.
		String url = null;
		try {
			int amount = HLPaySDK.instance.amount;
			String callBackInfo = HLPaySDK.instance.callBackInfo;
			url = chargeOpenApiUrl + "/get_mweb_url.hl?attach=" + URLEncoder.encode(callBackInfo, "utf-8") + "&amount=" + amount + "&itemName=" + URLEncoder.encode(itemName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PayWebViewActivity.startPay(activity, url);
		activity.finish();
	}
	
	// 获取应用程序名
	private static String getApplicationName(Activity activity) {
		return activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString();
	}
}
