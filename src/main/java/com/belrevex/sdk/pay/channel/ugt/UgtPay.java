/*
 * Pays through an external wallet app. It asks the charge server for the order's business content,
 * wraps that content in an OrderInfo with the channel's app id and the callback info as memo, and
 * hands the OrderInfo to PayManage with UG_RequestCode. Before paying, checkInstall verifies that
 * the wallet package is present; if it is missing, a download dialog appears instead and no
 * payment starts.
 */
package com.belrevex.sdk.pay.channel.ugt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.quaberia.ugpay.PayManage;
import com.quaberia.ugpay.entity.OrderInfo;
import com.quaberia.ugpay.utils.app.AppUtils;

import java.net.URLEncoder;

public class UgtPay extends AbstractChannelPay {

	/**
	 * The request code passed to PayManage.pay with each order.
	 */
	public static final int UG_RequestCode = 10;

	@Override
	public void process(Activity activity) {
		LogUtil.d("start UgtPay");
		final int amount = HLPaySDK.instance.amount;
		final String callBackInfo = HLPaySDK.instance.callBackInfo;
		final String chargeOpenApiUrl = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
		// The notify key includes the channel id, so channel 7 gives getNotifyUrl("ugpay/7").
		final String nUrl = getNotifyUrl("ugpay/" + HLPaySDK.getChannelId());
		// The one-argument URLEncoder.encode uses the platform default charset, not a named one.
		final String itemName = URLEncoder.encode(HLPaySDK.instance.itemName);

		String url = chargeOpenApiUrl + "/getUgtOrderInfo.hl?" + "callbackInfo=" + URLEncoder.encode(callBackInfo) + "&txnAmt="
				+ amount + "&notifyUrl=" + nUrl + "&itemName=" + itemName;

		new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				// Any exception while parsing or paying, including malformed JSON, is caught and
				// only logged, so the user sees no message.
				try {
					if (1 == status) {
						if (!Util.checkHttpResponse(msg)) {
							BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
						} else {
							Log.d("fastaccess", "请求结果：" + msg);
							JSONObject obj = JSONObject.parseObject(msg);
							String bizContent = obj.getString("msg");
							// fastjson's getIntValue returns 0 when "code" is absent, so a reply
							// with no code is treated as success here.
							int code = obj.getIntValue("code");
							// A nonzero code shows the server's "msg" text as a short toast. With
							// code 0, that same field carries the business content for the order.
							if (code != 0) {
								Toast.makeText(activity, bizContent, Toast.LENGTH_SHORT).show();
							} else {
								OrderInfo orderInfo = new OrderInfo();
								orderInfo.setApp_id(HLPaySDK.instance.channelInfo.getUgt_appId());
								orderInfo.setBiz_content(bizContent);
								orderInfo.setCharset("utf-8");
								orderInfo.setMemo(callBackInfo);
								orderInfo.setService_type(0);
								// If the wallet is missing, the order is dropped. The dialog is
								// the only outcome and pay is never called.
								if (checkInstall(activity)) {
									PayManage payManage = new PayManage(activity);
									payManage.pay(orderInfo, UG_RequestCode);
								}
							}
						}
					} else {
						BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					LogUtil.e(e.getMessage(), e);
				}
			}
		}).setUrl(url).executeOnHttpTaskExecutor();
	}

	/**
	 * Returns true only when the wallet package is installed. Otherwise it shows a dialog whose
	 * positive button opens a download page through ACTION_VIEW and whose negative button just
	 * dismisses it. It returns false at once, without waiting for the user's choice.
	 */
	private boolean checkInstall(final Activity activity) {
		boolean result = false;
		// checks whether the UG wallet app is installed
		if (!AppUtils.isPackageInstalled(activity, "com.quaberia.wallet")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("提示");
			builder.setMessage("未安装ug钱包,请前往下载.");
			// With cancelable set to false, back presses and outside taps cannot close the dialog;
			// the user must pick one of the two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("http://quaberia.org/app/download");
					intent.setData(uri);
					activity.startActivity(intent);
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.show();
		} else {
			result = true;
		}
		return result;
	}

}
