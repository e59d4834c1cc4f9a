/*
 * Builds a GET address for the charge server's auto-submit page from the pending purchase on
 * HLPaySDK.instance, opens it in PayWebViewActivity and then finishes the calling activity. No
 * request is sent from here: the web view loads the address itself.
 */
package com.belrevex.sdk.pay.channel.jd;

import android.app.Activity;
import android.util.Log;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 京东支付
 *
 */
public class JdPay extends AbstractChannelPay {

	@Override
	public void process(Activity activity) {

		String chargeOpenApiUrl = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
		// The notify address carries the channel id from the build package info, so a channel id
		// of 7 gives ".../validate_jdh5pay/7.hl".
		String nUrl = chargeOpenApiUrl + "/validate_jdh5pay/"
				+ HLPaySDK.instance.buildPackageInfo.getChannelInfo().getId() + ".hl";
		String cUrl = chargeOpenApiUrl + "/jd_pay_result_success.hl";

		Log.d("fastaccess", "京东支付V2.0");
		String url = null;
		try {
			String name = HLPaySDK.instance.itemName;
			int amount = HLPaySDK.instance.amount;
			String callbackInfo = HLPaySDK.instance.callBackInfo;

			// name and callbackInfo are URL-encoded; nUrl and cUrl are appended raw. If encoding
			// fails, url stays null and is still passed on.
			url = chargeOpenApiUrl + "/jdAutoSubmit.hl?" + "callbackInfo=" + URLEncoder.encode(callbackInfo, "utf-8")
					+ "&amount=" + amount + "&notifyUrl=" + nUrl + "&callbackUrl=" + cUrl + "&name="
					+ URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// finish() runs straight after the web view is started, which takes the calling activity
		// off the back stack whether or not the URL was built.
		PayWebViewActivity.startPay(activity, url);
		activity.finish();
	}
}
