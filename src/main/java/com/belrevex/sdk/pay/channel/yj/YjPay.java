/*
 * Starts a one-click payment by building a mobile_pay.hl URL on the charge API and opening it in
 * PayWebViewActivity, then finishing the caller. The query holds the amount, a terminal id from
 * the Wi-Fi MAC, the encoded item name, and server and front callback URLs. It also holds the
 * encoded callback info and a direct-pay type chosen by the constructor flag.
 */
package com.belrevex.sdk.pay.channel.yj;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YjPay extends AbstractChannelPay {
	
	/**
	 * Fixed at construction; it selects directpaytype 1 when true and 3 otherwise.
	 */
	private boolean isWeixin = false;
	
	public YjPay(boolean isWeixin) {
		this.isWeixin = isWeixin;
	}
	
	@Override
	public void process(Activity activity) {
		String chargeOpenApiUrl = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
		Log.d("fastaccess", "一键支付");
		String pay_terminalid = getMac(activity);
		// The server callback path is built from the channel id, for example
		// "<base>/pay/callback/<id>.hl".
		String pay_callbackurl = chargeOpenApiUrl + "/pay/callback/" + HLPaySDK.instance.buildPackageInfo.getChannelInfo().getId() + ".hl";
		String pay_fcallbackurl = "http://mobiletest.yeepay.com/demo/pay/callback";
		StringBuilder url = new StringBuilder();
		try {
			String itemName = HLPaySDK.instance.itemName;
			int amount = HLPaySDK.instance.amount;
			String callBackInfo = HLPaySDK.instance.callBackInfo;
		    url.append(chargeOpenApiUrl).append("/pay/mobile_pay.hl?");
		    url.append("amount=").append(amount);
		    url.append("&terminalid=").append(pay_terminalid);
		    url.append("&productname=").append(URLEncoder.encode(itemName, "utf-8"));
		    url.append("&callbackurl=").append(pay_callbackurl);
		    url.append("&fcallbackurl=").append(pay_fcallbackurl);
		    url.append("&attach=").append(URLEncoder.encode(callBackInfo, "utf-8"));
		    url.append("&directpaytype=").append(isWeixin ? 1 : 3);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If encoding throws, whatever had been appended before the exception is still sent.
		PayWebViewActivity.startPay(activity, url.toString());
		activity.finish();
	}
	
	/**
	 * Returns null when there is no Wi-Fi manager or no connection info. The IP is converted only
	 * for the log line.
	 */
	private String getMac(Activity activity) {
       String macAddress = null; 
       String ip = null;
       WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
       WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
       if(null != info) {
           macAddress = info.getMacAddress();
           ip = int2ip(info.getIpAddress());
       }
       Log.d("fastaccess", "mac:" + macAddress + ",ip:" + ip);
       return macAddress;
	}
	
	private String int2ip(long ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
}
