/*
 * Starts an Alipay payment. process asks the charge server for order info using the SDK's shared
 * item name, amount and callback info. It then hands the returned order string to Alipay's PayTask
 * on a worker thread. The result comes back through mHandler, which maps the result status onto
 * the SDK's payCallback. The worker thread finishes the activity after posting the result message.
 */
package com.belrevex.sdk.pay.channel.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AliPay extends AbstractChannelPay {

    /**
     * Built with the no-argument constructor, so AliPay must be created on a thread with a Looper,
     * and messages are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only "9000" counts as success; "8000" goes to onFail as still processing,
                    // and any other status goes to onFail as cancelled or a system error.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        HLPaySDK.instance.payCallback.onSuccess("订单支付成功");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        HLPaySDK.instance.payCallback.onFail("正在处理中");
                    } else {
                        HLPaySDK.instance.payCallback.onFail("用户主动取消支付，或者系统返回的错误");
                    }
                    break;
            }
        }
    };

    public void process(final Activity activity) {
        String url = null;
        // Gives chargeOpenApiUrl + "/validate_alipay.hl", which is sent unencoded as the notifyUrl
        // query value.
        String nUrl = getNotifyUrl("alipay");

        try {
            String itemName = HLPaySDK.instance.itemName;
            // The amount goes into the query as an integer.
            int amount = HLPaySDK.instance.amount;
            String cbInfo = HLPaySDK.instance.callBackInfo;
            url = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl()
                    + "/getOrderInfo.hl?notifyUrl=" + nUrl + "&amount="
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
                if (1 == status) {
                    // A status of 1 with a body that fails Util.checkHttpResponse is shown as a
                    // timeout, and no payment starts.
                    if (!Util.checkHttpResponse(msg)) {
                        BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.d("fastaccess", "请求结果：" + msg);
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(activity);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(msg);
                            String version = alipay.getVersion();
                            Log.i("fastaccess", "Current Alipay Version:" + version);

                            // The result string travels as msg.obj with what = 1, the only case
                            // mHandler handles.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            mHandler.sendMessage(message);

                            activity.finish();
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    BelrevexToast.makeText(activity, "请求失败，status=" + status,
                            Toast.LENGTH_LONG).show();
                }

            }
        }).setUrl(url).executeOnHttpTaskExecutor();
    }
}
