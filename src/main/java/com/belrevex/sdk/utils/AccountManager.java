/*
 * Keeps the remembered accounts (uid, account, password, login type) in a static list, ordered
 * with the most recently stored first, and mirrors it as one JSON string in the "userInfo"
 * preferences. The last login type is kept under its own key. init must run first: it opens the
 * preferences, moves any old per-index records into the JSON form, then reloads the list from that
 * JSON. Every change rewrites the whole JSON with a synchronous commit.
 */
package com.belrevex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧重于 多账号的管理 与 永久性的存储
 */
public class AccountManager {

	/**
	 * 游客会用的关键字
	 */
	public static final String SP_GUEST = "guest";
	public static final String SP_GUEST_CN = "游客";
	
	/**
	 * Stays null until init, so any method that reads or writes preferences before init throws.
	 */
	private static SharedPreferences sp = null;
	private static final String SP_LOGIN_TYPE = "type";
	
	private static final String SP_LOGIN_ACCOUNT_JSON = "jsonAccounts";
	private static final String SP_LOGIN_ACC_COUNT_KEY = "COUNT";
	private static final String SP_LOGIN_UN_KEY = "userName";
	private static final String SP_LOGIN_PWD_KEY = "password";
	
	/**
	 * Replaced by the parsed list in restoreAccounts; the list indexes used by callers are
	 * positions in this order.
	 */
	private static List<AccountInfo> saveAccounts = new ArrayList<AccountInfo>();
	
	/**
	 * 获取登录记录
	 * @param context
	 */
	public static void init(Context context){
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Migration must run first because it writes the JSON that restoreAccounts then reads back
		// into the list.
		oldToNew();
		restoreAccounts();
	}

	/**
	 * 老数据的迁移
	 */
	private static void oldToNew() {
		String jstr = sp.getString(SP_LOGIN_ACCOUNT_JSON, "");
		// Once JSON exists, even "[]", the migration has already run and is skipped.
		if(jstr.length()>0){//无需处理NEW数据
			return;
		}
		// In the old format, COUNT=2 means keys userName0, password0, userName1 and password1;
		// each record gets a null uid and the default login type.
		int count = sp.getInt(SP_LOGIN_ACC_COUNT_KEY, 0);
		for (int i = 0; i < count; i++) {
			String un = sp.getString(SP_LOGIN_UN_KEY+i, "");
			String pwd = sp.getString(SP_LOGIN_PWD_KEY+i, "");
			AccountInfo info = new AccountInfo(un, pwd);
			saveAccounts.add(info);
		}
		doSaveAccounts();
	}

	/**
	 * Only the first entry with a matching account is renamed, and nothing is written when none
	 * matches.
	 */
	public static void replacePhone(String oldPhone, String newPhone) {
		AccountInfo info = getAccountInfoByAccount(oldPhone);
		if(info!=null){
			info.setAccount(newPhone);
			doSaveAccounts();
		}
	}
	
	/**
	 * 获取保存的账号数
	 * @return
	 */
	public static int getmCount() {
		return saveAccounts.size();
	}

	/**
	 * 获取账号
	 * @return
	 */
	public static List<String> getmUserNames() {
		List<String> names = new ArrayList<String>();
		for (AccountInfo accountInfo : saveAccounts) {
			names.add(accountInfo.getAccount());
		}
		return names;
	}
	
	/**
	 * 恢复缓存记录
	 */
	private static void restoreAccounts(){
		try {
			String jstr = sp.getString(SP_LOGIN_ACCOUNT_JSON, "");
			// If parsing throws, the exception is logged and the current list is kept.
			saveAccounts = JSON.parseArray(jstr, AccountInfo.class);
		} catch (Exception e) {
			LogUtil.e(e.getMessage(),e);
		}
	}
	
