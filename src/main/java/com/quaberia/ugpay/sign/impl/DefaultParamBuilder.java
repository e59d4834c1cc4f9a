/*
 * Builds three parameters from the order JSON and the calling app's version code, label, package
 * and version name. The order JSON goes through AesCipher.encrypt and the app details through
 * AInfo.toAESString, both keyed with StringScrambler.scramble(key, 2). UrlSigner.buildSignedUrl
 * then derives s from those two entries with scramble(key, 3).
 */
package com.quaberia.ugpay.sign.impl;

import android.content.Context;

import com.quaberia.ugpay.sign.ParamBuilder;
import com.quaberia.ugpay.utils.app.AppUtils;
import com.quaberia.ugpay.utils.app.entity.AInfo;
import com.quaberia.ugpay.utils.crypto.AesCipher;
import com.quaberia.ugpay.utils.crypto.StringScrambler;
import com.quaberia.ugpay.utils.signing.UrlSigner;

import java.util.TreeMap;

public class DefaultParamBuilder implements ParamBuilder {

    private String host = "www.paywallet.example";

    private AInfo buildAppInfo(Context context) {
        AInfo aInfo = new AInfo();
        aInfo.setC(AppUtils.getVersionCode(context));
        aInfo.setL(AppUtils.getAppLabel(context));
        aInfo.setPk(AppUtils.getPackageName(context));
        aInfo.setV(AppUtils.getAppVersionName(context));
        return aInfo;
    }

    @Override
    public TreeMap<String, Object> buildParams(Context context, String jsonStr) {
        // Both derived keys come from this one string, scrambled with 2 for the o and a values and
        // with 3 for s.
        String key = host + "0";
        AInfo info = buildAppInfo(context);

        // "o": encrypted order, "a": encrypted app info, "s": signature over both
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        String OrderJsonStr_ENC = AesCipher.encrypt(jsonStr.toString(), StringScrambler.scramble(key, 2));
        String Client_ENC = info.toAESString(StringScrambler.scramble(key, 2));
        params.put("o", OrderJsonStr_ENC);
        params.put("a", Client_ENC);
        // Must run after both puts because it reads the map as it stands; s is added only
        // afterwards, so it is not an input to itself.
        params.put("s", UrlSigner.buildSignedUrl("", params, StringScrambler.scramble(key, 3)));
        return params;
    }
}
