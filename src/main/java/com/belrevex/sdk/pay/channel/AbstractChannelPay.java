/*
 * Base for payment channels: subclasses implement process, and getNotifyUrl builds a channel's
 * validation URL such as chargeOpenApiUrl + "/validate_alipay.hl".
 */
package com.belrevex.sdk.pay.channel;

import android.app.Activity;

import com.belrevex.sdk.pay.HLPaySDK;

public abstract class AbstractChannelPay {


    protected String getNotifyUrl(String channel) {
        return HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl() + String.format("/validate_%s.hl", channel);
    }

    public abstract void process(Activity activity);
}
