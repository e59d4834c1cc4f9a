/*
 * Adapts the generic channel interface to the HLAccountSDK and HLPaySDK, forwarding login,
 * payment, account, community, exit and lifecycle calls to them. applicationInit must run before
 * login or pay: it registers the login listener that relays results to the inherited loginCallback
 * and calls initCallback. The hasTouTiao flag, fixed in the constructor, decides whether each
 * login, logout, payment, role event and pause/resume is also passed to TouTiaoUtil. After a
 * successful login it starts customer service, whose unread notices toggle a red dot in the
 * account SDK.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BindPhoneCallback;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.CommonCallback;
import com.belrevex.open.fastaccess.channel.EquipmentDataSender;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserExtDataKeys;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.customerservice.CustomerServiceVoidImpl;
import com.belrevex.open.fastaccess.channel.customerservice.IMessageNotice;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.floatwindow.RedDotType;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.pay.HLPaySDK;

import java.util.HashMap;
import java.util.Map;

public class BELREVEXChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {

	/**
	 * Set once from the channel's extend info; every TouTiaoUtil call in this class is guarded by
	 * it.
	 */
	private final boolean hasTouTiao;

	public BELREVEXChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
		super(buildPackageInfo);
		
		// The extend info is parsed as a JSON object; the flag is true only when its "touTiaoAid"
		// key holds a non-empty string.
		String touTiaoAid = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo()).getString("touTiaoAid");
		hasTouTiao = !TextUtils.isEmpty(touTiaoAid);
	}

	@Override
	public void onCreate(Context context) {
		super.onCreate(context);

		// 头条广告sdk初始化
		if (hasTouTiao) {
			TouTiaoUtil.init(context, buildPackageInfo.getChannelInfo());
		}
	}

	@Override
	public void applicationInit(Context context) {
		// 初始化账号模块
		HLAccountSDK.init(this, (Activity) context, buildPackageInfo, new LoginCallback() {

			@Override
			public void onLoginFailed(String msg) {
				// The failure is reported through sendLoginCallback before the game's
				// loginCallback hears of it.
				sendLoginCallback("fail:" + msg);
				BELREVEXChannelInterfaceImpl.this.loginCallback.onLoginFailed(msg);

				// 头条第三方广告sdk登录
				if (hasTouTiao) {
					TouTiaoUtil.login("belrevex", null, false);
				}
			}

			@Override
			public void onLoginSuccess(UserLoginResponse user) {

				sendLoginCallback("success");

				EquipmentDataSender.send(UserExtDataKeys.Action.login_channel);

				boolean bindPhone = false;
				boolean bindEmail = false;

				// Only a BelrevexUserLoginResponse carries bind flags; any other response keeps
				// both false and gets no extend-info entries.
				if (user instanceof BelrevexUserLoginResponse) {

					// 如果为空执行一次初始化
					if (user.getExtendInfo() == null) {
						// Creating the map first lets the two puts below run without a null check.
						user.setExtendInfo(new HashMap<String, Object>());
					}

					bindPhone = ((BelrevexUserLoginResponse) user).isBindPhone();
					bindEmail = ((BelrevexUserLoginResponse) user).isBindEmail();

					user.getExtendInfo().put("isBindPhone", bindPhone);
					user.getExtendInfo().put("isBindEmail", bindEmail);
				}

				// 头条第三方广告sdk登录
				if (hasTouTiao) {
					// 登录方式：phone、email 或 belrevex
					TouTiaoUtil.login((bindPhone ? "phone" : (bindEmail ? "email" : "belrevex")), "" + user.getUid(), true);
				}

				BELREVEXChannelInterfaceImpl.this.loginCallback.onLoginSuccess(user);
				// Customer service is started only after the game has been told of the successful
				// login.
				initCustomerService(context);
			}

			@Override
			public void onLogout(Object... params) {
				BELREVEXChannelInterfaceImpl.this.loginCallback.onLogout();

				// 头条第三方广告sdk登出
				if (hasTouTiao) {
					TouTiaoUtil.loginOut();
				}
			}
		});

		// Orientation comes from initConfigResponse through landscape(), so that field must
		// already hold the config when init runs.
		HLPaySDK.init(this, buildPackageInfo, landscape(initConfigResponse));

		// Init success is reported right after both SDKs are set up, without waiting for any
		// login.
		this.initCallback.onInitSuccess(null);
	}

	@Override
	public Map<Integer, String> getSpecialFunctionCodes() {
		Map<Integer, String> maps = new HashMap<Integer, String>();
		// Each key is a function code that invokeSpecialFunction handles; the text describes what
		// params[0] must be.
		maps.put(1, "设置绑定手机号回调,参数CommonCallback，收到回调即是绑定成功");
		maps.put(2, "设置实名认证回调,参数CommonCallback，收到回调即是绑定成功");
		maps.put(3, "查询实名制情况及是否成年, 返回Json格式");
		return maps;
	}

	@Override
	public void invokeSpecialFunction(final int functionCode, Object... params) {
		LogUtil.d("invokeSpecialFunction:functionCode=" + functionCode);
		// 绑定手机
		if (functionCode == 1) {
			if (params != null && params.length >= 1) {
				if (params[0] instanceof CommonCallback) {
					final CommonCallback commonCallback = (CommonCallback) params[0];
					HLAccountSDK.setBindPhoneCallback(new BindPhoneCallback() {
						@Override
						public void onBindSuccess() {
							commonCallback.process();
						}
					});
				} else if (params[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
					// This callback type is told the function code and success true, whereas the
					// other CommonCallback type receives only process().
					final com.belrevex.open.fastaccess.channel.callback.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback) params[0];
					HLAccountSDK.setBindPhoneCallback(new BindPhoneCallback() {
						@Override
						public void onBindSuccess() {
							commonCallback.process(functionCode, true);
						}
					});
				}
			}
		}

		// 设置实名认证回调
		if (functionCode == 2) {
			if (params != null && params.length >= 1) {
				if (params[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
					final com.belrevex.open.fastaccess.channel.callback.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback) params[0];
					// The wrapper discards the code from the account SDK and passes functionCode
					// in its place, keeping success and params.
					HLAccountSDK.setRealNameCallback(new com.belrevex.open.fastaccess.channel.callback.CommonCallback() {
						@Override
						public void process(int code, boolean success, Object... params) {
							commonCallback.process(functionCode, success, params);
						}
					});
				}
			}
		}

		// 查询实名制情况
		if (functionCode == 3) {
			if (params != null && params.length >= 1) {
				if (params[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
					final com.belrevex.open.fastaccess.channel.callback.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback) params[0];
					// Uses the activity from getCurrentContext rather than a passed context; the
					// result reaches the caller through the same code-replacing wrapper.
					HLAccountSDK.queryRealNameStatusAndAge(getCurrentContext(), new com.belrevex.open.fastaccess.channel.callback.CommonCallback() {
						@Override
						public void process(int code, boolean success, Object... params) {
							commonCallback.process(functionCode, success, params);
						}
					});
				}
			}
		}
	}

	private void initCustomerService(Context context) {
		try {
			// Any exception here, including from openCustomerService, is logged and swallowed so
			// login handling is not disturbed.
			if (openCustomerService()) {
				CustomerServiceVoidImpl.getInterface().init(context, this, buildPackageInfo, new IMessageNotice() {
					@Override
					public void notice(Message msg) {
						try {
							// Only notices with what == 0 change the dot: arg1 == 0 hides it, any
							// other arg1 shows it.
							if (msg.what == 0) {
								if (msg.arg1 == 0) {
									HLAccountSDK.showOrHideRedDot(false, RedDotType.CustomerService);
								} else {
									HLAccountSDK.showOrHideRedDot(true, RedDotType.CustomerService);
								}
							}
						} catch (Exception e) {
							LogUtil.e(e.getMessage(), e);
						}
					}
				});
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

	/**
	 * Reads a nested JSON string: {"value":"{\"landscape\":\"false\"}"} gives false; a missing
	 * key, a null or a parse error leaves the default true.
	 */
	private boolean landscape(String s) {
		// 默认横屏
		boolean landscape = true;
		try {
			String value = JSON.parseObject(JSON.parseObject(s).getString("value")).getString("landscape");
			if (value != null) {
				// Any text other than "true" (ignoring case), e.g. "no", gives portrait.
				landscape = "true".equalsIgnoreCase(value);
			}
		} catch (Exception ex) {
		}
		return landscape;
	}

	@Override
	public void login(Context context, Object customParam) {
		sendInvokeChannelLogin();
		// The raw init config string is handed to the account SDK along with the login request.
		HLAccountSDK.login(context, initConfigResponse);
	}

	@Override
	public void pay(final Context context, final PayParams payParams, final PayCallback payCallback) {
		// Without a login the user sees a toast and payCallback is never invoked.
		if (!HLAccountSDK.isLogined()) {
			Toast.makeText(context, "必须先登录！", Toast.LENGTH_LONG).show();
			return;
		}

		// Wraps the caller's callback so the game is told first and TouTiaoUtil second, with the
		// same payParams and outcome.
		final PayCallback callback = new PayCallback() {

			@Override
			public void onSuccess(String successMessage) {
				payCallback.onSuccess(successMessage);

				// 头条第三方广告sdk支付
				if (hasTouTiao) {
					TouTiaoUtil.pay(payParams, true);
				}
			}

			@Override
			public void onFail(String errorMessage) {
				payCallback.onFail(errorMessage);

				// 头条第三方广告sdk支付
				if (hasTouTiao) {
					TouTiaoUtil.pay(payParams, false);
				}
			}
		};
		String userId = "";
		// Callback info is rebuilt by the inherited getCallBackInfo from the user id and the
		// existing value before the order is sent.
		payParams.setCallbackInfo(getCallBackInfo(userId, false, payParams.getCallbackInfo()));
		Map<String, String> extendInfo = new HashMap<String, String>();
		extendInfo.put("userId", userId);
		extendInfo.put("initConfigResponse", initConfigResponse);
		payParams.setExtend(extendInfo);

		// The account SDK must approve first; only its onSuccess starts HLPaySDK.pay, which casts
		// context to Activity.
		HLAccountSDK.beforePay(context, new HLAccountSDK.StartPayCallback() {
			@Override
			public void onSuccess() {
				HLPaySDK.pay((Activity) context, payParams, callback);
			}

			@Override
			public void onFail(String errorMessage) {
				BelrevexToast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
				// A refused pre-check is shown as a toast and then reported as a failed payment,
				// TouTiaoUtil included.
				callback.onFail(errorMessage);
			}
		});

	}

	@Override
	public boolean hasAccountManage() {
		return true;
	}

	@Override
	public void accountManage(Context context, Object customParam) {
		HLAccountSDK.accountManage();
	}

	@Override
	public boolean hasCommunity() {
		return true;
	}

	@Override
	public boolean hasCustomerService() {
		return true;
	}

	@Override
	public void community(Context context, Object customParam) {
		HLAccountSDK.community();
	}

	@Override
	protected void setUserExtData0(Context context, Map<String, String> userInfoPrams) {
		HLAccountSDK.setUserExtData(context, userInfoPrams);

		// 头条第三方广告sdk设置角色信息和注册
		if (hasTouTiao) {
			// ACTION "2" reports a level change using ROLE_LEVEL and "3" reports a registration;
			// other actions only reach the account SDK.
			String action = userInfoPrams.get("ACTION");
			if ("2".equals(action)) {
				String roleLevel = userInfoPrams.get("ROLE_LEVEL");
				TouTiaoUtil.levelUpate(roleLevel);
			} else if ("3".equals(action)) {
				TouTiaoUtil.register("belrevex", true);
			}
		}
	}

	@Override
	public void logout(Context context, Object customParam) {
		HLAccountSDK.logout((Activity) context, customParam);
	}

	@Override
	public void exit(Context context, Object customParam, ExitCallback exitCallback) {
		HLAccountSDK.exit(context, customParam, exitCallback);
	}

	@Override
	public void switchAccount(Context context) {
		// Switching account is just a logout with no custom parameter; the account SDK's onLogout
		// listener then informs the game.
		logout(context, null);
	}

	@Override
	public void onPause(Context context) {
		// The base class is notified before the account SDK on every lifecycle callback below.
		super.onPause(context);
		HLAccountSDK.onPause(context);
		// 头条第三方广告sdk前后台切换
		if (hasTouTiao) {
			// False marks the app going to the background; onResume passes true.
			TouTiaoUtil.isResume(context, false);
		}
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);
		HLAccountSDK.onResume(context);
		// 头条第三方广告sdk前后台切换
		if (hasTouTiao) {
			TouTiaoUtil.isResume(context, true);
		}
	}

	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
		HLAccountSDK.onDestroy(context);
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(context, requestCode, resultCode, data);
		HLAccountSDK.onActivityResult(context, requestCode, resultCode, data);
	}

	@Override
	public void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
		HLAccountSDK.setBindPhoneCallback(bindPhoneCallback);
	}
}
