/*
 * String codes for the payment channels. HLPaySDK compares wxh5_Channel with the "channel" field
 * of a server pay callback to decide whether to hand the notification to the H5 WeChat flow.
 */
package com.belrevex.sdk.pay;

public class BelrevexChannelConstants {
	public static final String yeepay_Channel="yeepay";//易宝支付
	public static final String wx_Channel="weixin";//微信支付
	public static final String wxh5_Channel = "weixinh5";//微信h5支付
	public static final String ali_Channel="alipay";//支付宝
	public static final String cft_Channel="tenpay";//财付通支付
	
	public static final String union_Channel="unionpay";//银联支付
	public static final String yj_Channel = "yeeyj";//易宝语音支付
	public static final String mo9_Channel="mo9pay";//mo9手机直连支付
	public static final String ugt_Channel="ugpay";//游咖通支付
	public static final String jd_Channel = "jdpay"; //京东支付
	public static final String bd_Channel = "baidupay"; //百度支付

}
