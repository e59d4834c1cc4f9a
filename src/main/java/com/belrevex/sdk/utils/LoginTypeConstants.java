/*
 * Integer codes for the login methods, with helpers that group them.
 */
package com.belrevex.sdk.utils;

/**
 * 登录方式常量
 */
public class LoginTypeConstants {
	/**
	 * 默认值
	 */
	public static final int defaultType = -1;
	/**
	 * 内部登录
	 */
	public static final int belrevex = 0;
	/**
	 * QQ
	 */
	public static final int qq = 1;
	/**
	 * 微信
	 */
	public static final int wx = 2;
	/**
	 * 微博
	 */
	public static final int wb = 3;
	
	/**
	 * 游客登录
	 */
	public static final int tryLogin = -2;
	/**
	 * 恢复码登录
	 */
	public static final int recoveryCodeLogin = -3;
	
	/**
	 * 是内部登录 
	 * @param loginType
	 * @return
	 */
	public static boolean isBelrevexLogin(int loginType){
		// True for internal (0), guest (-2) and recovery-code (-3) logins; the third-party codes 1
		// to 3 return false.
		return loginType==belrevex||loginType== tryLogin||loginType== recoveryCodeLogin;
	}
	
	/**
	 * True only for guest and recovery-code logins.
	 */
	public static boolean isNeedBind(int loginType){
		return loginType== tryLogin||loginType==recoveryCodeLogin;
	}
	
	public static final int SMS_TO_PHONE_COUNT = 200;
}
