/*
 * Requests a Baidu wallet order from the charge server with the SDK's shared item name, amount and
 * callback info, in the same way the Alipay channel does. Even a valid response only shows a toast
 * saying Baidu wallet is not supported. No payment starts, and process never calls payCallback.
 */
package com.belrevex.sdk.pay.channel.baidu;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaiduPay extends AbstractChannelPay {

    @Override
    public void process(final Activity activity) {
        String url = null;
        // Gives a notify URL ending in /validate_baidupay.hl, passed unencoded, while the item
        // name and callback info are UTF-8 URL-encoded.
        String nUrl = getNotifyUrl("baidupay");
        try {
            String itemName = HLPaySDK.instance.itemName;
            int amount = HLPaySDK.instance.amount;
            String cbInfo = HLPaySDK.instance.callBackInfo;
            url = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl()
                    + "/getBaiduPayOrderInfo.hl?notifyUrl=" + nUrl + "&amount="
                    + amount + "&itemName="
                    + URLEncoder.encode(itemName, "utf-8") + "&callBackInfo="
                    + URLEncoder.encode(cbInfo, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("fastaccess", "充值获取订单信息URL：" + url);
        new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String msg) {
                // Status 1 means the request returned; a body failing Util.checkHttpResponse is
                // shown as a timeout, and any other status is shown in a toast with its value.
                if (1 == status) {
                    if (!Util.checkHttpResponse(msg))
                    {
                        BelrevexToast.makeText(activity, "请求超时，请稍后再试！",Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.d("fastaccess", "请求结果：" + msg);
                    BelrevexToast.makeText(activity, "暂时不支持百度钱包支付，请使用其它支付方式",Toast.LENGTH_LONG).show();
                } else {
                    BelrevexToast.makeText(activity, "请求失败，status=" + status,
                            Toast.LENGTH_LONG).show();
                }
            }
        }).setUrl(url).executeOnHttpTaskExecutor();
    }

    /**
     * Ignores its arguments and always reports the cancelled-or-failed message to payCallback.
     */
    private void handlepayResult(Activity activity, int stateCode, String payDesc) {
        HLPaySDK.instance.payCallback.onFail("用户主动取消支付，或者系统返回的错误");
    }
}
