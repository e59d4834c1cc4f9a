/*
 * Fetches a transaction number for the pending purchase from the charge server and passes it to
 * UPPayAssistEx.startPay, which opens the payment plugin. HttpTask performs the GET, and the
 * AsyncHttpResponse callback parses the JSON reply with fastjson. A missing plugin and failed
 * requests surface as toasts, while parsing errors are only logged. The calling activity is not
 * finished here.
 */
package com.belrevex.sdk.pay.channel.union;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;

/**
 * 银联支付
 * 
 *
 */
public class UnionPay extends AbstractChannelPay {


	@Override
	public void process(Activity activity) {
		final int amount = HLPaySDK.instance.amount;
		final String callBackInfo = HLPaySDK.instance.callBackInfo;
		final String chargeOpenApiUrl = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
		// The notify address is fixed for this channel and carries no channel id.
		final String nUrl = chargeOpenApiUrl + "/validate_union.hl";
		
		// callBackInfo is URL-encoded; nUrl goes in as it is.
		String url = chargeOpenApiUrl + "/get_union_tn.hl?" + "callbackInfo=" + URLEncoder.encode(callBackInfo) + "&txnAmt=" + amount + "&notifyUrl="
				+ nUrl;

		new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				try {
					if (1 == status) {
						if (!Util.checkHttpResponse(msg)) {
							BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
						} else {
							Log.d("fastaccess", "请求结果：" + msg);
							JSONObject obj = JSONObject.parseObject(msg);
							int code = obj.getIntValue("code");
							// Success here is code 1. Any other code, including a missing code
							// that reads as 0, ends silently with no toast.
							if(code == 1){
								String serverMode = "00";
								// getString returns null when "tn" is absent, and that null is
								// passed to startPay unchanged.
								String tn = obj.getString("tn");
								
								// The two null arguments and serverMode "00" are passed as they
								// stand. Only a return value of -1 is acted on.
								int ret = UPPayAssistEx.startPay(activity, null, null, tn, serverMode);
								// -1: payment plugin not installed
								if (ret == -1) {
									String info = "手机终端尚未安装支付控件，需要先安装支付控件";
									LogUtil.e(info);
									BelrevexToast.makeText(activity, info, Toast.LENGTH_SHORT).show();
								}

							}
						}
					} else {
						BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Exceptions from parsing or from startPay are logged only, so the user gets
					// no message.
					LogUtil.e(e.getMessage(),e);
				}
			}
		}).setUrl(url).executeOnHttpTaskExecutor();
	}
}
