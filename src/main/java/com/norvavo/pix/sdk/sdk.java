/*
 * Connects the game's script layer to the FastSdk channel library. The activity passes its
 * lifecycle events to onCreate and the other on* methods. Script calls arrive by name through
 * dispathCall, which builds two lookup tables the first time it runs. Names in fnMap run later on
 * the UI thread and the caller gets "ok" at once, while names in directFns run on the caller's
 * thread and return their own string. Later results such as init, login, logout, exit, channel,
 * real-name and device id go back as JSON strings shaped {"name": ..., "param": {...}} through
 * _callback, and the init result goes through _startupCallback.
 */
package com.norvavo.pix.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.norvavo.pix.AppActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sdk {
  public static final int SDK_CODE_CANCEL = 3;
  public static final int SDK_CODE_FAILED = 2;
  public static final int SDK_CODE_QUITE = 4;
  public static final int SDK_CODE_SUCCESS = 1;
  public static final int SDK_CODE_UNKNOW = 5;
  public static final int SDK_CODE_USER_START = 6;
  /**
   * Holds the openId from onInitSuccess. It is set before the login listener is registered, so
   * every login report can include it as initStr.
   */
  String _initStr;
  /**
   * Set by initCallback so the handler tables are built once, even though dispathCall calls
   * initCallback before every lookup.
   */
  public boolean _haveInit = false;
  /**
   * lambda carries JSON strings back to the script layer. sdkRun handlers return nothing, while
   * sdkRunDirect handlers hand their string back to dispathCall.
   */
  public interface lambda { public void invoke(String s); }
  public interface sdkRun { public void run(String s); }
  public interface sdkRunDirect { public String run(String s); }

  /**
   * Tagged value holder where _type records which of the five value fields the constructor filled.
   * For example, new tuple("lv", 5) sets _type 0 and _intV 5, but a boxed Integer selects the
   * Object constructor and gives _type 4.
   */
  public class tuple {
    public String _k;
    public int _type; ///< 0=int 1=long 2=double 3=bool 4=object
    public int _intV;
    public long _longV;
    public double _doubleV;
    public boolean _boolV;
    public Object _objV;

    public tuple(String k,int v) { _k = k; _type = 0; _intV =v; }
    public tuple(String k,long v) { _k = k; _type = 1; _longV =v; }
    public tuple(String k,double v) { _k = k; _type = 2; _doubleV =v; }
    public tuple(String k,boolean v) { _k = k; _type = 3; _boolV =v; }
    public tuple(String k,Object v) { _k = k; _type = 4; _objV =v; }
  }

  /**
   * Takes an Object, so it always builds the Object form: p("n", 5) autoboxes the 5 and yields
   * _type 4, not 0.
   */
  tuple p(String k,Object o) {
    return new tuple(k,o);
  }

  AppActivity _context;
  lambda _callback;

  public AppActivity context() { return _context; }

  /**
   * Only stores references; FastSdk is not touched until onCreate runs.
   */
  public sdk(lambda __callback,lambda __startupCallback,AppActivity context)
  {
    _startupCallback = __startupCallback;
    _context = context;
    _callback = __callback;
  }

  /**
   * Both maps stay null until initCallback fills them. A name found in fnMap is queued on the UI
   * thread, and one found only in directFns is answered inline.
   */
  public HashMap<String,sdkRun> fnMap;
  public HashMap<String,sdkRunDirect> directFns;

  lambda _startupCallback;

  /**
   * Hands FastSdk the init listener. The startup config and the login listener are produced only
   * after init reports success.
   */
  public void onCreate(Bundle state)
  {
    InitCallback initListener=new InitCallback(){
      public void onInitSuccess(String openId)
      {
        _initStr = openId;
        Log.d("cocos2d", "初始化成功:" + _initStr);
        // Registered here, after _initStr is assigned, so no login report can go out before the
        // init openId is known.
        setLoginCallback();
        try {
          // Startup config for the script layer: fixed channel flags and notify paths, plus
          // safeArea only when dealScreen returns a value.
          JSONObject obj = new JSONObject();
          obj.put("verFrom", "sxinfo");
          obj.put("companyFrom", "belrevex");
          obj.put("inside_login", false);
          obj.put("login_notify", "pix/cb/belrevex/login.php/sxid_200");
          obj.put("pay_notify", "pix/cb/belrevex/pay.php/sxid_200");
          obj.put("site_type", "belrevex-site");
          JSONObject safeArea = dealScreen();
          if (safeArea != null) {
            obj.put("safeArea", safeArea);
          }
          // Sent once for each successful init. If building the JSON throws, the exception is
          // printed and the startup callback is never invoked.
          _startupCallback.invoke(obj.toString());
        }
        catch(Exception e) {
          e.printStackTrace();
        } 
      }

      public void onInitFail(String msg)
      {
        // On failure only a log line is written, so the script layer gets no startup message.
        Log.e("cocos2d", "初始化失败:" + msg);
      }
    };
    FastSdk.onCreate(context(),initListener);
  }

  private void setLoginCallback() 
  {
    FastSdk.setLoginCallback(new LoginCallback(){
      public void onLoginSuccess(UserLoginResponse response)
      {
        try {
          JSONObject p_obj = new JSONObject();
          p_obj.put("name", "sdkLoginCallback");
          JSONObject obj = new JSONObject();
          Integer product_id = FastSdk.getChannelInfo().getProductId();
          String accessToken = response.getAccessToken();
          Long uid = response.getUid();
          String channel = response.getChannel();
          String channelUid = response.getChannelUid();
          obj.put("uid", uid);
          obj.put("token", accessToken);
          obj.put("productId", product_id);
          obj.put("channel", channel);
          obj.put("channelUid", channelUid);
          obj.put("initStr", _initStr);
          // Extend-info flags are added only for these two channel names, each value cast to
          // Boolean.
          if(FastSdk.getChannelInfo().getChannel().equals("hoolaiysdk"))
          {
            Boolean isQQ = (Boolean)response.getExtendInfo().get("isQQ");
            obj.put("isQQ", isQQ);
          }
          if(FastSdk.getChannelInfo().getChannel().equals("belrevex"))
          {
            Boolean isBindPhone = (Boolean)response.getExtendInfo().get("isBindPhone");
            Boolean isBindEmail = (Boolean)response.getExtendInfo().get("isBindEmail");
            obj.put("isBindPhone", isBindPhone);
            obj.put("isBindEmail", isBindEmail);
          }
          p_obj.put("param", obj);
          // The report reads {"name":"sdkLoginCallback","param":{uid, token, productId, channel,
          // channelUid, initStr, plus any channel flags}}. JSONObject.put removes a key when its
          // value is null, so null fields are simply absent.
          _callback.invoke(p_obj.toString());
        }
        catch(JSONException e) {
          e.printStackTrace();
        }
      }

      public void onLoginFailed(String msg)
      {
        // Only logged; the script layer receives no message on a failed login.
        Log.d("cocos2d", "登陆失败:" + msg);
      }

      public void onLogout(Object... objects)
      {
        try {
          JSONObject obj = new JSONObject();
          obj.put("name", "sdkLogoutCallback");
          // The logout report carries only the name, with no param object.
          _callback.invoke(obj.toString());
        }
        catch(JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Each anonymous handler forwards its string to the sdk method of the same name. fnMap handlers
   * return void, so the "ok" or "err" strings from sdk_pay, sdk_setUserInfo and sdk_getIMEI are
   * dropped when those methods are reached this way.
   */
  public void initCallback()
  {
    if(_haveInit)
      return;
    _haveInit = true;
    fnMap = new HashMap<String,sdkRun>();
    directFns = new HashMap<String,sdkRunDirect>();
    fnMap.put("sdk_startup",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_startup(jstr);
          }
        });
    fnMap.put("sdk_callbackFinished",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_callbackFinished(jstr);
          }
        });
    fnMap.put("sdk_login",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_login(jstr);
          }
        });
    fnMap.put("sdk_logout",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_logout(jstr);
          }
        });
    fnMap.put("sdk_floatCtrl",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_floatCtrl(jstr);
          }
        });

    fnMap.put("sdk_pay",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_pay(jstr);
          }
        });
    fnMap.put("sdk_cleanup",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_cleanup(jstr);
          }
        });
    fnMap.put("sdk_setUserInfo",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_setUserInfo(jstr);
          }
        });
    fnMap.put("sdk_exit",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_exit(jstr);
          }
        });
        fnMap.put("sdk_directExit",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_directExit(jstr);
          }
        });
    fnMap.put("sdk_enterGame",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_enterGame(jstr);
          }
        });
    fnMap.put("sdk_resendOrder",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.sdk_resendOrder(jstr);
          }
        });
    fnMap.put("openUrl",new sdkRun()
        {

          public void run(String jstr)
          {
            sdk.this.openUrl(jstr);
          }
        });
    fnMap.put("sdk_hasAccountManage", new sdkRun(){
            
            public void run(String jstr)
            {
                sdk.this.sdk_hasAccountManage(jstr);
            }
        });
    fnMap.put("sdk_accountManage", new sdkRun(){
            
            public void run(String jstr)
            {
                sdk.this.sdk_accountManage(jstr);
            }
        });
    fnMap.put("sdk_getChannel", new sdkRun(){
            
            public void run(String jstr)
            {
                sdk.this.sdk_getChannel(jstr);
            }
        });   
    fnMap.put("sdk_realName", new sdkRun(){
            
            public void run(String jstr)
            {
                sdk.this.sdk_realName(jstr);
            }
        });  
    fnMap.put("sdk_getIMEI", new sdkRun(){
            
            public void run(String jstr)
            {
                sdk.this.sdk_getIMEI(jstr);
            }
    });
    // Only these two names answer synchronously with their own result. None of the names
    // registered here also appears in fnMap.
    directFns.put("sdk_startupOrder",new sdkRunDirect()
        {

          public String run(String jstr)
          {
            return sdk.this.sdk_startupOrder(jstr);
          }
        });
    directFns.put("sdk_siteType",new sdkRunDirect()
        {

          public String run(String jstr)
          {
            return sdk.this.sdk_siteType(jstr);
          }
        });
  }

  /**
   * Expects {"param":["<url>"]} and uses the first array element as the ACTION_VIEW data.
   * Malformed JSON, or a URI that no installed app can handle, is only printed.
   */
  public void openUrl(String jstr)
   {
    try {
      JSONObject jobj = new JSONObject(jstr);
      JSONArray array = jobj.getJSONArray("param");
      String param = array.getString(0);
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      Uri content_url = Uri.parse(param);
      intent.setData(content_url);
      context().startActivity(intent);
    }
    catch(JSONException e) {
      e.printStackTrace();
    }
    catch(ActivityNotFoundException e)
    {
      e.printStackTrace(); 
    }
  }

  /**
   * Returns "ok" as soon as a fnMap handler is queued, before it has run. It returns the handler's
   * own string for directFns names and "xcall_error" for unknown names. For example,
   * dispathCall("sdk_siteType", "") returns the site type at once, while dispathCall("sdk_login",
   * "{}") returns "ok" and the login starts later.
   */
  public String dispathCall(String jname,String jstr) 
  {
    common.idolLog(context(),"Invoke " + jname,false);
    // Building the tables here means script calls work without any separate setup step.
    initCallback();

    sdkRun run = fnMap.get(jname);
    if(run == null) {
      sdkRunDirect direct = directFns.get(jname);
      if(direct != null)
        return direct.run(jstr);
      common.idolLog(context(),"Invoke uneexists function",true);
      return "xcall_error";
    }
    else {
      // Posted to the UI thread rather than run inline, so the caller does not wait for the
      // handler to finish.
      context().runOnUiThread(new Runnable()
          {
            public void run()
            {
              run.run(jstr);
            }
          });
    }
    return "ok";
  }
  
  /**
   * Returns {"width": notchHeight} only when screen.hasNotchScreen is true and screen.isAndroidP
   * is false. Otherwise, or if any check throws, it returns null and onInitSuccess leaves out
   * safeArea.
   */
  public JSONObject dealScreen(){
        try{
            if(!screen.hasNotchScreen(context())){//判断是否刘海屏
                return null;
            }
            
            if(screen.isAndroidP(context())){//判断是否android p
                return null;
            }
            int notchHeight = screen.getNotchHeight(context());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("width",notchHeight);
            return jsonObject;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
  public void sdk_startup(String jstr)
  {
    
  }

  /**
   * Always returns "after", whatever the argument.
   */
  public String sdk_startupOrder(String jstr)
  {
    return "after";
  }

  public void sdk_callbackFinished(String jstr)
  {
  }

  public void sdk_login(String jstr)
  {
    // Sends nothing itself; the outcome reaches the script layer only through the login listener
    // set in setLoginCallback.
    FastSdk.login(context(), null);
  }

  public void sdk_logout(String jstr) {
    // Sends nothing itself; any logout report comes from onLogout in the login listener.
    FastSdk.logout(context(), null);
  }

  public void sdk_floatCtrl(String jstr)
  {
  }

  /**
   * Expects the keys itemId, itemType, amount, count and orderId. The amount is multiplied by 100,
   * so "6" becomes 600, and callbackInfo is orderId, then "-----", then the package name. A
   * missing key or a non-numeric amount or count returns "err" before FastSdk.pay is called.
   */
  public String sdk_pay(String jstr)
  {
    try {
      JSONObject jobj = new JSONObject(jstr);
      final PayParams params = new PayParams();
      params.setItemId(jobj.getString("itemId"));
      // The item name sent to FastSdk comes from the itemType field.
      params.setItemName(jobj.getString("itemType"));
      params.setAmount(Integer.parseInt(jobj.getString("amount")) * 100);
      params.setCount(Integer.parseInt(jobj.getString("count")));
      String pkName = context().getPackageName();
      params.setCallbackInfo(jobj.getString("orderId") + "-----" + pkName);
      // Both outcomes are ignored, so no pay result is sent to the script layer from here.
      PayCallback payCallback = new PayCallback() {

          public void onFail(String result)
          {
          }

          public void onSuccess(String result)
          {
          }
        };
      FastSdk.pay(context(), params, payCallback);
    }
    catch(Exception e) {
      e.printStackTrace();
      return "err";
    }
    return "ok";
  }

  public String sdk_siteType(String jstr)
  {
    // Same value as site_type in the startup config.
    return "belrevex-site";
  }

  public void sdk_resendOrder(String jstr)
  {
  }

  public void sdk_cleanup(String jstr)
  {

  }

  /**
   * Turns the script's key into the ACTION value: enterServer gives 1, levelUp 2, createRole 3,
   * and any other key is passed through unchanged. The two hotupdate keys send a short map with a
   * fixed PHYLUM and return early.
   */
  public String sdk_setUserInfo(String jstr)
  {
    try {
      JSONObject jobj = new JSONObject(jstr);
      String key = jobj.getString("key");
      Map<String, String> map = new HashMap<String, String>();
      if(key.equals("enterServer"))
      {
        map.put("ACTION", "1");
      }
      else if(key.equals("hotupdate"))
      {
        map.put("ACTION", "hotupdate");
        map.put("PHYLUM","6");
        FastSdk.setUserExtData(context(), map);
        return "ok";
      }
      else if(key.equals("hotupdate_result"))
      {
        map.put("ACTION", key);
        map.put("PHYLUM","7");
        // Only hotupdate_result needs CLASSFIELD in its JSON; plain hotupdate needs no fields
        // beyond key.
        map.put("CLASSFIELD",jobj.getString("CLASSFIELD"));
        FastSdk.setUserExtData(context(), map);
        return "ok";
      }
      else if(key.equals("levelUp"))
      {
        map.put("ACTION", "2");
      }
      else if(key.equals("createRole"))
      {
        map.put("ACTION", "3");
      }
      else
      {
        map.put("ACTION", key);
      }
    
      // On this path PHYLUM and CLASSFIELD come from the JSON, unlike the fixed values in the
      // hotupdate branches. Any one missing field throws, returns "err" and sends nothing.
      map.put("PHYLUM", jobj.getString("PHYLUM"));
      map.put("CLASSFIELD", jobj.getString("CLASSFIELD"));
      map.put("ROLE_ID", jobj.getString("playerId"));
      map.put("ROLE_NAME", jobj.getString("playerName"));
      map.put("ROLE_LEVEL", jobj.getString("playerLevel"));
      map.put("ZONE_ID", jobj.getString("svrId"));
      map.put("ZONE_NAME", jobj.getString("svrName"));
      map.put("BALANCE", jobj.getString("playerGold"));
      map.put("VIP", jobj.getString("playerVipLevel"));
      FastSdk.setUserExtData(context(), map);
    }
    catch(Exception e) {
      e.printStackTrace();
      return "err";
    }
    return "ok";
  }

  public void sdk_enterGame(String jstr)
  {
  }

  /**
   * onExitSuccess finishes the activity, opens the home screen and kills this process, so nothing
   * after it runs. onCustomExit instead sends sdkExitCallback to the script layer and closes
   * nothing itself.
   */
  public void sdk_exit(String jstr)
  {
    FastSdk.exit(context(), null, new ExitCallback(){
        
        public void onExitSuccess(String openId){
          context().moveTaskToBack(true);
          context().finish();
          Intent i = new Intent(Intent.ACTION_MAIN);
          i.addCategory(Intent.CATEGORY_HOME);
          i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          context().startActivity(i);
          Process.killProcess(Process.myPid());
        }
        
        public void onCustomExit(String msg){
          try{
            JSONObject j_obj = new JSONObject();
            j_obj.put("name","sdkExitCallback");
            _callback.invoke(j_obj.toString());
          }
          catch(Exception e){
            e.printStackTrace();
          }
        }
    });
  }

  /**
   * Bypasses FastSdk's exit flow: it finishes the activity and ends the VM with status 0.
   */
  public void sdk_directExit(String jstr) {
    context().finish();
    System.exit(0);
  }

  /**
   * Reuses the incoming JSON as the reply, so any fields the caller sent come back alongside name
   * and param.has. Input that is not JSON is only printed.
   */
  public void sdk_hasAccountManage(String jstr)
  {
    try
    {
      JSONObject j_obj = new JSONObject(jstr);
      JSONObject param = new JSONObject();
      param.put("has", FastSdk.hasAccountManage());
      j_obj.put("name", "sdkHasAccountManageCallback");
      j_obj.put("param", param);
      _callback.invoke(j_obj.toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  public void sdk_accountManage(String jstr) 
  {
    FastSdk.accountManage(context(), null);
  }

  public void sdk_getChannel(String jstr)
  {
    try 
    {
      JSONObject j_obj = new JSONObject();
      JSONObject param = new JSONObject();
      // Reports the same channel name that the login listener compares against.
      String channel = FastSdk.getChannelInfo().getChannel();
      param.put("channel", channel);
      j_obj.put("name", "sdkGetChannelCallback");
      j_obj.put("param", param);
      _callback.invoke(j_obj.toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Expects {"param":["<code>"]}. It acts only when FastSdk reports the code as supported and the
   * code is 2 or 3, and it reports only successful results.
   */
  public void sdk_realName(String jstr) 
  {
    try 
    {
      JSONObject j_obj = new JSONObject(jstr);
      JSONArray array = j_obj.getJSONArray("param");
      String s_funCode = array.getString(0);
      int funCode = Integer.parseInt(s_funCode);
      /// 判断是否有实名认证功能
      if(FastSdk.hasFunctionCode(funCode))
      {
        switch (funCode) 
        {
          case 2: 
            {
              FastSdk.invokeSpecialFunction(funCode, new CommonCallback()
                {
            public void process(int id, boolean success,Object... params)
            {
              if(success == true)
              {
                try
                {
                  JSONObject j_obj = new JSONObject();
                  JSONObject param = new JSONObject();
                  param.put("funCode", 2);
                  // For code 2 the reported result is the callback's id.
                  param.put("result", id);
                  j_obj.put("name", "sdkRealNameCallback");
                  j_obj.put("param", param);
                  _callback.invoke(j_obj.toString());
                }
                catch (JSONException e)
                {
                  e.printStackTrace();
                }
              }
            }
              });
            }
            break;
          case 3:
              {
              FastSdk.invokeSpecialFunction(funCode, new CommonCallback()
                {
            public void process(int id, boolean success,Object... params)
            {
              if(success == true)
              {
                try
                {
                  JSONObject j_obj = new JSONObject();
                  JSONObject param = new JSONObject();
                  param.put("funCode", 3);
                  // For code 3 the reported result is the first extra callback parameter rather
                  // than the id.
                  param.put("result", params[0]);
                  j_obj.put("name", "sdkRealNameCallback");
                  j_obj.put("param", param);
                  _callback.invoke(j_obj.toString());
                }
                catch (JSONException e)
                {
                  e.printStackTrace();
                }
              }
            }
              });
              }
              break;
        }
      }
    }
    catch (JSONException e) 
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Reads the telephony device id and sends it as sdkGetIMEICallback, using "" when the id is
   * null. Any exception, including a SecurityException when the permission is missing, returns ""
   * without sending anything.
   */
  public String sdk_getIMEI(String jstr) {
        try {
            TelephonyManager phonemgr = (TelephonyManager) context()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = phonemgr.getDeviceId();
            if (imei == null) {
                imei = "";
            }
            try {
                JSONObject j_obj = new JSONObject();
                JSONObject param = new JSONObject();
                param.put("result", imei);
                j_obj.put("name", "sdkGetIMEICallback");
                j_obj.put("param", param);
                _callback.invoke(j_obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

  public void activityProcessResult(int requestCode, int resultCode, Intent data)
  {
  }

  /**
   * The lifecycle hooks from here down each forward to the matching FastSdk call, and the activity
   * has to call them from its own callbacks.
   */
  public void onStart() 
  {
    FastSdk.onStart(context());
  }

  public void onPause() 
  {
    FastSdk.onPause(context());
  }

  public void onStop() 
  {
    FastSdk.onStop(context());
  }

  public void onResume()
  {
    FastSdk.onResume(context());
  }

  public void onDestroy()
  {
    FastSdk.onDestroy(context());
  }

  public void onRestart()
  {
    FastSdk.onRestart(context());
  }

  /**
   * Unlike activityProcessResult, which does nothing, this hook forwards activity results to
   * FastSdk.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    FastSdk.onActivityResult(context(), requestCode, resultCode, data);
  }

  public void onNewIntent(Intent intent) 
  {
    FastSdk.onNewIntent(intent);
  }

  public void onSaveInstanceState(Bundle state) 
  {
    FastSdk.onSaveInstanceState(state);
  }

  public void onBackPressed() 
  {
    FastSdk.onBackPressed();
  }
}
