/*
 * Asks the charge server for order data with a GET built from the pending purchase on
 * HLPaySDK.instance, then hands the server's reply to PayWebViewActivity as the page to load.
 * HttpTask sends the request, and the AsyncHttpResponse callback either shows an error toast or
 * opens the web view. The calling activity is finished only when the web view opens.
 */
package com.belrevex.sdk.pay.channel.mo9;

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
 * mo9支付
 *
 */
public class Mo9Pay extends AbstractChannelPay {

	/**
	 * A fixed return address sent as return_url with every order request.
	 */
	public static final String cUrl = "http://mobiletest.mo9pay.com/demo/pay/callback";

	@Override
	public void process(Activity activity) {
		final String chargeOpenApiUrl = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
		final String nUrl = chargeOpenApiUrl + "/validate_mo9pay.hl";

		Log.d("fastaccess", "mo9支付");
		String url = null;
		try {
			String name = HLPaySDK.instance.itemName;
			int amount = HLPaySDK.instance.amount;
			String callbackInfo = HLPaySDK.instance.callBackInfo;
			// itemName and callbackInfo are encoded; on an encoding failure url stays null and the
			// request still runs.
			url = chargeOpenApiUrl + "/getMo9OrderInfo.hl?" + "callbackInfo=" + URLEncoder.encode(callbackInfo, "utf-8")
					+ "&amount=" + amount + "&notifyUrl=" + nUrl + "&return_url=" + cUrl + "&itemName="
					+ URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// On a failed status, or a body that fails Util.checkHttpResponse, the activity is left
		// open so the toast stays visible.
		new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				// Only status 1 goes on to check the body. Any other status ends in the failure
				// toast showing that value, for example "status=0".
				if (1 == status) {
					if (!Util.checkHttpResponse(msg)) {
						BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
					} else {
						Log.d("fastaccess", "请求结果：" + msg);
						// The whole response body goes to startPay unparsed as the page address.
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
