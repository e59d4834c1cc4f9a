/*
 * Holds the channel's login-side settings: screen orientation, login controller, forum and
 * float-window switches, real-name and upgrade prompt modes, and the current user's login info.
 * Setting a non-null login info also refreshes currentDeviceBindAccount, but only when that login
 * was made on this device and has an account, phone or email. setShowRealNameAuthBeforePay also
 * turns on the upgrade-account prompt whenever the mode is positive.
 */
package com.belrevex.sdk.model;

import com.belrevex.open.fastaccess.channel.AccessHttpService;

public class BELREVEXChannelInfo {
	private boolean landscape=false;//true ==横屏
	private String loginController;//登录的控制，weixin、qq等登录，service服务号,null为平台账号登录
	private boolean forum=false;//是否显示论坛
	private boolean clientShow=true;//用来控制sdk使用动态悬浮窗还是客户端悬浮窗
	/**
	 * Boxed so that null, the value until the setter runs, stays distinct from an explicit false.
	 */
	private Boolean autoShowBindPhoneFromServer=null;
	private LoginInfo userLoginInfo;//登录账户的原始信息
	/**
	 * Has no setter; only updateCurrentDeviceBindAccount writes it, so it keeps the last bound
	 * passport even after a later login that has none.
	 */
	private String currentDeviceBindAccount;//当前设备默认绑定的账号
	private boolean bbs=false;//老版本
	private String nodeId;
	//用来控制登录后显示实名认证逻辑
	//0 不管是否认证，不显示，默认值
	//1 未认证过，显示认证界面，认证过不显示
	//2只要没有实名认证就显示界面
	private  int showRealNameAuthAfterLogin;
	//用来控制当显示实名认证界面时，显示升级账号界面
	private  int showUpgradeAccountBeforePay;

	//支付控制显示实名认证界面
	//0 不管是否认证，不显示，默认值
	//1 未认证过，显示认证界面，认证过不显示
	//2只要没有实名认证就显示界面
	private  int showRealNameAuthBeforePay;


	private boolean service=false;//服务号开关{面板服务号}

	/**
	 * Depends on the forum flag alone; clientShow, bbs and service play no part.
	 */
	public boolean isShowFloatWindow(){
		if (this.isForum()) {
			return true;
		}
		return false;
	}

	public boolean isForum() {
		return forum;
	}

	public void setForum(boolean forum) {
		this.forum = forum;
	}

	public Boolean getAutoShowBindPhoneFromServer() {
		return autoShowBindPhoneFromServer;
	}

	public void setAutoShowBindPhoneFromServer(
			Boolean autoShowBindPhoneFromServer) {
		this.autoShowBindPhoneFromServer = autoShowBindPhoneFromServer;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public boolean isBbs() {
		return bbs;
	}

	public void setBbs(boolean bbs) {
		this.bbs = bbs;
	}

	public boolean isService() {
		return service;
	}

	public void setService(boolean service) {
		this.service = service;
	}

	public String getLoginController() {
		return loginController;
	}

	public void setLoginController(String loginController) {
		this.loginController = loginController;
	}

	/**
	 * Takes the first non-null of account, phone and email, in that order. Only null is skipped,
	 * so an empty account still wins over a set phone. For example, with account null and phone
	 * present, the phone is returned.
	 */
	public String getBindPassport(){

		LoginInfo lli = getUserLoginInfo();

		if (lli != null) {

			if (lli.getAccount() != null) return lli.getAccount();

			if (lli.getPhone() != null) return lli.getPhone();
			
			if(lli.getEmail() != null) return lli.getEmail();
			
		}
		return null;
	}
	
	/**
	 * True when the login was created on this device but carries no account, phone or email.
	 */
	public boolean isCurrentDeviceAccountAndNotBind(){

		return (isCurrentDeviceAccount() && getBindPassport() == null);

	}

	private boolean isCurrentDeviceAccountAndHaveBind(){

		return (isCurrentDeviceAccount() && getBindPassport() != null);
		
	}
	
	private void updateCurrentDeviceBindAccount(){

		// Only overwrites when a passport exists; otherwise the previous value stays.
		if (isCurrentDeviceAccountAndHaveBind()){
			
			currentDeviceBindAccount = getBindPassport();
			
		}
		
	}

	private boolean isCurrentDeviceAccount(){

		LoginInfo lli = getUserLoginInfo();

		// The uid must be present too, although only the udid is compared with the device's UDID.
		if (lli != null && lli.getUid() != null && lli.getUdid() != null){
			
			return lli.getUdid().equals(AccessHttpService.getUDID());
			
		}
		
		return false;

	}

	public LoginInfo getUserLoginInfo() {
		return userLoginInfo;
	}

	public void setUserLoginInfo(LoginInfo userLoginInfo) {
		// A null argument is ignored, so the previous login info and bind account remain in place.
		if(userLoginInfo != null){

			this.userLoginInfo = userLoginInfo;

			updateCurrentDeviceBindAccount();
			
		}
		
	}
   
	public boolean isClientShow() {
		return clientShow;
	}

	public void setClientShow(boolean clientShow) {
		this.clientShow = clientShow;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public String getCurrentDeviceBindAccount() {
		return currentDeviceBindAccount;
	}

	public int getShowRealNameAuthAfterLogin() {
		return showRealNameAuthAfterLogin;
	}

	public void setShowRealNameAuthAfterLogin(int showRealNameAuthAfterLogin) {
		this.showRealNameAuthAfterLogin = showRealNameAuthAfterLogin;
	}

	public int getShowUpgradeAccountBeforePay() {
		return showUpgradeAccountBeforePay;
	}

	public void setShowUpgradeAccountBeforePay(int showUpgradeAccountBeforePay) {
		this.showUpgradeAccountBeforePay = showUpgradeAccountBeforePay;
	}

	public int getShowRealNameAuthBeforePay() {
		return showRealNameAuthBeforePay;
	}

	public void setShowRealNameAuthBeforePay(int showRealNameAuthBeforePay) {
		this.showRealNameAuthBeforePay = showRealNameAuthBeforePay;
		// Modes 1 and 2 both force the upgrade flag to 1; zero or a negative mode leaves the flag
		// as it was.
		if(showRealNameAuthBeforePay>0){
			this.setShowUpgradeAccountBeforePay(1);
		}
	}
}
