/*
 * Runs the second step of changing the account's phone number. The user enters a new number, asks
 * for a code for it, and then submits that code together with the old number and old code passed
 * in through the fragment arguments. The send-code button is wired through VerifyCodeFragment, and
 * each HTTP reply is reported back to it as onSuccess or onFail so it knows whether to start its
 * countdown. Both requests carry the same session fields, which are read from
 * HLAccountSDK.instance when the fragment object is built. After a successful change, the stored
 * account and the SDK's cached login info are both set to the new number.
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
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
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

/**
 * 更换手机号
 */
public class SdkReplacePhone2Fragment extends BaseFragment {
	private View baseView;
	private Activity activity;
	private TextView tv_account;
	/**
	 * Captured once when the fragment object is constructed. If HLAccountSDK.instance.response is
	 * reassigned later, this instance still sends the token, uid, channelUid and channel of the
	 * old object.
	 */
	UserLoginResponse response = HLAccountSDK.instance.response;
	/**
	 * Counts code requests that succeeded in this fragment and picks the endpoint for the next
	 * one. It is only ever incremented, so it lasts as long as the fragment object.
	 */
	private int getCodeCount = 0 ;
	/**
	 * Base address, and each request appends its own path to it.
	 */
	final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
	/**
	 * Concatenated into a String because the request parameter maps hold only strings.
	 */
	String productId = HLAccountSDK.instance.buildPackageInfo.getProductId()+"";
	
	/**
	 * Looks views up inside the inflated layout rather than the activity, so it only works after
	 * onCreateView has assigned baseView.
	 */
	public View findViewById(int resId) {
		return this.baseView.findViewById(resId);
	}
	
	/**
	 * Puts the first step's results into the fragment arguments; the submit handler reads them
	 * back through getArguments.
	 */
	public static BaseFragment getFragment(String oldCode, String oldPhone){
		Bundle bundle = new Bundle();
		bundle.putString("oldCode", oldCode);
		bundle.putString("oldPhone", oldPhone);
		SdkReplacePhone2Fragment fragment = new SdkReplacePhone2Fragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The layout is found by name at runtime, so it must exist in the host app's package under
		// that exact name.
		baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_replace_phone_2", "layout", activity.getPackageName()), container, false);
		
		TitleFragment.setValues(activity, baseView, "新手机号码验证");
		
		tv_account = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName()));
		// Fills the field with the device's number when it has 11 digits, then attaches this
		// request logic to the send-code button.
		VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, tv_account, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener(){

			@Override
			public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
				String mobile = tv_account.getText().toString();
				// Calls onFail before returning so the code widget keeps its send button visible
				// and starts no countdown.
				if(!Util.checkPhone(mobile)){
					sendResultListener.onFail();
					BelrevexToast.makeText(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				params.put("productId", productId);
				params.put("accessToken", response.getAccessToken());
				params.put("uid", response.getUid() + "");
				params.put("channelUid", response.getChannelUid());
				params.put("channel", response.getChannel());
				String cUrl ;
				// For example, if SMS_TO_PHONE_COUNT were 2, the first two successful sends use
				// getChangePhoneCode, and every send after that uses getAudioAAAAABBBBB.
				if(getCodeCount < LoginTypeConstants.SMS_TO_PHONE_COUNT)
					cUrl = url + "/login/getChangePhoneCode.hl";
				else
					cUrl = url + "/login/getAudioAAAAABBBBB.hl";
				new HttpTask(
						activity,
						new AsyncHttpResponse() {

							@Override
							public void getMsg(int status, String result) {
								// A status of 1 means the transport succeeded; any other status is
								// shown raw to the user.
								if (1 == status) {
									// A body that checkHttpResponse rejects is reported to the
									// user as a timeout.
									if (!Util.checkHttpResponse(result)) {
										sendResultListener.onFail();
										BelrevexToast.makeText(activity,
												"请求超时，请稍后再试！",
												Toast.LENGTH_LONG).show();
										return;
									}

									Log.d("fastaccess", "请求结果：" + result);
									if (Util.isSuccess(result)) {
										// Incremented only on success, so failed attempts never
										// move the count toward the alternate endpoint.
										getCodeCount++;
										if (getCodeCount == LoginTypeConstants.SMS_TO_PHONE_COUNT) {
										}
										sendResultListener.onSuccess();
										BelrevexToast.makeText(activity, "注册发送验证码成功",
												Toast.LENGTH_LONG).show();
									} else {
										sendResultListener.onFail();
										// A failed body is parsed as JSON so Util.createFailInfo
										// can build the message shown.
										JSONObject jsonObject = JSON
												.parseObject(result);
										BelrevexToast.makeText(activity,
												Util.createFailInfo(jsonObject),
												Toast.LENGTH_LONG).show();
									}
								} else {
									sendResultListener.onFail();
									BelrevexToast.makeText(activity,
											"请求失败，status=" + status, Toast.LENGTH_LONG)
											.show();
								}

							}
						}).setUrl(cUrl).setParams(params)
						.executeOnHttpTaskExecutor();
			}
			
		});

		
		Button hl_Submit = ((Button)findViewById(Util.getResID(activity, "hl_Submit", "id")));
		UISwitchUtil.switchBtn(hl_Submit);
		hl_Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = tv_account.getText().toString();
				String code = VerifyCodeFragment.getVerifyCode(activity);
				if(!Util.checkPhone(mobile)){
					BelrevexToast.makeText(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Only 4- or 6-character codes go to the server; for example, "12345" is rejected
				// locally.
				if (code.length() != 4 && code.length() != 6) {
					BelrevexToast.makeText(activity, "验证码输入有误！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The old number and old code come from the arguments written by getFragment.
				final Bundle bundle = getArguments();
				final String oldPhone = bundle.getString("oldPhone");
				final String newPhone = mobile;
				Map<String, String> params = new HashMap<String, String>();
				params.put("oldPhone", oldPhone);
				params.put("oldCode", bundle.getString("oldCode"));
				params.put("newPhone", newPhone);
				params.put("newCode", code);
				params.put("productId", productId);
				params.put("accessToken", response.getAccessToken());
				params.put("uid", response.getUid() + "");
				params.put("channelUid", response.getChannelUid());
				params.put("channel", response.getChannel());
				new HttpTask(
						activity,
						new AsyncHttpResponse() {

							@Override
							public void getMsg(int status, String result) {
								if (1 == status) {
									if (!Util.checkHttpResponse(result)) {
										BelrevexToast.makeText(activity,
												"请求超时，请稍后再试！",
												Toast.LENGTH_LONG).show();
										return;
									}

									Log.d("fastaccess", "请求结果：" + result);
									if (Util.isSuccess(result)) {
										Toast.makeText(activity, "手机号更换成功",
												Toast.LENGTH_LONG).show();
										// The local account store is updated first, then the
										// in-memory login info, so later screens show the new
										// number.
										AccountManager.replacePhone(oldPhone, newPhone);
										HLAccountSDK.instance.channelInfo.getUserLoginInfo().setPhone(newPhone);
										removeFragment();
										removeFragment();
										
									} else {
										JSONObject jsonObject = JSON
												.parseObject(result);
										BelrevexToast.makeText(activity,
												Util.createFailInfo(jsonObject),
												Toast.LENGTH_LONG).show();
									}
								} else {
									BelrevexToast.makeText(activity,
											"请求失败，status=" + status, Toast.LENGTH_LONG)
											.show();
								}

							}
						}).setUrl(url + "/login/changePhone.hl").setParams(params)
						.executeOnHttpTaskExecutor();
			}
		});
		
		return baseView;
	}
}
