/*
 * Provides a single shared account front end for a game: it reads a JSON config from the app
 * assets, creates the singleton and the HTTP service, and then serves login, logout, community,
 * pay checks and lifecycle forwarding. Login first loads the server's init settings into
 * channelInfo, either from a passed string or by a request, and then opens the login screen. The
 * screen reports back through onLoginFinish, which stores the response, sets isLogined, notifies
 * the game and may open bind, real-name or floating-window UI. beforePay and onPayCheckFinish form
 * a two-step gate that keeps startPayCallback pending between them. All state lives on the static
 * instance, so init must run first.
 */
package com.belrevex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BindPhoneCallback;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.activity.CommunityWebViewActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.floatwindow.MyWindowManager;
import com.belrevex.sdk.floatwindow.RedDotType;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.SaveRecoveryCodeUtil;
import com.belrevex.sdk.utils.ShowLoginToastUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class HLAccountSDK {

	/**
	 * Created only by the first init call and never reset; every static entry point reads its
	 * state through this field.
	 */
	public static HLAccountSDK instance;
	private Activity activity;
	private LoginCallback loginCallback;
	/**
	 * Blocks a second login flow. It is set true just before the login screen opens and cleared
	 * only in onLoginFinish, so until a result arrives, further login calls do nothing.
	 */
	private boolean isLogining = false;
	/**
	 * Set true only by a successful onLoginFinish, and false by logout or by a failed login.
	 */
	public boolean isLogined = false;
	public BuildPackageInfo buildPackageInfo;
	public BELREVEXChannelInfo channelInfo;
	/**
	 * Last successful login response. community, beforePay and queryRealNameStatusAndAge read it
	 * directly, so they require a prior successful login.
	 */
	public BelrevexUserLoginResponse response;
	private String serverName;
	private BindPhoneCallback bindPhoneCallback;// 绑定手机回调
	/**
	 * Holds the pending pay check between beforePay and onPayCheckFinish; null means no check is
	 * in progress.
	 */
	private StartPayCallback startPayCallback;
	private CommonCallback realNameCallback;// 实名制回调

	/**
	 * 是否用浏览器打开社区 true用浏览器访问，false用webview访问
	 */
	private static boolean communityOpenWithBrowser = false;

	/**
	 * The channel's extendInfo JSON string becomes the BELREVEXChannelInfo that later server
	 * settings are written into; channelInterface is not used here.
	 */
	private HLAccountSDK(AbstractChannelInterfaceImpl channelInterface, BuildPackageInfo buildPackageInfo) {
		this.buildPackageInfo = buildPackageInfo;
		channelInfo = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo(), BELREVEXChannelInfo.class);
	}

	/**
	 * Only the first call builds the instance, so later calls replace the activity and callback
	 * but keep the first buildPackageInfo and channelInfo.
	 */
	public synchronized static void init(AbstractChannelInterfaceImpl channelInterface, Activity activity,
			BuildPackageInfo buildPackageInfo, LoginCallback callback) {
		LogUtil.d("HLSDK init");
		if (instance == null) {
			instance = new HLAccountSDK(channelInterface, buildPackageInfo);
		}
		instance.activity = activity;
		instance.loginCallback = callback;
		AccountManager.init(activity);
	}

	/**
	 * If the asset config cannot be read or parsed, this shows a toast and returns with no
	 * instance, which leaves every other entry point in its not-initialised state.
	 */
	public synchronized static void init(Activity activity, LoginCallback callback) {
		BuildPackageInfo buildPackageInfo = getBelrevexLoginConfigInfo(activity);
		if (null == buildPackageInfo) {
			Toast.makeText(activity, "初始化时未找到配置文件", Toast.LENGTH_SHORT).show();
			return;
		} else {
			init(null, activity, buildPackageInfo, callback);
			AccessHttpService.init(activity, buildPackageInfo, 20000, 12000, 3);
		}
	}

	/**
	 * Joins the asset's lines without separators before parsing, which is harmless for JSON. Any
	 * read or parse error, including a missing file, yields null.
	 */
	public static BuildPackageInfo getBelrevexLoginConfigInfo(Activity activity) {
		BuildPackageInfo buildPackageInfo = null;
		InputStream is = null;
		BufferedReader bf = null;
		try {
			is = activity.getAssets().open("belrevex_login_config.json");
			bf = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String temp = null;
			StringBuilder sb = new StringBuilder();
			while ((temp = bf.readLine()) != null) {
				sb.append(temp);
			}
			is.close();
			bf.close();
			buildPackageInfo = JSON.parseObject(sb.toString(), BuildPackageInfo.class);
		} catch (Exception e) {
			buildPackageInfo = null;
			LogUtil.e("初始化失败,读取或者解析hoolai_login_config出错", e);
		}
		return buildPackageInfo;
	}

	public CommonCallback getRealNameCallback() {
		return realNameCallback;
	}

	/**
	 * Must be called after init, because it writes through the instance with no check.
	 */
	public static void setRealNameCallback(CommonCallback realNameCallback) {
		instance.realNameCallback = realNameCallback;
	}

	public static Activity getGameActivity() {
		return instance.activity;
	}

	/**
	 * Runs only when no login is in progress. A null autoShowBindPhoneFromServer means the server
	 * settings are not loaded yet. Once initConfig has set that flag, later calls go straight to
	 * the login screen with no request.
	 */
	public static void login(final Context context, String initConfigResponse) {
		if (null == instance) {
			LogUtil.e("HLAccountSDK必须先进行初始化");
			return;
		}
		try {
			if (instance.isLogining == false) {
				if (null == instance.channelInfo.getAutoShowBindPhoneFromServer()) {
					if (!TextUtils.isEmpty(initConfigResponse)) {
						instance.initConfig(context, initConfigResponse);
					} else {
						// 向服务端请求初始化配置
						String url = instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/getInitConfig.hl?channelId="
								+ instance.buildPackageInfo.getChannelInfo().getId();
						// The context must be an Activity, because it is cast here.
						new HttpTask((Activity) context, new AsyncHttpResponse() {

							@Override
							public void getMsg(int status, String response) {
								LogUtil.d("response=" + response);
								// On a failed request isLogining stays false, so the game can call
								// login again.
								if (status != 1) {
									Toast.makeText(context, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
									instance.loginCallback.onLoginFailed("请求超时，请稍后再试！");
									return;
								} else {
									// 服务端请求成功
									instance.initConfig(context, response);
								}
							}
						}).setUrl(url).executeOnHttpTaskExecutor();
					}
				} else {
					instance.isLogining = true;
					instance.startLoginHeadActivity(context);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

	public static boolean isLogined() {
		if (instance == null) {
			return false;
		} else {
			return instance.isLogined;
		}
	}

	/**
	 * The response is a wrapper whose "value" field holds the settings as a JSON string. Text
	 * flags match "true" in any case, so a missing flag reads as false, and getIntValue turns a
	 * missing number into 0. For example, a value of {"nodeId":7,"bbs":"TRUE"} gives nodeId "7",
	 * bbs true and every other flag false or 0.
	 */
	private void initConfig(Context context, String response) {
		try {
			JSONObject responseJson = JSON.parseObject(response);
			responseJson = JSON.parseObject(responseJson.getString("value"));
			// 是否线上自动弹窗
			instance.channelInfo.setAutoShowBindPhoneFromServer("true".equalsIgnoreCase(responseJson
					.getString("autoShowBindPhone")));
			instance.channelInfo
					.setShowRealNameAuthAfterLogin(responseJson.getIntValue("showRealNameAuthAfterLogin"));
			// 支付前是否显示升级的弹窗
			instance.channelInfo.setShowUpgradeAccountBeforePay(responseJson.getIntValue("showUpgradeAccountBeforePay"));
			// 支付前是否线上实名制弹窗
			instance.channelInfo.setShowRealNameAuthBeforePay(responseJson.getIntValue("showRealNameAuthBeforePay"));
			// nodeId is stored as text, so a missing value becomes "0".
			instance.channelInfo.setNodeId(responseJson.getIntValue("nodeId") + "");
			instance.channelInfo.setForum("true".equalsIgnoreCase(responseJson.getString("openForum")));
			instance.channelInfo.setService("true".equalsIgnoreCase(responseJson.getString("service")));
			instance.channelInfo.setBbs("true".equalsIgnoreCase(responseJson.getString("bbs")));
			// 登录渠道控制
			instance.channelInfo.setLoginController(responseJson.getString("channels"));
			// 是否屏幕横竖版,如果是true,就是横版，如果是false,就是竖版
			instance.channelInfo.setLandscape("true".equalsIgnoreCase(responseJson.getString("landscape")));
			// 根据服务器决定界面类型
			UISwitchUtil.setUiType(responseJson.getString("uitype"));
			// 是否显示礼包图标
			UISwitchUtil.setGiftPng(1 == responseJson.getIntValue("showGiftIcon"));

			// 含udid的登录信息
			String udidInfo = responseJson.getString("loginInfo");
			// The login info is taken only when its text contains "udid". It is then parsed into a
			// LoginInfo.
			if (!Strings.isNullOrEmpty(udidInfo) && udidInfo.contains("udid")) {
				instance.channelInfo.setUserLoginInfo(JSON.parseObject(
						responseJson.getJSONObject("loginInfo").toJSONString(), LoginInfo.class));
			}
			// Both steps run only after every setting parsed without error; any exception above is
			// reported to the game as a failed login instead.
			instance.isLogining = true;
			instance.startLoginHeadActivity(context);
		} catch (Exception e) {
			LogUtil.e("初始化失败！", e);
			Toast.makeText(context, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
			instance.loginCallback.onLoginFailed("请求超时，请稍后再试！");
		}
	}

	/**
	 * Opens the account screen only when logged in, and does nothing otherwise.
	 */
	public static void accountManage() {
		LogUtil.d("HLSDK accountManage");
		if (null == instance) {
			LogUtil.e("HLAccountSDK必须先进行初始化");
			return;
		}
		if (instance.isLogined) {
			BaseContentActivity.start(instance.activity, BaseContentActivity.Type_Logout);
		}
	}

	public static void community() {
		if (null == instance) {
			LogUtil.e("HLAccountSDK必须先进行初始化");
			return;
		}
		final Activity activity = instance.activity;
		// When not logged in, this starts the login flow and returns, so the game has to call
		// community again after login succeeds.
		if (instance.isLogined == false) {
			login(activity, "");
			return;
		}
		final UserLoginResponse response = instance.response;
		String bbsUrl = instance.buildPackageInfo.getCommunity_back() + "/user/sdkLogin.hl";
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessOpenApiAccessToken", response.getAccessToken());
		params.put("userId", response.getUid() + "");
		params.put("channel", response.getChannel());
		params.put("channelUid", response.getChannelUid());
		params.put("productId", instance.buildPackageInfo.getProductId() + "");
		params.put("nickname", response.getNickName());
		// Comes from setUserExtData, so it is null if that was never called.
		params.put("serverName", instance.serverName);
		params.put("nodeId", instance.channelInfo.getNodeId());
		new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				if (1 == status) {
					if (!Util.isSuccess(msg)) {
						BelrevexToast.makeText(activity, "社区登录失败，msg=" + msg, Toast.LENGTH_LONG).show();
					} else {
						// The front-end URL takes the token, uid and serverName returned by the
						// community login, not the SDK's own values. The names are URL-encoded.
						StringBuilder sb = new StringBuilder(instance.buildPackageInfo.getCommunity_front());
						// The reply's "data" field holds a JSON string, so it is parsed a second
						// time.
						JSONObject loginResult = JSON.parseObject(JSON.parseObject(msg).getString("data"));
						sb.append("?accessOpenApiAccessToken=").append(loginResult.getString("accessToken"));
						sb.append("&uid=").append(loginResult.get("userId"));
						sb.append("&channel=").append(response.getChannel());
						sb.append("&channelUid=").append(response.getChannelUid());
						sb.append("&productId=").append(instance.buildPackageInfo.getProductId());
						sb.append("&nickName=").append(Uri.encode(response.getNickName()));
						sb.append("&serverName=").append(Uri.encode(loginResult.getString("serverName")));
						sb.append("&nodeId=").append(instance.channelInfo.getNodeId());
						sb.append("&logo=").append(loginResult.getString("logo"));
						// The same URL opens either in an external browser or in the SDK's web
						// view activity, depending on the static flag.
						if (communityOpenWithBrowser) {
							Uri content_url = Uri.parse(sb.toString());
							Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
							activity.startActivity(intent);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("url", sb.toString());
							Intent intent = new Intent(activity, CommunityWebViewActivity.class);
							intent.putExtras(bundle);
							activity.startActivity(intent);
						}
					}
				} else {
					BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
				}
			}
		}).setUrl(bbsUrl).setParams(params).executeOnHttpTaskExecutor();

	}

	/**
	 * Only the ZONE_NAME entry is kept, and it is later sent as serverName in community requests.
	 * A missing key stores null.
	 */
	public static void setUserExtData(Context context, Map<String, String> extData) {
		if (null == instance) {
			LogUtil.e("HLAccountSDK必须先进行初始化");
			return;
		}
		instance.serverName = extData.get("ZONE_NAME");
	}

	/**
	 * The context must be an Activity, because it is cast for the screen start.
	 */
	private void startLoginHeadActivity(Context context) {
		LogUtil.d("HLSDK startLoginHeadActivity");
		BaseContentActivity.start((Activity) context, BaseContentActivity.Type_Login);
	}

	/**
	 * Clears the stored login type and isLogined but keeps response. The floating window is told
	 * only when both window flags are on.
	 */
	public static void logout(final Activity activity, Object gameCustomParam) {
		if (null == instance) {
			LogUtil.e("HLAccountSDK必须先进行初始化");
			return;
		}
		if (instance.channelInfo.isShowFloatWindow() && instance.channelInfo.isClientShow()) {
			MyWindowManager.onLogout();
		}
		AccountManager.clearLoginType();
		instance.isLogined = false;
		instance.loginCallback.onLogout("登出SDK");
	}

	/**
	 * Although this is an instance method, it reads the callback through the static instance.
	 */
	public void doBindPhoneSuccess() {
		LogUtil.d("HLSDK doBindPhoneSuccess " + (instance.bindPhoneCallback != null));
		if (instance.bindPhoneCallback != null) {
			instance.bindPhoneCallback.onBindSuccess();
		}
	}

	/**
	 * Only requires init and then hands the exit to the game's callback; context and
	 * gameCustomParam are not used.
	 */
	public static void exit(final Context context, Object gameCustomParam, ExitCallback exitCallback) {
		LogUtil.i("退出SDK");
		if (null == instance) {
			LogUtil.e("HLAccountSDK必须先进行初始化");
			return;
		}
		exitCallback.onCustomExit("退出SDK");
	}

	/**
	 * The checks run in this order. A trial login with the upgrade flag at 1 opens the bind
	 * screen. Otherwise, a real-name flag of 1 or more, together with an unverified belrevex
	 * login, opens the real-name screen. Any other case passes at once. For example, with the
	 * upgrade flag at 0, the real-name flag at 2 and an unverified belrevex login, the real-name
	 * screen opens and the callback waits for onPayCheckFinish.
	 */
	public static void beforePay(final Context context, StartPayCallback startPayCallback) {
		LogUtil.d("HLSDK beforePay");
		instance.startPayCallback = startPayCallback;
		int loginType = AccountManager.getLoginType();
		if (instance.channelInfo.getShowUpgradeAccountBeforePay() == 1 && loginType == LoginTypeConstants.tryLogin) {
			BaseContentActivity.start((Activity) context, BaseContentActivity.Type_Bind);
		} else if (instance.channelInfo.getShowRealNameAuthBeforePay() >= 1 && !instance.response.isRealNameAuth()
				&& AccountManager.getLoginType() == LoginTypeConstants.belrevex) {
			BaseContentActivity.start((Activity) context, BaseContentActivity.Type_RealNameAuth);
		} else {
			startPayCallback.onSuccess();
			instance.startPayCallback = null;
		}
	}

	/**
	 * resultCode tells which check screen closed. After the bind screen: a login still of the
	 * trial type fails; otherwise, if real-name is required and the user is unverified, the
	 * real-name screen opens and the callback stays pending; else the check passes. Any other
	 * resultCode clears the callback without calling it.
	 */
	public static void onPayCheckFinish(final Context context, int resultCode) {
		LogUtil.d("HLSDK onPayCheckFinish");
		if (instance.startPayCallback != null) {
			if (resultCode == BaseContentActivity.Type_Bind) {
				if (AccountManager.getLoginType() == LoginTypeConstants.tryLogin) {
					instance.startPayCallback.onFail("只有升级为正式帐号才可以支付");
					instance.startPayCallback = null;
					return;
				} else if (instance.channelInfo.getShowRealNameAuthBeforePay() >= 1
						&& !instance.response.isRealNameAuth()) {
					BaseContentActivity.start((Activity) context, BaseContentActivity.Type_RealNameAuth);
					return;
				}
				instance.startPayCallback.onSuccess();
			} else if (resultCode == BaseContentActivity.Type_RealNameAuth) {
				// Only flag 2 blocks an unverified account. With flag 1, an unverified user still
				// reaches onSuccess; with flag 2, the same user gets onFail.
				if (instance.channelInfo.getShowRealNameAuthBeforePay() == 2 && !instance.response.isRealNameAuth()) {
					instance.startPayCallback.onFail("实名认证的帐号才可以支付");
				} else {
					instance.startPayCallback.onSuccess();
				}
			}
			// Cleared on each path that does not return early, so a later check cannot reuse this
			// callback.
			instance.startPayCallback = null;
		}
	}

	public static void onPause(final Context context) {
		if (null == instance) {
			LogUtil.d("HLAccountSDK必须先进行初始化");
		} else {
			// The floating window is forwarded lifecycle events only when the channel enables it
			// and a belrevex login has marked it shown.
			if (instance.channelInfo.isShowFloatWindow() && instance.channelInfo.isClientShow()) {
				MyWindowManager.onPause();
			}
		}
	}

	public static void onResume(final Context context) {
		if (null == instance) {
			LogUtil.d("HLAccountSDK 还没有初始化（游戏刚启动时打印这个日志属于正常情况）");
		} else {
			if (instance.channelInfo.isShowFloatWindow() && instance.channelInfo.isClientShow()) {
				MyWindowManager.onResume();
			}
		}
	}

	public static void onDestroy(final Context context) {
		if (null == instance) {
			LogUtil.e("HLAccountSDK必须先进行初始化");
		} else {
			if (instance.channelInfo.isShowFloatWindow() && instance.channelInfo.isClientShow()) {
				MyWindowManager.onDestroy();
			}
		}
	}

	/**
	 * Receives the result of the pay gate: onSuccess lets payment go ahead, and onFail carries the
	 * reason it is blocked.
	 */
	public interface StartPayCallback {
		void onSuccess();

		void onFail(String msg);
	}

	public static void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
		if (null == instance) {
			LogUtil.e("HLAccountSDK必须先进行初始化");
			return;
		}
		instance.bindPhoneCallback = bindPhoneCallback;
	}

	/**
	 * A failure with no response, which still goes through the isLogining guard in onLoginFinish.
	 */
	public static void onLoginFail(String msg) {
		onLoginFinish(false, null, "", 0, false, msg);
	}

	/**
	 * A result is ignored unless a login is in progress, so duplicate or unsolicited results are
	 * dropped. On success, the user login info comes from the extendInfo "logininfo" string if
	 * present, or else is built from the response. The response is stored in both places before
	 * the game callback runs, and only then does follow-up UI open.
	 */
	public static void onLoginFinish(boolean success, final BelrevexUserLoginResponse response, String loginAccount,
			int loginType, boolean needAlert, String msg) {

		try {
			LogUtil.d("HLSDK onLoginFinish");
			if (instance.isLogining == true) {
				instance.isLogining = false;
				if (success == true) {
					if (response.getExtendInfo() != null && response.getExtendInfo().get("logininfo") != null) {

						instance.channelInfo.setUserLoginInfo(JSON.parseObject((String) response.getExtendInfo().get(
								"logininfo"), LoginInfo.class));
					} else {
						LoginInfo tmpInfo = new LoginInfo();
						tmpInfo.setUid(response.getUid());
						tmpInfo.setChannel(response.getChannel());
						tmpInfo.setChannelUid(response.getChannelUid());
						// The device UDID is recorded only for trial logins.
						if (LoginTypeConstants.tryLogin == loginType) {
							tmpInfo.setUdid(AccessHttpService.getUDID());
						}
						instance.channelInfo.setUserLoginInfo(tmpInfo);
					}
					AbstractChannelInterfaceImpl.userLoginResponse = response;
					instance.response = response;
					instance.isLogined = true;
					instance.loginCallback.onLoginSuccess(response);
					// The recovery-code, bind, floating-window and real-name follow-ups apply only
					// to login types that isBelrevexLogin accepts.
					if (LoginTypeConstants.isBelrevexLogin(loginType)) {
						// When the recovery-code alert is shown, the automatic bind screen is
						// skipped for this login.
						if (needAlert) {
							SaveRecoveryCodeUtil.alertRecoveryCode(instance.activity, response);
						} else {
							// The bind screen opens only when the server flag is on, the
							// post-login real-name mode is not 2, and the login is of the trial
							// type.
							if (instance.channelInfo.getAutoShowBindPhoneFromServer()
									&& instance.channelInfo.getShowRealNameAuthAfterLogin() != 2 && loginType == LoginTypeConstants.tryLogin) {
								BaseContentActivity.start(instance.activity, BaseContentActivity.Type_Bind);
							}
						}
						if (instance.channelInfo.isShowFloatWindow()) {
							instance.channelInfo.setClientShow(true);
							MyWindowManager.init(instance.activity, (WindowManager) instance.activity
									.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
						}
						// For an unverified user, mode 1 opens the real-name screen only for a
						// belrevex login, mode 2 shows the toast alert for any of these login
						// types, and other values do nothing.
						if (!instance.response.isRealNameAuth()) {
							if (instance.channelInfo.getShowRealNameAuthAfterLogin() == 1 && loginType == LoginTypeConstants.belrevex) {
								BaseContentActivity.start(instance.activity, BaseContentActivity.Type_RealNameAuth);
							} else if (instance.channelInfo.getShowRealNameAuthAfterLogin() == 2) {
								ShowLoginToastUtil.alert(getGameActivity(), loginType);
							}
						}
					}
				} else {
					instance.isLogined = false;
					AccountManager.clearLoginType();
					instance.loginCallback.onLoginFailed(msg);
				}
			}
		} catch (Exception e) {
			// isLogining is already cleared at this point, so an exception, for example from a
			// null response on success, ends the flow as a failure.
			instance.loginCallback.onLoginFailed(e.getMessage());
			LogUtil.e(e.getMessage(), e);
		}
	}

	public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		// Only logs the request code; no result is handled here.
		LogUtil.d("requestCode=" + requestCode);
	}

	public static void showOrHideRedDot(boolean isShow, RedDotType type) {
		LogUtil.d("HLSDK showOrHideRedDot");
		// Forwards straight to the floating window, with no init check.
		MyWindowManager.showOrHideRedDot(isShow, type);
	}

	/**
	 * Requires a logged-in response. On a reply with status 1 and success, the callback gets true
	 * and the "value" text; in every other case it gets false and no data. The first argument is
	 * always 0.
	 */
	public static void queryRealNameStatusAndAge(final Context context, final CommonCallback commonCallback) {
		String url = instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/realNameAndAge.hl";
		Map<String, String> params = new HashMap<String, String>();
		params.put("productId", instance.buildPackageInfo.getProductId() + "");
		params.put("accessToken", instance.response.getAccessToken());
		params.put("uid", instance.response.getUid() + "");
		params.put("channelUid", instance.response.getChannelUid());
		params.put("channel", instance.response.getChannel());
		new HttpTask((Activity) context, new AsyncHttpResponse() {

			@Override
			public void getMsg(int status, String response) {
				LogUtil.d("response=" + response);
				if (status == 1 && Util.isSuccess(response)) {
					String valueStr = JSON.parseObject(response).getString("value");
					commonCallback.process(0, true, valueStr);
				} else {
					commonCallback.process(0, false);
				}
			}
		}).setUrl(url).setParams(params).executeOnHttpTaskExecutor();
	}
}
