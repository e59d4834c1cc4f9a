/*
 * Extends the login response with binding and real-name checks that read its extend-info map. The
 * binding checks parse the "logininfo" JSON string held there. isRealNameAuth reads "realName" and
 * "identityCard" and caches the card number, which getIdentityCard returns masked.
 */
package com.belrevex.sdk.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class BelrevexUserLoginResponse extends UserLoginResponse{
	
	private String identityCard;//记录身份证号
	
	// 判断是否绑定手机号
	public boolean isBindPhone(){
		return isBind("phone");
	}
	
	// 判断是否绑定邮箱
	public boolean isBindEmail(){
		return isBind("email");
	}
	
	// 判断是否绑定账号
	public boolean isBindAccount(){
		return isBind("account");
	}
	
	/**
	 * Returns false when the map is absent, "logininfo" is missing, or the key's value is null or
	 * empty.
	 */
	private boolean isBind(String key){
		boolean isBind = false;
		Map<String, Object> extendInfo = getExtendInfo();
		
		if(extendInfo != null){
			String logininfo = (String) extendInfo.get("logininfo");
			
			if(logininfo != null){
				String str = JSON.parseObject(logininfo).getString(key);
				if(!TextUtils.isEmpty(str)){
					isBind = true;
				}
			}
			
		}
		
		return isBind;
	}
	
	/**
	 * 如果身份证号超过四位,则只保留前三位和后四位,中间以"****"代替
	 */
	public String getIdentityCard(){
		if(identityCard != null && identityCard.length() > 4){
			// For example, "ABCDEFGHIJ" becomes "ABC****GHIJ"; at five or six characters the two
			// kept ends overlap.
			return identityCard.substring(0, 3) + "****" + identityCard.substring(identityCard.length() - 4);
		}
		return identityCard;
	}
	/**
	 * 判断玩家是否已实名认证
	 */
	public boolean isRealNameAuth(){
		boolean isRealNameAuth=false;
		Map<String, Object> extendInfo = getExtendInfo();
		if(extendInfo != null){
			String realName = (String)extendInfo.get("realName");
			// Refreshes the cached card number from the map, even to null, so getIdentityCard only
			// reflects the map after this call or onRealNameAuthSuccess.
			identityCard = (String)extendInfo.get("identityCard");
			if (!Strings.isNullOrEmpty(realName)&&!Strings.isNullOrEmpty(identityCard)){
				isRealNameAuth=true;
			}
		}
		return isRealNameAuth;
	}
	
	/**
	 * 实名认证提交成功后将信息保存到UserLoginResponse中
	 * @param realName 真实姓名
	 * @param identityCard 身份证号码
	 */
	public void onRealNameAuthSuccess(String realName,String identityCard ){
		Map<String, Object> extendInfo = getExtendInfo();
		// Creates and attaches the map when it is absent, so the values stored here are seen by
		// later isRealNameAuth calls.
		if(extendInfo == null){
			extendInfo = new HashMap<String, Object>();
			this.setExtendInfo(extendInfo);
		}
		extendInfo.put("realName", realName);
		extendInfo.put("identityCard", identityCard);
		this.identityCard = identityCard;
	}
}
