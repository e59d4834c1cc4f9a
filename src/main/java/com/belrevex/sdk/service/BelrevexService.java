/*
 * Sends an account login to the access server's login endpoint with the passport, password and
 * productId, and adds mode=recovery for recovery-code logins. Signing headers come from
 * AccessHttpService.setSignInfo. The base URL and productId are read once from
 * HLAccountSDK.instance when the class loads. A completed request passes the raw reply body to
 * onSuccess; any other status shows a timeout toast and calls onFail.
 */
package com.belrevex.sdk.service;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.utils.LoginTypeConstants;

import java.util.HashMap;
import java.util.Map;

public class BelrevexService {
	private static String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
	private static String productId = HLAccountSDK.instance.buildPackageInfo.getProductId()+"";
	
	/**
	 * 登录(使用http包走到帐号服)
	 * @param t
	 * @param userName
	 * @param password
	 * @param loginType
	 * @param isShowProgressDialog
	 * @param httpResult
	 */
	public static void login(final Activity t,String userName,String password,int loginType,boolean isShowProgressDialog,final HttpResult httpResult){
		Map<String,String> params = new HashMap<String,String>();
		params.put("passport", userName);
		params.put("password", password);
		params.put("productId", productId);
		if(loginType==LoginTypeConstants.recoveryCodeLogin){//恢复码登录
			params.put("mode", "recovery");
		}
		new HttpTask(t,new AsyncHttpResponse() {@Override public void getMsg(int status, String msg) {
			Log.d("fastaccess","登录请求结果："+msg);
			// Status 1 only means the request completed; the body is not checked here, so the
			// caller must parse it for the login outcome.
			if(status==1){
				httpResult.onSuccess(msg);
			}else{
				BelrevexToast.makeText(t,"请求超时，请稍后再试！",Toast.LENGTH_LONG).show();
				httpResult.onFail();
			}
		}}).setUrl(url+"/login/login.hl")
		.setHeaders(AccessHttpService.setSignInfo(t,new HashMap<String, String>()))
		.setParams(params)
		.setShowProgressDialog(isShowProgressDialog)
		.executeOnHttpTaskExecutor();
	}
	
	/**
	 * onSuccess gets the unparsed reply body, and onFail carries no reason because the user has
	 * already seen a toast.
	 */
	public interface HttpResult{
		void onSuccess(String msg);
		void onFail();
	}
}
