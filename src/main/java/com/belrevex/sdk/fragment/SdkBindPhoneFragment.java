/*
 * Screen that binds a phone number to the current session in two steps: a verification code
 * request for the typed number, then a submit that posts the number, the code and, for login types
 * needing binding, a password to bindPhoneWithPassword. Both requests carry the token and ids from
 * the shared SDK response. Each successful code send raises a per-instance counter that later
 * moves code requests from the SMS endpoint to the audio one. A successful bind notifies the SDK
 * and stores the returned login info in the shared response and channel info. In auto mode it then
 * closes the activity; otherwise it removes only this fragment.
 */
package com.belrevex.sdk.fragment;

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
import com.belrevex.sdk.activity.BaseActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.SaveRecoveryCodeUtil;
import com.belrevex.sdk.utils.ShowLoginToastUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkBindPhoneFragment extends BaseFragment{
	
	private View baseView; 
	private BaseActivity activity;
	/**
	 * Shared session response from the SDK singleton, read for request parameters and updated
	 * after a successful bind.
	 */
	UserLoginResponse response = HLAccountSDK.instance.response;
	
	/**
	 * Counts successful code sends made by this instance only; each new fragment starts again at
	 * zero.
	 */
	private int getCodeCount = 0;
	private TextView phoneView;
	
	public static BaseFragment getFragment(boolean isAuto){
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAuto", isAuto);
		SdkBindPhoneFragment f = new SdkBindPhoneFragment();
		f.setArguments(bundle);
		return f;
	}
	/**
	 * Searches inside the inflated layout, so it works only after onCreateView has assigned
	 * baseView.
	 */
	public View findViewById(int id){
		return baseView.findViewById(id);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activity = (BaseActivity) this.getActivity();
        baseView = inflater.inflate(R.layout.hl_sdk_bind_phone, container, false);    
        PasswordFragment.setHint(activity, baseView, null);
      
        //获取登录类型
        final int type  = AccountManager.getLoginType();

        // Types that need binding show the password block and the plain account type hides it; any
        // other type keeps the visibility set in the layout.
        if(LoginTypeConstants.isNeedBind(type)){
        	findViewById(R.id.id_fragment_password).setVisibility(View.VISIBLE);
        }else{
        	if(type == LoginTypeConstants.belrevex){
        		findViewById(R.id.id_fragment_password).setVisibility(View.GONE);
        	}
        }
        
        phoneView = ((TextView)findViewById(R.id.hl_login_edit_account));
        final boolean isAuto = getArguments().getBoolean("isAuto", false);
        String title = "手机号绑定";
        // In auto mode the title switch opens name binding and shows the user icon, mirroring the
        // name binding screen.
        if(isAuto){
        	TitleFragment.setValues(activity, baseView, title, new TitleFragment.SwitchBtnClickListener(){

    			@Override
    			public void onClick() {
    				activity.addFragment(SdkBindNameFragment.getFragment(isAuto), false);
    			}});
        	ImageView switchBtn = (ImageView) baseView.findViewById(R.id.hl_sdk_switch);
        	switchBtn.setImageResource(R.drawable.hl_sdk_user);
        }else{
        	TitleFragment.setValues(activity, baseView, title);
        }
        
    	VerifyCodeFragment.setVerifyCodeBtnClickListener(activity,
        				phoneView,
        				baseView,
        				new VerifyCodeFragment.VerifyCodeBtnClickListener(){

							@Override
							public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
								String mobile=phoneView.getText().toString(); 
								// An invalid number fails the send with onFail at once, before any
								// request is made.
								if(!Util.checkPhone(mobile)){  
                                  	sendResultListener.onFail();
                                   	BelrevexToast.makeText(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                                  	return;
                               	}
								
								String host=HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
						    	String productId=HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId()+"" ;
						    	Map<String,String> map=new HashMap<String,String>();
						    	
						    	map.put("mobile", mobile);  
						    	map.put("productId", productId);
						    	map.put("accessToken", response.getAccessToken());
						    	map.put("uid", response.getUid()+"");
						    	map.put("channelUid", response.getChannelUid());
						    	map.put("channel",response.getChannel());
						    	
						    	// The endpoint depends on how many sends have already succeeded.
						    	// With a limit of 2, counts 0 and 1 use the SMS path, and from
						    	// count 2 onward the audio path is used.
						    	if(getCodeCount < LoginTypeConstants.SMS_TO_PHONE_COUNT)
						    		host+="/login/getBindPhoneCode.hl";
						    	else
						    		host+="/login/getAudioBindPhoneCode.hl";
						    	
						    	new HttpTask(activity, new AsyncHttpResponse(){
									@Override
									public void getMsg(int status,String response) {
										
										// Every outcome is reported through sendResultListener:
										// onSuccess only after a successful reply, and onFail
										// after a timeout, a rejection or a status other than 1.
										if(1==status){
		                                    if(!Util.checkHttpResponse(response)){
		                                        BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show(); 
		                                        sendResultListener.onFail();
		                                        return;
		                                    } 
		                                     Log.d("fastaccess", "请求结果："+response);
		                                     if(Util.isSuccess(response)){
		                                    	 // Only successful sends are counted, so failed
		                                    	 // attempts do not move requests toward the audio
		                                    	 // endpoint.
		                                    	 getCodeCount++;
		                                    	 if(getCodeCount == LoginTypeConstants.SMS_TO_PHONE_COUNT){
		                                    		 
		                                    	 }
		                                    	 sendResultListener.onSuccess();
		                                         BelrevexToast.makeText(activity, "发送验证码成功", Toast.LENGTH_LONG).show();   
		                                     }else{
		                                    	sendResultListener.onFail();
		                                     	BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(response)), Toast.LENGTH_LONG).show();
		                                     }
		                                 }else{
		                                	 sendResultListener.onFail();
		                                	 BelrevexToast.makeText(activity, "请求失败，status="+status, Toast.LENGTH_LONG).show(); 
		                                 }
									}
						    		
						    	}).setUrl(host).setParams(map).executeOnHttpTaskExecutor();
							}
        					
        				});
    	
    	Button  hl_Submit=(Button)findViewById(R.id.hl_Submit);
        UISwitchUtil.switchBtn(hl_Submit);
		hl_Submit.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view) { 
				TextView passwordView =(TextView) activity.findViewById(R.id.hl_login_edit_pwd);
				String mobile=phoneView.getText().toString(); 
				// The code is read through VerifyCodeFragment from the activity, not from a field
				// of this fragment.
				String code=VerifyCodeFragment.getVerifyCode(activity);
				String passwordTmp=passwordView.getText().toString(); 
				
				// For types that need no binding, the typed password is replaced with a fixed
				// literal before preCheck. That value is never sent, because the password
				// parameter below is added only when binding is needed.
				if(!LoginTypeConstants.isNeedBind(type)){
					passwordTmp = "abc123";
				}
				
				final String password=passwordTmp;
				if(!SdkRegistPhoneFragment.preCheck(activity, mobile, password, code)){
					return;
				}
				
		
				String host=HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
		    	// Unlike the code request, which reads productId from the channel info, this
		    	// request reads productId directly from buildPackageInfo.
		    	String productId=HLAccountSDK.instance.buildPackageInfo.getProductId()+"" ;
		    	Map<String,String> map=new HashMap<String,String>();
		    	map.put("phone", mobile);
		    	map.put("code", code);
		    	map.put("productId", productId);
		    	map.put("accessToken", response.getAccessToken());
		    	map.put("uid", response.getUid()+"");
		    	map.put("channelUid", response.getChannelUid());
		    	map.put("channel",response.getChannel());
		    	if(LoginTypeConstants.isNeedBind(type))
		    		map.put("password", password);
		    	
		    	new HttpTask(activity, new AsyncHttpResponse(){
		    		 
					// The callback's response parameter hides the field, so the field is reached
					// as SdkBindPhoneFragment.this.response.
					@Override
					public void getMsg(int status,String response) {
                         // A status other than 1, or a reply that fails checkHttpResponse, only
                         // shows a toast; the screen stays open for another try.
                         if(1==status){
                            if(!Util.checkHttpResponse(response)){
                                BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();   
                                return;
                            } 
                            Log.d("fastaccess", "请求结果："+response);
                             if(Util.isSuccess(response)){
                                //绑定手机成功回调
                        		HLAccountSDK.instance.doBindPhoneSuccess();

                         		// The extend map is created on first use so the logininfo entry
                         		// can be written; the raw value string is stored there before it
                         		// is parsed into LoginInfo.
                         		if (SdkBindPhoneFragment.this.response.getExtendInfo() == null) {
                         			SdkBindPhoneFragment.this.response.setExtendInfo(new HashMap<String,Object>());
                         		}
                         		JSONObject jsonObject = JSON.parseObject(response);
                        		SdkBindPhoneFragment.this.response.getExtendInfo().put("logininfo", jsonObject.getString("value"));
                        		
                        		// 更新玩家登录信息类
                        		LoginInfo loginInfo = JSON.parseObject(jsonObject.getString("value"), LoginInfo.class);
                        		HLAccountSDK.instance.channelInfo.setUserLoginInfo(loginInfo);
                        		
                        		//注意：BindPassport字段在setUserLoginInfo后已得到值
                        		SdkBindPhoneFragment.this.response.setNickName(HLAccountSDK.instance.channelInfo.getBindPassport());
    
                        		// For types that need binding, the guest recovery record is
                        		// replaced using the phone number as the account name together
                        		// with the typed password.
                        		if(LoginTypeConstants.isNeedBind(type)){
                                	AccountManager.removeGuestRecoveryAndStoreNew(
        								HLAccountSDK.instance.response.getUid(), mobile, password, LoginTypeConstants.belrevex);
                                	
                                    ShowLoginToastUtil.tryAlertRealName(activity);
                                    
                                    SaveRecoveryCodeUtil.tryCancelDialog();
                                }
                        		
                        		// Auto mode closes the whole host activity; otherwise only this
                        		// fragment is removed and the activity stays open.
                        		if(isAuto){
                        			activity.finish();
		                        }else{
		                        	removeFragment();
		                        }
                                 
                             }else{
                            	 
                             	BelrevexToast.makeText(activity,Util.createFailInfo(JSON.parseObject(response)), Toast.LENGTH_LONG).show();
                             }
                         }else{
                        	 BelrevexToast.makeText(activity,  "请求失败，status="+status, Toast.LENGTH_LONG).show(); 
                         }
					}
					
		    	}).setUrl(host + "/login/bindPhoneWithPassword.hl").setParams(map).executeOnHttpTaskExecutor();
		    	
				}		
				
				
		});
		
		/**处理EditText回车完成处理*/
		if(type == LoginTypeConstants.tryLogin){
			// A try-login session submits on done from the password field; every other type
			// submits from the verification code field.
			Util.processKeyDone((TextView)findViewById(R.id.hl_login_edit_pwd), hl_Submit);
		}
		else{
			Util.processKeyDone((TextView)findViewById(R.id.hl_yzm_editText), hl_Submit);
		}
		
		// Called after the submit listener is set, so the submit button starts disabled and then
		// follows the agreement checkbox.
		PrivacyAgreementUtil.process(activity, baseView, hl_Submit);
		
        return baseView;
		
	}

}
