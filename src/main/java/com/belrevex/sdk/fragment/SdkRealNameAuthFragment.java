/*
 * Collects a real name and identity card number, checks them locally and, if valid, posts them
 * with the current session's token and ids to the real-name endpoint. On a successful reply it
 * records the result on the shared login response, calls any registered real-name callback with
 * (0, true), shows a toast and removes itself; other outcomes only show a toast, so the form stays
 * open for another try.
 */
package com.belrevex.sdk.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.utils.IDCardChecker;

import java.util.HashMap;
import java.util.Map;

public class SdkRealNameAuthFragment extends BaseFragment {
	/**
	 * Captured once when the fragment is constructed; if the SDK later holds a different response
	 * object, this fragment still reads and updates the old one.
	 */
	private BelrevexUserLoginResponse response = HLAccountSDK.instance.response;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.hl_sdk_real_name_auth, container, false);
		TitleFragment.setValues(getActivity(), view, "");
		// This screen shows the alternate close control and hides the standard one.
		view.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.VISIBLE);
		view.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);
		view.findViewById(R.id.hl_Submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String realName = ((TextView) view.findViewById(R.id.hl_real_name)).getText().toString();
				String identityCard = ((TextView) view.findViewById(R.id.hl_identity_card)).getText().toString();
				// check shows its own toast and returns false on bad input, so no request is sent
				// in that case.
				if (check(realName, identityCard)) {
					String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
					// The product id is turned into a string by concatenation, so a numeric id
					// such as 12 is sent as "12".
					final String productId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId() + "";
					Map<String, String> params = new HashMap<String, String>();
					params.put("productId", productId);
					params.put("accessToken", response.getAccessToken());
					params.put("uid", response.getUid() + "");
					params.put("channelUid", response.getChannelUid());
					params.put("channel", response.getChannel());
					params.put("identity", identityCard);
					params.put("name", realName);
					HttpTask httpTask = new HttpTask(getActivity(), new AsyncHttpResponse() {
						@Override
						public void getMsg(int status, String msg) {
							// Status 1 is treated as the request having completed;
							// checkHttpResponse then screens the body, and isSuccess decides the
							// server-side result.
							if (1 == status) {
								if (!Util.checkHttpResponse(msg)) {
									BelrevexToast.makeText(getActivity(), "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
								} else {
									Log.d("fastaccess", "请求结果：" + msg);
									if (Util.isSuccess(msg)) {
										// realName and identityCard are the values read at click
										// time, so edits made while the request runs do not change
										// what is stored.
										response.onRealNameAuthSuccess(realName, identityCard);
										CommonCallback realNameCallback = HLAccountSDK.instance.getRealNameCallback();
										if (realNameCallback != null) {
											realNameCallback.process(0, true);
										}
										BelrevexToast.makeText(getActivity(), "实名认证成功", Toast.LENGTH_LONG).show();
										// The fragment closes only on success; every failure path
										// leaves the form on screen.
										removeFragment();
									} else {
										BelrevexToast.makeText(getActivity(), Util.createFailInfo(JSON.parseObject(msg)), Toast.LENGTH_LONG).show();
									}
								}
							} else {
								BelrevexToast.makeText(getActivity(), "请求失败，status=" + status, Toast.LENGTH_LONG).show();
							}
						}
					});
					// The endpoint path is appended to the access API base URL read from the build
					// package info.
					httpTask.setUrl(url + "/login/realNameAuth.hl").setParams(params).executeOnHttpTaskExecutor();
				}
			}
		});
		return view;
	}

	/**
	 * The name is checked first and the card only if the name passed, so at most one toast is
	 * shown per submit. A name needs two or more characters and no digit: "Li" passes, "Li3"
	 * fails. The card number must pass IDCardChecker.verify.
	 */
	private boolean check(String realName, String identityCard) {
		boolean isOk = true;
		if (realName == null || realName.length() < 2 || containNumeric(realName)) {
			BelrevexToast.makeText(getActivity(), "请输入正确的姓名", Toast.LENGTH_LONG).show();
			isOk = false;
		} else {
			IDCardChecker idCardChecker = new IDCardChecker();
			if (identityCard == null || !idCardChecker.verify(identityCard)) {
				BelrevexToast.makeText(getActivity(), "请输入正确的身份证号码", Toast.LENGTH_LONG).show();
				isOk = false;
			}
		}
		return isOk;
	}
	
    /**
     * Returns true at the first digit found and false for null or empty input. Character.isDigit
     * accepts any Unicode decimal digit, so full-width digits also count.
     */
    private boolean containNumeric(String value) {
        boolean flag = false;
        if (!Strings.isNullOrEmpty(value)) {
            for (int i = 0; i < value.length(); i++) {
                if (Character.isDigit(value.charAt(i))) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
	
}
