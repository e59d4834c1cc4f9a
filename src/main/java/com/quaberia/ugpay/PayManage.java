/*
 * Starts a payment in an external app identified by a fixed package name. pay first checks whether
 * that package is installed; if it is not, pay shows a non-cancelable dialog whose confirm button
 * opens a download page in a browser. Otherwise start turns the order's JSON into parameters
 * through DefaultParamBuilder and launches the app for a result. The result comes back to the
 * caller Activity's onActivityResult under the given requestCode, and nothing here reads it.
 */
package com.quaberia.ugpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.quaberia.ugpay.entity.OrderInfo;
import com.quaberia.ugpay.sign.ParamBuilder;
import com.quaberia.ugpay.sign.impl.DefaultParamBuilder;
import com.quaberia.ugpay.utils.app.AppUtils;

import java.util.Map;
import java.util.TreeMap;

public class PayManage {
    public static final String MODE = "sdk_type";
    public static final String RESULT = "sdk_result";
    private Activity activity;
    /**
     * Holds the builder from the latest not-installed prompt and is replaced on each such call.
     */
    private AlertDialog.Builder dialog = null;

    public PayManage(Activity activity) {
        this.activity = activity;
    }

    private void start(OrderInfo orderInfo, int requestCode){
        ParamBuilder paramBuilder = new DefaultParamBuilder();
        // orderInfo.toString() yields its JSON through JsonSerializer; the TreeMap returns its
        // keys sorted, so the extras are a, o, s.
        TreeMap<String,Object> params = paramBuilder.buildParams(activity, orderInfo.toString());
        Intent intent = new Intent("android.intent.action.UGPAY");
        intent.setPackage("com.quaberia.wallet");
        Bundle bundle = new Bundle();
        for(Map.Entry<String,Object> entry : params.entrySet()){
            // Each value travels as a string extra; appending "" turns a null value into the text
            // "null".
            bundle.putString(entry.getKey(), entry.getValue()+ "");
        }
        intent.putExtras(bundle);
        // Throws ActivityNotFoundException if no activity in the target package handles this
        // action.
        activity.startActivityForResult(intent, requestCode);
    }

    public void pay(final OrderInfo orderInfo, final int requestCode){

        boolean installed = AppUtils.isPackageInstalled(activity, "com.quaberia.wallet");
        if(!installed){
            dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("提示");
            dialog.setMessage("未安装PayWallet钱包,请前往下载.");
            dialog.setCancelable(false);
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://paywallet.example/app/download");
                    intent.setData(content_url);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }else{
            start(orderInfo, requestCode);
        }
    }
}
