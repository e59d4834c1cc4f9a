/*
 * Forwards login, registration, purchase, level and resume/pause events to an analytics SDK that
 * is reached only through reflection, so the classes are looked up by name at runtime. init must
 * run first: it loads three SDK classes into static fields and hands a built config to the SDK.
 * Every other method looks up its target method on those fields. Each call catches any Throwable
 * and only prints it, so a missing library, a failed init or bad input drops the event without
 * reaching the caller.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

public class TouTiaoUtil {
    
    /**
     * Null until init loads them. If they stay null, later calls throw NullPointerException, which
     * their catch blocks only print.
     */
    private static Class teaAgent ;
    private static Class eventUtils ;
    private static Class teaConfigBuilder ;
    
    public static void init(Context context, ChannelInfo channelInfo) {
        
        JSONObject jsonObject = JSON.parseObject(channelInfo.getExtendInfo());
        // The channel falls back in order: extendInfo's touTiaoChannel, then the BI channel, then
        // the channel plus id. For example, channel "abc" and id 7 give "abc_7".
        String touTiaoChannel = jsonObject.getString("touTiaoChannel");
        if (TextUtils.isEmpty(touTiaoChannel))touTiaoChannel = channelInfo.getBiChannel();
        if (TextUtils.isEmpty(touTiaoChannel))touTiaoChannel = channelInfo.getChannel()+"_"+channelInfo.getId();
        
        // Stays null when the key is missing. Passing null to the int parameter of setAid makes
        // invoke throw, which stops init after the name and channel are set, so the SDK is never
        // initialised.
        Integer touTiaoAid = jsonObject.getInteger("touTiaoAid");
        String appName = jsonObject.getString("touTiaoAppName");
        LogUtil.i("头条报送初始化,touTiaoChannel:" + touTiaoChannel + ",touTiaoAid" + touTiaoAid);
        try {
            teaAgent = Class.forName("com.ss.android.common.applog.TeaAgent");
            eventUtils = Class.forName("com.ss.android.common.lib.EventUtils");
            teaConfigBuilder = Class.forName("com.ss.android.common.applog.TeaConfigBuilder");
            Object teaConfig = teaConfigBuilder.getMethod("create", Context.class).invoke(null, context);
            
            if (TextUtils.isEmpty(appName))appName = channelInfo.getChannelName();
            
            teaConfigBuilder.getMethod("setAppName", String.class).invoke(teaConfig, appName);//应用名称
            teaConfigBuilder.getMethod("setChannel", String.class).invoke(teaConfig, touTiaoChannel);
            teaConfigBuilder.getMethod("setAid", int.class).invoke(teaConfig, touTiaoAid);
            // The builder's settings reach the SDK only once createTeaConfig builds the config and
            // TeaAgent.init receives it.
            teaAgent.getMethod("init",Class.forName("com.ss.android.common.applog.TeaConfig")).invoke(null, teaConfigBuilder.getMethod("createTeaConfig").invoke(teaConfig));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void login(String loginType, String uniqueId,boolean success) {
        LogUtil.i("头条报送,setLogin");
        try {
            eventUtils.getMethod("setLogin", String.class,boolean.class).invoke(null, loginType,success);
            // The unique user id is attached only on a successful login; loginOut clears it by
            // passing null.
            if (success)teaAgent.getMethod("setUserUniqueID", String.class).invoke(null, uniqueId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void loginOut() {
        try {
            teaAgent.getMethod("setUserUniqueID", String.class).invoke(null, (String)null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void register(String registerType,boolean success) {
        LogUtil.i("头条报送,setRegister");
        try {
            eventUtils.getMethod("setRegister", String.class,boolean.class).invoke(null, registerType,success);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void pay(PayParams param,boolean success) {
        LogUtil.i("头条报送,setPurchase");
        try {
            // The item name fills three of the text slots, and the fourth slot is fixed. The
            // amount is divided by 100 with integer division, so 1999 reports 19.
            eventUtils.getMethod("setPurchase", String.class, String.class, String.class, int.class, String.class, String.class, boolean.class, int.class).invoke(null, param.getItemName(),
                    param.getItemName(), param.getItemId(), param.getCount(), "unknow", param.getItemName(), success, param.getAmount() / 100);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void levelUpate(String level) {
        LogUtil.i("头条报送,setUpdateLevel");
        try {
            // A non-numeric level makes parseInt throw and the event is dropped; "12" sends 12.
            eventUtils.getMethod("setUpdateLevel", int.class).invoke(null, Integer.parseInt(level));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public static void isResume(Context context, boolean isResume) {
        
        LogUtil.i("头条报送,"+( isResume ? "onResume" : "onPause" ));
        try {
            // true selects the SDK's onResume and false its onPause, each given the same Context.
            if (isResume) {
                teaAgent.getMethod("onResume", Context.class).invoke(null, context);
                LogUtil.d("TT", "TouTiaoUtil onResume:"+System.currentTimeMillis());
            }else{
                teaAgent.getMethod("onPause", Context.class).invoke(null, context);
                LogUtil.d("TT", "TouTiaoUtil onPause:"+System.currentTimeMillis());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