	private static void doSaveAccounts() {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_LOGIN_ACCOUNT_JSON, JSON.toJSONString(saveAccounts));
		edit.commit();
	}

	/**
	 * Returns the first entry whose account equals the given one, or null.
	 */
	private static AccountInfo getAccountInfoByAccount(String account) {
		AccountInfo toReturn = null;
		for (AccountInfo info : saveAccounts) {
			if(info.getAccount().equals(account)){
				toReturn = info;
				break;
			}
		}
		return toReturn;
	}

	/**
	 * The index follows the same order as getmUserNames, so a position picked from that list
	 * selects the same entry.
	 */
	public static AccountInfo getAccountByIndex(int index) {
		return saveAccounts.get(index);
	}
	
	public static void removeAccountByIndex(int index){
		saveAccounts.remove(index);
		doSaveAccounts();
	}
	

	/**
	 * Drops this uid's guest and recovery-code entries first, so the newly stored account replaces
	 * them and is not kept beside them.
	 */
	public static void removeGuestRecoveryAndStoreNew(Long uid,String account, String password,int loginType) {
		removeByUidAndLoginType(uid, LoginTypeConstants.tryLogin,LoginTypeConstants.recoveryCodeLogin);
		
		storeAccount(uid,account, password,loginType);//保存新的
	}
	
	/**
	 * Walks backwards so that a removal does not shift entries that are still to be visited.
	 * Entries with a null uid are never removed, and the list is written even when nothing
	 * changed.
	 */
	private static void removeByUidAndLoginType(Long uid,int ... loginTypes){
		int c = saveAccounts.size();
		for (int i = c-1; i >=0; i--) {
			AccountInfo accountInfo = saveAccounts.get(i);
			if(accountInfo.getUid() != null && accountInfo.getUid().equals(uid)){
				for (int type : loginTypes) {
					if(accountInfo.getLoginType()==type){
						saveAccounts.remove(accountInfo);
					}
				}
			}
		}
		doSaveAccounts();
	}

	public static void removeGuestByUid(Long uid) {
		removeByUidAndLoginType(uid, LoginTypeConstants.tryLogin);
	}

	/**
	 * 存储账号信息
	 * @param account
	 * @param pwd
	 * @param loginType：-2表示游客
	 */
	public static void storeAccount(Long uid,String account, String pwd,int loginType) {
		// The login type is saved before the password check, so logins with an empty password
		// still record their type.
		storeLoginType(loginType);
		if(Strings.isNullOrEmpty(pwd)){//不存储null值
			return;
		}
		AccountInfo accountInfo = getAccountInfoByAccount(account);
		// A new account goes to the front; an existing one is moved to the front and all its
		// fields are overwritten.
		if(accountInfo==null){
			saveAccounts.add(0,new AccountInfo(uid,account, pwd,loginType));
		}else{
			if(accountInfo != saveAccounts.get(0)){//增加到最前面 
				saveAccounts.remove(accountInfo);
				saveAccounts.add(0, accountInfo);
				
			}
			accountInfo.setPassword(pwd);
			accountInfo.setAccount(account);
			accountInfo.setUid(uid);
			accountInfo.setLoginType(loginType);
		}
		doSaveAccounts();
	}
	
	/**
	 * 按uid更新密码
	 * @param password
	 */
	public static void updatePwdByUid(Long uid,String password,int loginType){
		// uid must not be null; every entry with an equal uid gets the new password, and entries
		// with a null uid never match.
		storeLoginType(loginType);
		for (AccountInfo accountInfo : saveAccounts) {
			if(uid.equals(accountInfo.getUid())){
				accountInfo.setPassword(password);
			}
		}
		doSaveAccounts();
	}
	
	public static void storeLoginType(int loginType) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_LOGIN_TYPE, loginType);
		editor.commit();
	}
	
	/**
	 * 删除登录信息
	 */
	public static void clearLoginType(){
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(SP_LOGIN_TYPE);
		editor.commit();
	}
	
	
	/**
	 * @return result == -1 !login else it == loginType
	 */
	public static int getLoginType() {
		// Returns -1 when no type is stored, including after clearLoginType.
		return sp.getInt(SP_LOGIN_TYPE, LoginTypeConstants.defaultType);
	}
	
	/**
	 * One remembered account, written to and read from the JSON list through its getters and
	 * setters; fastjson uses the no-argument constructor to build instances.
	 */
	public static class AccountInfo{
		/**
		 * 可为空
		 */
		private Long uid;
		private String account;
		private String password;
		private int loginType;
		
		public AccountInfo(){}
		
		public AccountInfo(Long uid, String account, String password,int loginType) {
			super();
			this.uid = uid;
			this.password = password;
			this.account = account;
			this.loginType = loginType;
		}
		/**
		 * Used by the migration of old records: the uid is null and the login type is the default.
		 */
		public AccountInfo(String account, String password) {
			this(null,account,password,LoginTypeConstants.defaultType);
		}

		
		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public Long getUid() {
			return uid;
		}
		public void setUid(Long uid) {
			this.uid = uid;
		}
		
		public int getLoginType() {
			return loginType;
		}

		public void setLoginType(int loginType) {
			this.loginType = loginType;
		}
	}
}
