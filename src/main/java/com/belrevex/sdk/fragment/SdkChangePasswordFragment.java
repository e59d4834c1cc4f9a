/*
 * Builds a change-password screen whose submit button checks that the two new-password fields
 * match and pass BelrevexCheckUtil, then posts them to the changePassword endpoint with the
 * session fields taken from HLAccountSDK's login response. When the login type needs binding, the
 * old-password field is hidden and left out of the request. On a successful reply it stores the
 * new password for the current uid, removes this fragment, and hands the first stored user name
 * and the new password to SaveAccountInfoUtil.alertAndSave.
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
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.SaveAccountInfoUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkChangePasswordFragment extends BaseFragment {
	private View baseView;
	private Activity activity;
	/**
	 * Read once, when the fragment object is constructed, so a login that changes HLAccountSDK's
	 * response afterwards is not seen by this instance.
	 */
	UserLoginResponse response = HLAccountSDK.instance.response;
	/**
	 * Also fixed at construction; the same value decides both hiding the old-password field and
	 * leaving oldPassword out of the request, so the two stay consistent.
	 */
	int type = AccountManager.getLoginType();

	/**
	 * Searches only the inflated layout, so it works only after onCreateView has assigned
	 * baseView.
	 */
	public View findViewById(int resId){
		return baseView.findViewById(resId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The layout is found by name at runtime, so a resource with this name must exist in the
		// host app's package.
		baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_change_password", "layout", activity.getPackageName()),container, false);

		TitleFragment.setValues(activity, baseView, "修改密码");

		final TextView oldPwdView = (TextView) findViewById(Util.getResID(activity, "hl_sdk_old_pwd","id"));
		if (LoginTypeConstants.isNeedBind(type)){
			oldPwdView.setVisibility(View.GONE);
		}
		
		Button hl_Submit = (Button) findViewById(Util.getResID(activity, "hl_Submit", "id"));
		UISwitchUtil.switchBtn(hl_Submit);
		hl_Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView newPwdView1 = (TextView) findViewById(Util.getResID(activity, "hl_sdk_new_pwd1", "id"));
				TextView newPwdView2 = (TextView) findViewById(Util.getResID(activity, "hl_sdk_new_pwd2", "id"));
				final String new_Pwd1 = newPwdView1.getText().toString();
				String new_Pwd2 = newPwdView2.getText().toString();
				// The match check runs before the strength check, so "abc123" against "abc124"
				// shows only the mismatch toast and sends nothing.
				if (!new_Pwd1.equals(new_Pwd2)) {
					BelrevexToast.makeText(activity, "两次输入密码不相同！",Toast.LENGTH_SHORT).show();
				}else{
					if(BelrevexCheckUtil.checkPasswordAndToast(activity, new_Pwd1)){
						String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
						String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
						Map<String, String> entity = new HashMap<String, String>();
						
						if(!LoginTypeConstants.isNeedBind(type)){
							entity.put("oldPassword", oldPwdView.getText().toString());
						}
						
						entity.put("newPassword", new_Pwd1);
						entity.put("productId", productId);
						entity.put("accessToken", response.getAccessToken());
						entity.put("uid", response.getUid() + "");
						entity.put("channelUid", response.getChannelUid());
						entity.put("channel", response.getChannel());
						
						new HttpTask(activity, new AsyncHttpResponse() {
							@Override
							public void getMsg(int status, String result) {
								if (1 == status) {
									// A status of 1 only means a reply arrived; the body must
									// still pass checkHttpResponse before it is parsed.
									if (!Util.checkHttpResponse(result)) {
										BelrevexToast.makeText(activity, "请求超时，请稍后再试！",Toast.LENGTH_LONG).show();
										return;
									}
									Log.d("fastaccess", "请求结果：" + result);
									if(Util.isSuccess(result)){
										// Taken before the stored password is updated, and it is
										// always the first entry of the saved user-name list.
										String userName = AccountManager.getmUserNames().get(0);
										BelrevexToast.makeText(activity, "密码修改成功！",Toast.LENGTH_LONG).show();
										// The new password is stored under the belrevex login type
										// whatever type this session logged in with.
										AccountManager.updatePwdByUid(response.getUid(), new_Pwd1,LoginTypeConstants.belrevex);
										removeFragment();
										SaveAccountInfoUtil.alertAndSave(activity,userName, new_Pwd1);
									}else{
										BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(result)),Toast.LENGTH_LONG).show();
									}
								} else {
									BelrevexToast.makeText(activity, "请求失败，status="+ status,Toast.LENGTH_LONG).show();
								}
							}

						}).setUrl(url + "/login/changePassword.hl")
								.setParams(entity)
								.executeOnHttpTaskExecutor();
					}
					
					
				}
			}
		});
		// Links the keyboard's done action on the second new-password field to the same submit
		// button.
		Util.processKeyDone((TextView) findViewById(Util.getResID(activity, "hl_sdk_new_pwd2", "id")),hl_Submit);
		return baseView;
	}

}
