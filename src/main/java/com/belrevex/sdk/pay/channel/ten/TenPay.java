/*
 * Requests a payment page address from the charge server with a GET that carries callback info,
 * amount, notify and callback addresses and the item name, then opens the returned body in
 * PayWebViewActivity. HttpTask performs the call. The AsyncHttpResponse callback either shows a
 * toast or starts the web view and finishes the activity.
 */
package com.belrevex.sdk.pay.channel.ten;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 财付通支付
 *
 */
public class TenPay extends AbstractChannelPay {

	@Override
	public void process(Activity activity) {
		final String chargeOpenApiUrl = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
		// The notify address comes from the inherited getNotifyUrl with the "tenpay" key, while
		// the callback address is built here from the charge server base.
		final String nUrl = getNotifyUrl("tenpay");
		final String cUrl = chargeOpenApiUrl + "/callback_url.hl";

		Log.d("fastaccess", "财付通");
		String url = null;
		try {
			String itemName = HLPaySDK.instance.itemName;
			int amount = HLPaySDK.instance.amount;
			String callbackInfo = HLPaySDK.instance.callBackInfo;
			// The parameter names here are callBackInfo and callback_url. Renaming them changes
			// the request the server receives.
			url = chargeOpenApiUrl + "/getPayUrl.hl?" + "&callBackInfo=" + URLEncoder.encode(callbackInfo, "utf-8")
					+ "&amount=" + amount + "&notifyUrl=" + nUrl + "&callback_url=" + cUrl
					+ "&itemName=" + URLEncoder.encode(itemName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				// Only status 1 leads to the body check. Any other status ends in a toast that
				// shows it.
				if (1 == status) {
					if (!Util.checkHttpResponse(msg)) {
						BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
					} else {
						Log.d("fastaccess", "请求结果：" + msg);
						PayWebViewActivity.startPay(activity, msg);
						activity.finish();
					}
				} else {
					BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
				}
			}
		}).setUrl(url).executeOnHttpTaskExecutor();
	}
}
