/*
 * Single entry point for payment. init builds the one instance from the build package and
 * registers a server-callback handler that routes H5 WeChat notifications to Wxh5Pay. pay stores
 * the amount, item name, callback info and a wrapped callback in public fields and then starts
 * PayActivity, which works from that shared state. init must run before pay, or pay fails through
 * the callback. getUId and getNotLoginUid parse fields out of the stored callback info.
 */
package com.belrevex.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.ServerPayCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.pay.activity.PayActivity;
import com.belrevex.sdk.pay.channel.wxh5.Wxh5Pay;
import com.belrevex.sdk.pay.model.ChannelModel;
import com.belrevex.sdk.pay.util.PreferencesUtil;

public class HLPaySDK {
	/**
	 * Null until init. Every public static entry point checks it before use.
	 */
	public static HLPaySDK instance;
	public BuildPackageInfo buildPackageInfo; //包的信息
	public PayCallback payCallback; //sdk由调用者传过来的支付回调函数
	public Integer amount; //产品价格
	public String itemName; //产品名称	
	public BelrevexPayChannelInfo channelInfo; //支付渠道的配置信息
	public PreferencesUtil preferencesUtil; //用SP来存储上次支付成功选择的支付方式
	/**
	 * The wrapped success callback reads its type, so it must be set before a payment succeeds.
	 */
	public ChannelModel channelModel; //存储用于显示在支付页面的数据--如渠道中的图标，可用积分，用户选择的是哪个渠道等
	public String callBackInfo; //由调用者传过来的回调消息
	
	private HLPaySDK(BuildPackageInfo buildPackageInfo,boolean isLandscape){
		this.buildPackageInfo = buildPackageInfo;
		this.channelInfo = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo(), BelrevexPayChannelInfo.class); //都是由调用者传过来的
		this.channelInfo.setLandscape(isLandscape);
		
	}
	
	/**
	 * 获取到Uid
	 */
	public Long getUId(){
		// The uid is field 0. A missing field gives null, which Long.valueOf rejects with an
		// exception.
		String uid = getArg(instance.callBackInfo, 0);
		return Long.valueOf(uid);
	}
	
	/**
	 * 获取NotLoginUid
	 */
	
	public String getNotLoginUid(){
		return getArg(instance.callBackInfo, 2);
	}
	
	// 取回调消息中第一段("|||"分隔)里按"|"分隔的第position个参数
	private String getArg(String str,int position){
		String ret = null;
		// Only the part before the first "|||" is read. For "12|x|abc|||tail", position 0 gives
		// "12" and position 2 gives "abc".
		String[] temps = str.split("\\|\\|\\|");
		if (temps.length != 0){
			String[] args = temps[0].split("\\|");
			// The length check guards short lists, and the literal text "null" counts as absent.
			if (args.length >= position + 1 && !Strings.isNullOrEmpty(args[position]) && !"null".equals(args[position])){
				ret = args[position];
			}
		}
		return ret;
		
	}
	/**
	 * 获取到渠道ID
	 */
	
	public static int getChannelId(){
		// Returns 0 as the value before initialization.
		if (instance == null){
			   LogUtil.e("HLPaySDK必须先进行初始化");
			   return 0;
	      } 
		 return instance.buildPackageInfo.getChannelInfo().getId();
	}
	
	/**
	 * 初始化,由sdk调用
	 * @param channel 用于注册服务端支付回调的渠道接口
	 * @param buildPackageInfo 包的信息
	 * @param isLandscape 是否横屏
	 */
	public static synchronized void init(AbstractChannelInterfaceImpl channel,BuildPackageInfo buildPackageInfo,boolean isLandscape){
		// Repeat calls are ignored, so a later package or orientation never applies.
		// Synchronization keeps two threads from each creating an instance.
		if (instance != null){
			return;
		}
		instance = new HLPaySDK(buildPackageInfo, isLandscape);
		if (channel != null) {
			channel.setServerPayCallback(new ServerPayCallback() {
				@Override
				public void callback(String json) {
					JSONObject jsonObject = JSON.parseObject(json);
					String channel = jsonObject.getString("channel");
					// Notifications from any other channel are ignored.
					if (BelrevexChannelConstants.wxh5_Channel.equals(channel)) {
						Wxh5Pay.processServerCallback();
					}
				}
			});
		}
		
		
	}
	private static void initConfig(String jsonString) {
		try {
			if (instance == null)
				return;
			// Expects an object whose "value" field is itself a JSON string. Any exception,
			// including one from null input, is logged and leaves the previous discount unchanged.
			JSONObject data = JSON.parseObject(jsonString);
			JSONObject config = JSON.parseObject(data.getString("value"));
            instance.channelInfo.setUgt_discountValue(config.getDoubleValue("ugt_discountValue"));
        
        } catch (Exception e) {
            LogUtil.e("initConfig失败！", e);
        }   
		
	}

	/**
	 * 打开支付页面，支付结束后回调callback
	 * @param activity
	 * @param params 支付参数
	 * @param callback
	 */
	public static void pay(Activity activity,PayParams params,final PayCallback callback){
		String initConfigResponse=params.getExtend().get("initConfigResponse");
		initConfig(initConfigResponse);
		// The amount arrives as text and is converted to an Integer here.
		pay(activity,params.getExtend().get("userId"),params.getItemName(),Integer.valueOf(params.getAmount()),params.getCallbackInfo(),callback);
	}
	public static void pay(Activity activity,String uid,String itemName,Integer amount,String callBackInfo,final PayCallback callback){
		// A null callback is only logged, and no payment page opens.
		if(callback==null){
		   LogUtil.e("支付回调不能为NULL");
		 }else{
	      if (instance == null){
		     LogUtil.e("HLPaySDK必须先进行初始化");
		     callback.onFail("must init first!");
	      }else{
		   // Each call replaces the state left by the previous payment.
		   instance.preferencesUtil=new PreferencesUtil(activity);	  
		   instance.callBackInfo = callBackInfo;
		   instance.payCallback=new PayCallback() {
	          public void onSuccess(String result) {
	          	 // The chosen channel type is saved before the caller is told of success, so the
	          	 // next payment can preselect it.
	          	 instance.preferencesUtil.savePayType(instance.channelModel.getType()); //保存通道类型到sp中
	        	 callback.onSuccess(result);
			  }
			
	          public void onFail(String message) {
		  	     callback.onFail(message);
			  }	
		}; 
		instance.amount=amount;
		instance.itemName=itemName;		
		// Started only after all fields are set, because the activity reads them from the
		// instance.
		Intent intent=new Intent(activity,PayActivity.class);
		activity.startActivity(intent);
	  }
	}
  }
	
}
