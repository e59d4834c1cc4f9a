/*
 * Checks account and password input. On failure it shows a short toast with the matching string
 * resource and returns false.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.widget.Toast;

import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;

public class BelrevexCheckUtil {

	/**
	 * 检查账号信息
	 * @param t
	 * @param account
	 * @return
	 */
	public static boolean checkAccountAndToast(Activity t,String account){
		boolean result = false;
		// The length must be 4 to 20 inclusive before Util.checkAccount is called, so "abc" fails
		// on length alone.
		if(account.length()>=4&&account.length()<=20 &&Util.checkAccount(account)){
			result = true;
		}else{
			BelrevexToast.makeText(t,t.getResources().getString(R.string.hl_ilegal_account_msg),Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	/**
	 * 检查密码信息
	 * @param t
	 * @param password
	 * @return
	 */
	public static boolean checkPasswordAndToast(Activity t,String password){
		boolean result = false;
		if(!Util.checkPassword(password)){
			BelrevexToast.makeText(t,t.getResources().getString(R.string.hl_ilegal_password_msg),Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
}
