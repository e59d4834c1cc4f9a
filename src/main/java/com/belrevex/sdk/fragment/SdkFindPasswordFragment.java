/*
 * Resets a password by phone in two steps that share the phone field. The verify-code button
 * checks the number and requests a code from one of two endpoints, chosen by how many codes this
 * fragment has already sent successfully. Each outcome is reported back through the
 * SendResultListener. The submit button checks the phone, new password and code with the
 * registration precheck, then posts them with signature headers to findPassword2.hl. The reply is
 * handled as a login response, and when that succeeds the new password is stored for the returned
 * uid.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkFindPasswordFragment extends BaseFragment {
	private View baseView;
	private Activity activity;
	private TextView phoneView,passwordView;
	public View findViewById(int resId){
		return baseView.findViewById(resId);
	}
	/**
	 * Counts successful code requests for this fragment instance only, and starts at zero for each
	 * new instance. With a limit of N, requests 1 to N use the SMS-code endpoint and request N+1
	 * onward use the audio endpoint.
	 */
	private int getCodeCount = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_find_pwd_phone", "layout", activity.getPackageName()),container, false);
		TitleFragment.setValues(activity, baseView, "重置密码");
		// Reuses the shared password-field helper, which only changes its hint here.
		PasswordFragment.setHint(activity, baseView, "新密码");
		
		phoneView=(TextView)findViewById(getResources().getIdentifier("hl_login_edit_account", "id", activity.getPackageName()));
		passwordView=(TextView)findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", activity.getPackageName()));
		
		// Every failure path calls onFail before returning so the verify-code button can restore
		// its state; a new early exit must do the same.
		VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, phoneView, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
			@Override
			public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
				final String mobile = phoneView.getText().toString();
				if(!Util.checkPhone(mobile)){
					sendResultListener.onFail();
					BelrevexToast.makeText(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
					return;
				}
				String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
				String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
				Map<String, String> entity = new HashMap<String, String>();
				
				entity.put("mobile", mobile);
				entity.put("productId", productId);
				
				// Because the counter changes only on success, failed requests never move the user
				// toward the audio endpoint.
				if(getCodeCount <LoginTypeConstants.SMS_TO_PHONE_COUNT){
					url += "/login/getFindPasswordCode.hl";
				}else{
					url += "/login/getAudioFindPasswordCode.hl";
				}
				
				new HttpTask(activity, new AsyncHttpResponse() {
					@Override
					public void getMsg(int status, String result) {
						if (1 == status) {
							if (!Util.checkHttpResponse(result)) {
								sendResultListener.onFail();
								BelrevexToast.makeText(activity, "请求超时，请稍后再试！",Toast.LENGTH_LONG).show();
								return;
							}
							Log.d("fastaccess", "请求结果：" + result);
							if(Util.isSuccess(result)){
								// Incremented before onSuccess, so the next click already sees the
								// new count.
								getCodeCount ++;
								if(getCodeCount == LoginTypeConstants.SMS_TO_PHONE_COUNT){
									
								}
								sendResultListener.onSuccess();
								BelrevexToast.makeText(activity, "找回密码发送验证码成功", Toast.LENGTH_LONG).show();
							}else{
								sendResultListener.onFail();
								BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(result)),Toast.LENGTH_LONG).show();
							}
						} else {
							sendResultListener.onFail();
							BelrevexToast.makeText(activity, "请求失败，status="+ status,Toast.LENGTH_LONG).show();
						}
					}

				}).setUrl(url)
						.setParams(entity)
						.executeOnHttpTaskExecutor();
			}
		});
		Button hl_Submit = (Button) findViewById(Util.getResID(activity, "hl_Submit", "id"));
		UISwitchUtil.switchBtn(hl_Submit);
		hl_Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String mobile=phoneView.getText().toString();
	 			// The code is read through the activity from VerifyCodeFragment's view, not from
	 			// baseView.
	 			String code=VerifyCodeFragment.getVerifyCode(activity);
	 			final String password=passwordView.getText().toString();
	 			// Uses the registration checks for the phone, password and code; nothing is sent
	 			// if any of them fails.
	 			boolean b=SdkRegistPhoneFragment.preCheck(activity, mobile,password,code);
					if(b){
						String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
						String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
						Map<String, String> entity = new HashMap<String, String>();
						entity.put("mobile", mobile);
						entity.put("code", code);
						entity.put("productId", productId);
						entity.put("password", password);
						new HttpTask(activity,new AsyncHttpResponse() {
							@Override
							public void getMsg(int status, String result) {
								// The status argument is not consulted here: the raw result goes
								// to onUserLoginResponse, and its return value alone decides
								// whether the stored password is updated.
								boolean success = SdkLoginHeadFragment.onUserLoginResponse(activity, result, new AccountManager.AccountInfo(mobile,password), LoginTypeConstants.belrevex,null);
								if(success){
									AccountManager.updatePwdByUid(HLAccountSDK.instance.response.getUid(),password,LoginTypeConstants.belrevex);
								}
							}
						})
								.setUrl(url + "/login/findPassword2.hl")
								.setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
								.setParams(entity)
								.executeOnHttpTaskExecutor();
					}
			}
		});
		// Links the keyboard's done action on the password field to the submit button.
		Util.processKeyDone(passwordView,hl_Submit);
		return baseView;
	}

}
