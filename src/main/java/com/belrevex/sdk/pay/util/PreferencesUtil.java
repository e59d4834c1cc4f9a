/*
 * Stores the last used pay channel code as an int in a private SharedPreferences file.
 */
package com.belrevex.sdk.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	private static final String PREF_NAME = "hl_sdk_pay_pref";
	private SharedPreferences sp ;
	
	private static final String LAST_PAY_TYPE = "hl_last_pay_type";
	
	public PreferencesUtil(Context mContext ){
		sp = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
	}
	
	/**
	 * 保存支付类型
	 * @param type
	 */
	public void savePayType(char type){
		sp.edit().putInt(LAST_PAY_TYPE, type).apply();
	}
	
	/**
	 * 上次使用支付渠道
	 * @return 返回-1表示不存在
	 */
	public char getLastPayType(){
		// When nothing is stored, the default -1 cast to char becomes 65535, so callers must
		// compare with (char) -1 and not with -1.
		return (char)sp.getInt(LAST_PAY_TYPE, -1);
	}
	
}
