/*
 * Screen that binds the current login session to a named account. It reads the account and, for
 * login types that need binding, a password, then posts them with the session token and ids to the
 * bindAccount endpoint. On success it stores the returned login info in the shared SDK response
 * and channel info. The login type read when the fragment is built decides which fields show,
 * which field submits on the keyboard's done action, and whether a password is sent. In auto mode
 * the title's switch button jumps to phone binding, and success closes the whole activity instead
 * of only this fragment.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.SaveAccountInfoUtil;
import com.belrevex.sdk.utils.SaveRecoveryCodeUtil;
import com.belrevex.sdk.utils.ShowLoginToastUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkBindNameFragment extends BaseFragment{
	private View baseView;
	private Activity activity;
	/**
	 * Shared session response from the SDK singleton; its token, uid, channel uid and channel go
	 * into the request, and the success path writes back into it.
	 */
	private UserLoginResponse response = HLAccountSDK.instance.response;
	/**
	 * Read once at construction; after a successful bind that needed a password it is overwritten
	 * with the account type, so any later submit in this instance is evaluated as that type.
	 */
	private int type  = AccountManager.getLoginType();
	
	/**
	 * The isAuto flag travels in the arguments bundle, and onCreateView reads it back with false
	 * as the default.
	 */
	public static BaseFragment getFragment(boolean isAuto){
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAuto", isAuto);
		SdkBindNameFragment f = new SdkBindNameFragment();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();
        baseView = inflater.inflate(R.layout.hl_sdk_bind_name, container, false);
        // A null hint leaves the layout's own hint unchanged and only wires the show/hide password
        // button.
        PasswordFragment.setHint(activity, baseView, null);
        
        final boolean isAuto = getArguments().getBoolean("isAuto", false);
        String title = "绑定账号";
        if(isAuto){
        	TitleFragment.setValues(activity, baseView,title, new TitleFragment.SwitchBtnClickListener(){

    			@Override
    			public void onClick() {
    				getHoldingActivity().addFragment(SdkBindPhoneFragment.getFragment(isAuto), false);
    			}});
        	ImageView switchBtn = (ImageView) baseView.findViewById(R.id.hl_sdk_switch);
        	switchBtn.setImageResource(R.drawable.hl_sdk_phone);
        }else{
        	TitleFragment.setValues(activity, baseView, title);
        }

      
        TextView keyDoneTextView = null;
        final TextView pwdTextView = (TextView) baseView.findViewById(R.id.hl_login_edit_pwd);
        final TextView accountTextView = (TextView) baseView.findViewById(R.id.hl_login_edit_account);
        // Types that need binding keep the password field and submit from it; the plain account
        // type hides the password block and submits from the account field; any other type gets no
        // keyboard submit.
        if(LoginTypeConstants.isNeedBind(type)){
        	keyDoneTextView = pwdTextView;
        }else{
        	if(type == LoginTypeConstants.belrevex){
        		baseView.findViewById(R.id.id_fragment_password).setVisibility(View.GONE);
        		keyDoneTextView = accountTextView;
        	}
        }
        
        Button  hl_Submit=(Button)baseView.findViewById(R.id.hl_Submit);
        UISwitchUtil.switchBtn(hl_Submit);
		hl_Submit.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view) { 			
				String account = accountTextView.getText().toString(); 
				String pwd = pwdTextView.getText().toString(); 

				if(!BelrevexCheckUtil.checkAccountAndToast(activity, account)){
					return;
				}
				
		
				String host=HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
		    	String productId=HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId()+"" ;
		    	Map<String,String> map=new HashMap<String,String>();
		    	
		    	
		    	// The password is validated and sent only for types that need binding; otherwise
		    	// it is read but not used.
		    	if(LoginTypeConstants.isNeedBind(type)){
		    		if(!BelrevexCheckUtil.checkPasswordAndToast(activity, pwd)){
		    			return;
					}
		    		map.put("password", pwd);
		    	}
		    	
		    	map.put("productId", productId);   	
		    	map.put("accessToken", response.getAccessToken());
		    	map.put("uid", response.getUid()+"");
		    	map.put("channelUid", response.getChannelUid());
		    	map.put("channel",response.getChannel());
		    	map.put("account", account);
		    	
		    	new HttpTask(activity, new AsyncHttpResponse(){
		    		 
					// The callback's response parameter hides the field, so the field is reached
					// as SdkBindNameFragment.this.response below.
					@Override
					public void getMsg(int status,String response) {
                         // Status 1 is the only status treated as a delivered reply, and any other
                         // status is shown by number in a toast; a reply that fails
                         // checkHttpResponse is reported as a timeout.
                         if(1==status){
                            if(!Util.checkHttpResponse(response)){
                                BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();   
                                return;
                            } 
                            Log.d("fastaccess", "请求结果："+response);
                             if(Util.isSuccess(response)){
                                if (SdkBindNameFragment.this.response.getExtendInfo() == null) {
                         			SdkBindNameFragment.this.response.setExtendInfo(new HashMap<String,Object>());
                         		}
                        		
                        		JSONObject jsonObject = JSON.parseObject(response);
                        		// The raw value JSON string is kept under logininfo before the
                        		// same string is parsed into LoginInfo for the channel info.
                        		SdkBindNameFragment.this.response.getExtendInfo().put("logininfo", jsonObject.getString("value"));
                        		
                        		// 更新玩家登录信息类
                        		LoginInfo loginInfo = JSON.parseObject(jsonObject.getString("value"), LoginInfo.class);
                        		HLAccountSDK.instance.channelInfo.setUserLoginInfo(loginInfo);
                                
                        		//注意：BindPassport字段在setUserLoginInfo后已得到值
                        		SdkBindNameFragment.this.response.setNickName(HLAccountSDK.instance.channelInfo.getBindPassport());
                        		
                                BelrevexToast.makeText(activity, "绑定成功！", Toast.LENGTH_LONG).show();
                                
                                if(LoginTypeConstants.isNeedBind(type)){
                                	// The guest recovery record is replaced with the typed account
                                	// and password, stored under the account type.
                                	AccountManager.removeGuestRecoveryAndStoreNew(SdkBindNameFragment.this.response.getUid(), account, pwd, LoginTypeConstants.belrevex);
                                	// TYPE已转化为account了
                                    type = LoginTypeConstants.belrevex;
                                    
                                    ShowLoginToastUtil.tryAlertRealName(activity);
                                    
                                    SaveRecoveryCodeUtil.tryCancelDialog();
                                }
                                
                                // In auto mode the host activity is finished first and the save
                                // prompt is called without an activity; otherwise the prompt gets
                                // this activity and only this fragment is removed.
                                if(isAuto){
                                	activity.finish();
                                	
                                	//弹出 保存帐号信息
                    				SaveAccountInfoUtil.alertAndSave(account,pwd); 
                                }else{
                                	//弹出 保存帐号信息
                    				SaveAccountInfoUtil.alertAndSave(activity, account, pwd); 
                                	
                                	removeFragment();
                                }
                                 
                             }else{
                             	BelrevexToast.makeText(activity,Util.createFailInfo(JSON.parseObject(response)), Toast.LENGTH_LONG).show();
                             }
                         }else{
                        	 BelrevexToast.makeText(activity,  "请求失败，status="+status, Toast.LENGTH_LONG).show(); 
                         }
					}
					
		    	}).setUrl(host + "/login/bindAccount.hl").setParams(map).executeOnHttpTaskExecutor();
		    	
				}		
				
				
		});
		
		/**处理EditText回车完成处理*/
		if(keyDoneTextView != null){
			// Pressing done in the chosen field triggers the same submit handler.
			Util.processKeyDone(keyDoneTextView, hl_Submit);
		}
		
		// Runs last, after the click listener is set, so the submit button starts disabled and
		// then follows the agreement checkbox.
		PrivacyAgreementUtil.process(activity, baseView, hl_Submit);
		
        return baseView;
	}
	

}
