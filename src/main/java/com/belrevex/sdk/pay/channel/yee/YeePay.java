/*
 * Copies the amount, callback info, the "yeepay" notify URL and the charge API base URL into
 * intent extras, starts YeePayActivity with them, and finishes the calling activity.
 */
package com.belrevex.sdk.pay.channel.yee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

public class YeePay extends AbstractChannelPay {
	@Override
	public void process(Activity activity) {
		int amount = HLPaySDK.instance.amount;
		String callBackInfo = HLPaySDK.instance.callBackInfo;
		Bundle bundle = new Bundle();
		bundle.putInt("amount", amount);
		bundle.putString("callBackInfo", callBackInfo);
		bundle.putString("notifyUrl", this.getNotifyUrl("yeepay"));
		bundle.putString("chargeOpenApiUrl", HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl());
		
		Intent intent = new Intent(activity, YeePayActivity.class);  
		intent.putExtras(bundle);  
		activity.startActivity(intent);
		activity.finish();
	}
}
