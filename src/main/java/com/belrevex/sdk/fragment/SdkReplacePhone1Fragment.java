/*
 * Implements the first step of replacing the bound phone: it shows the number currently bound to
 * the signed-in account, sends a verification code to it, and checks the typed code with the
 * server. Both requests identify the user with the accessToken, uid, channelUid and channel of the
 * response field, captured when the fragment is constructed. Code requests use the SMS endpoint
 * until getCodeCount reaches LoginTypeConstants.SMS_TO_PHONE_COUNT successful sends and switch to
 * the audio endpoint after that. When the code is accepted, the screen adds
 * SdkReplacePhone2Fragment, built from the validated code and the number.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkReplacePhone1Fragment extends BaseFragment {
    private Activity activity;
    private View baseView;

    /**
     * 当前登录账号的登录信息
     */
    UserLoginResponse response = HLAccountSDK.instance.response;
    /**
     * Counts successful code requests for this fragment instance; it starts at 0 and is never
     * reset, so the audio endpoint is used for every request after SMS_TO_PHONE_COUNT successes.
     */
    private int getCodeCount = 0;
    /**
     * Read from HLAccountSDK.instance when the fragment object is constructed, so the SDK must be
     * set up before this screen is created.
     */
    final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
    String productId = "" + HLAccountSDK.instance.buildPackageInfo.getProductId();

    public View findViewById(int id){
        return baseView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        String layoutName = "hl_sdk_replace_phone_1";
        baseView = inflater.inflate(
                getResources().getIdentifier(layoutName,"layout",activity.getPackageName()),
                container, false);

        TitleFragment.setValues(activity, baseView,"解绑手机验证");

        // The bound number is read once when the view is created, and both the code request and
        // the validation use this captured value rather than anything the user types.
        final String phoneNum =  HLAccountSDK.instance.channelInfo.getUserLoginInfo().getPhone();

        TextView tv_phone = (TextView) findViewById(getResources().getIdentifier("hl_text_view_phone","id",getPackageName()));
        tv_phone.setText(phoneNum);

        // Passes null instead of an account input view because the number comes from phoneNum, not
        // from a text field on this screen.
        VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, null, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                //发送验证码
                Map<String,String> params = new HashMap<String,String>();
                params.put("mobile",phoneNum);
                params.put("productId",productId);
                // Identity comes from the response field, i.e. the login held by
                // HLAccountSDK.instance when this fragment was constructed, not the one current at
                // click time.
                params.put("accessToken",response.getAccessToken());
                params.put("uid",""+response.getUid());
                params.put("channelUid",response.getChannelUid());
                params.put("channel",response.getChannel());
                String cUrl;
                // Chosen per click from the success count; for example, with a limit of 2 the
                // third request after two successful SMS sends goes to the audio endpoint.
                if(getCodeCount <LoginTypeConstants.SMS_TO_PHONE_COUNT){
                    //获取短信验证码
                    cUrl = url +"/login/getValidatePhoneCode.hl";
                }else{
                    //获取语音验证码
                    cUrl = url +"/login/getAudioAAAAABBBBB.hl";
                }
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String msg) {
                        // Only status 1 counts as a completed request; any other status calls
                        // onFail and shows the raw status number.
                        if( 1 == status ){
                            if(Util.checkHttpResponse(msg) == false){
                                sendResultListener.onFail();
                                BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                            }else{
                                Log.d("fastaccess", "请求结果：" + msg);
                                // Success is decided by Util.isSuccess, and the reply is parsed
                                // into a JSONObject only on failure, to build the error text with
                                // Util.createFailInfo.
                                if(Util.isSuccess(msg) == true){
                                    //成功
                                    getCodeCount++;
                                    if(getCodeCount ==LoginTypeConstants.SMS_TO_PHONE_COUNT){
                                    }
                                    //获取验证码成功
                                    sendResultListener.onSuccess();
                                    BelrevexToast.makeText(activity, "注册发送验证码成功", Toast.LENGTH_LONG).show();
                                }else{
                                    //失败
                                    sendResultListener.onFail();
                                    JSONObject jsonObject = JSON.parseObject(msg);
                                    BelrevexToast.makeText(activity, Util.createFailInfo(jsonObject), Toast.LENGTH_LONG).show();
                                }
                            }

                        }else{
                            sendResultListener.onFail();
                            BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setUrl(cUrl).setParams(params).executeOnHttpTaskExecutor();
            }
        });
        // The button id is resolved by name through Util.getResID instead of the generated R
        // class.
        Button hl_Submit = (Button)findViewById(Util.getResID(activity,"hl_Submit","id"));
        UISwitchUtil.switchBtn(hl_Submit);
        hl_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = VerifyCodeFragment.getVerifyCode(activity);
                // Applies the same code rule as registration: null, or any length other than 4 or
                // 6, is rejected, so "123456" is sent and "12345" is not. The phone and password
                // are not checked here, since the number is fixed and no password is entered.
                if(code == null||(code.length() != 4 && code.length() != 6)){
                    BelrevexToast.makeText(activity, "验证码输入有误！", Toast.LENGTH_SHORT).show();
                }else{
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("phone",phoneNum);
                    params.put("code",code);
                    params.put("productId",productId);
                    params.put("accessToken",response.getAccessToken());
                    params.put("uid",""+response.getUid());
                    params.put("channelUid",response.getChannelUid());
                    params.put("channel",response.getChannel());
                    // Validates the code against the bound number; only a successful reply moves
                    // on, adding SdkReplacePhone2Fragment with the validated code and the number,
                    // while any failure leaves the user on this screen with a toast.
                    new HttpTask(activity, new AsyncHttpResponse() {
                        @Override
                        public void getMsg(int status, String msg) {
                            if(1 == status){
                                if(Util.checkHttpResponse(msg) == false){
                                    BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                                }else {
                                    Log.d("fastaccess", "请求结果：" + msg);
                                    if (Util.isSuccess(msg) == true) {
                                        //成功
                                        addFragment(SdkReplacePhone2Fragment.getFragment(code, phoneNum));
                                    } else {
                                        //失败
                                        JSONObject jsonObject = JSON.parseObject(msg);
                                        BelrevexToast.makeText(activity, Util.createFailInfo(jsonObject), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }else{
                                BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setUrl(url +"/login/validateBindPhone.hl")
                            .setParams(params)
                            .executeOnHttpTaskExecutor();
                }
            }
        });
        return baseView;
    }
}
