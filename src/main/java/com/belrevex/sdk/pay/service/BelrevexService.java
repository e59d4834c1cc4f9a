/*
 * Handles the payment module's server calls: it fetches the enabled pay channels, logs that the
 * pay picker was opened, and queries recharge records. Each request other than the log goes
 * through an HttpTask, whose response handler parses the body and reports to an HttpResult
 * callback with either the data or a failure text. The channel reply carries a "value" string with
 * one character per channel, and doPayChannels maps each character to a ChannelModel. The base URL
 * and all parameters are read from HLPaySDK.instance, so that instance must be set up before this
 * class is first used.
 */
package com.belrevex.sdk.pay.service;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.model.ChannelModel;
import com.belrevex.sdk.pay.model.RechargeRecordModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BelrevexService {

	/**
	 * Static and read once when the class loads, so a later change to the access URL in
	 * buildPackageInfo is not seen here.
	 */
	private static String baseUrl = HLPaySDK.instance.buildPackageInfo.getAccessOpenApiUrl();
	
	/**
	 * 获取支付渠道（真正存在）
	 * @param activity
	 */
	public static void getRealPayChannels(Activity activity,final HttpResult<List<ChannelModel>> httpResult){
		String url = baseUrl + "/login/getOpenOrCloseController.hl?channelId="+ HLPaySDK.getChannelId()+"&type=2&version=2";
		new HttpTask(activity,new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				try{
					// Only status 1 leads to parsing; any other status is passed on as a failure
					// that includes the status code.
					if(1 == status){
						if(!Util.checkHttpResponse(msg)){
							httpResult.onFail("请求超时，请稍后再试！");
							return;
						}
						// A reply that is well formed but not a success is turned into a readable
						// reason from its parsed JSON.
						if(!Util.isSuccess(msg)){
							httpResult.onFail(Util.createFailInfo(JSON.parseObject(msg)));
							return;
						}
						// Each character is a channel code, so a value of "ab" yields up to two
						// ChannelModel entries, in the same order.
						String controller  = JSON.parseObject(msg).getString("value");
						Log.d("fastaccess", "开启支付渠道："+controller);
						List<ChannelModel> data = doPayChannels(controller);
						// An empty list, from a blank value or from codes that are all unknown, is
						// reported as a failure and not as an empty success.
						if(data.size() ==0){
							httpResult.onFail("当前版本未开启支付功能");
						}else{
							httpResult.onSuccess(data);
						}
					}else{
						httpResult.onFail("请求失败，status="+status);
					}
				}catch(Exception e){
					LogUtil.e("请求失败，status="+status+",msg="+msg,e);
					httpResult.onFail("请求超时，请稍后再试！");
				}
			}
		}).setUrl(url).executeOnHttpTaskExecutor();
	}
	
	/**
	 * Keeps the order and any duplicates of the codes; unknown codes are logged and skipped.
	 * realPayChannels only feeds the log line, and a null controller throws, which the caller's
	 * catch turns into a failure.
	 */
	private static List<ChannelModel> doPayChannels(String controller){
		List<ChannelModel> toReturnChannels  =new ArrayList<ChannelModel>();
		List<Character> realPayChannels  =new ArrayList<Character>();
		if(controller.length()>0){
			char[] charArr =  controller.toCharArray();
			for (char c : charArr) {
				ChannelModel model = ChannelModel.getByType(c) ;
				if(model==null){
					LogUtil.e("新版本加入不兼容支付渠道，char="+c);
					continue;
				}
				realPayChannels.add(c);
				toReturnChannels.add(model);
			}
			Log.d("fastaccess", "开启支付渠道（真实）："+realPayChannels);
		}
		return toReturnChannels;
	}
	
	/**
	 * 记录调出支付方式日志 
	 */
	public static void saveOpenLog(){
		// Runs on its own thread with a null callback, so the reply is ignored and the caller gets
		// no result or error.
		new Thread(){
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String,String>();
				params.put("channelId", HLPaySDK.getChannelId()+"");
				params.put("productId", HLPaySDK.instance.buildPackageInfo.getProductId()+"");
				params.put("amount", HLPaySDK.instance.amount+"");
				params.put("callBackInfo", HLPaySDK.instance.callBackInfo);
				AccessHttpService.doGet(HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl() + "/savePayLog.hl",params,null);
			}
		}.start();
	}
	
	/**
	 * 查询充值记录
	 */
	public static void getRechargeRecords(Activity activity,final HttpResult<List<RechargeRecordModel>> result){
		long uid = HLPaySDK.instance.getUId();
		String notLoginUid = HLPaySDK.instance.getNotLoginUid();
		// Both ids are sent, so the server can match records for a logged-in user or for a device
		// that is not logged in.
		String url = String.format(HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl() +  "/belrevex_order.hl?uid=%s&notLoginUid=%s",uid,notLoginUid);
		new HttpTask(activity,new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				if(1 == status){
					if(!Util.checkHttpResponse(msg)){
						result.onFail("请求超时，请稍后再试！");
						return ;
					}
					Log.d("fastaccess","请求结果："+msg);
					List<RechargeRecordModel> array_All;
					// The whole body must be a JSON array of RechargeRecordModel; if parsing
					// fails, the raw body is put into the failure text.
					try {
						array_All = JSON.parseArray(msg, RechargeRecordModel.class);
					} catch (Exception e) {
						result.onFail("请求失败，msg=" + msg);
						return;
					}
					result.onSuccess(array_All);
				}else{
					result.onFail("请求失败，status="+status);
				}
			}
		}).setUrl(url).executeOnHttpTaskExecutor();
	}
	
	/**
	 * Callback for these requests, reached from the HttpTask response handler with either the
	 * parsed data or a failure text.
	 */
	public interface HttpResult<T>{
		void onSuccess(T data);
		void onFail(String reason);
	}
}
