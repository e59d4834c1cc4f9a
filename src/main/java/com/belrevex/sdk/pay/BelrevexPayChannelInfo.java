/*
 * Payment settings that HLPaySDK parses from the channel's extend-info JSON. The landscape value
 * is overwritten by init, and the discount value is replaced by initConfig before each pay.
 */
package com.belrevex.sdk.pay;

public class BelrevexPayChannelInfo {
	private boolean landscape=false;//true ==横屏
	private String yeepay_p1_MerId;//易宝支付的商家号
	private String ugt_appId;
	/**
	 * Default used only when neither the extend info nor a successful initConfig supplies another
	 * value.
	 */
	private double ugt_discountValue=8.5;
	public boolean isLandscape() {
		return landscape;
	}
	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}
	public String getYeepay_p1_MerId() {
		return yeepay_p1_MerId;
	}
	public void setYeepay_p1_MerId(String yeepay_p1_MerId) {
		this.yeepay_p1_MerId = yeepay_p1_MerId;
	}
	public String getUgt_appId() {
		return ugt_appId;
	}
	public void setUgt_appId(String ugt_appId) {
		this.ugt_appId = ugt_appId;
	}
	public double getUgt_discountValue() {
		return ugt_discountValue;
	}
	public void setUgt_discountValue(double ugt_discountValue) {
		this.ugt_discountValue = ugt_discountValue;
	}
}
