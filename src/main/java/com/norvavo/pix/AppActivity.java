/*
 * Hosts the Cocos2d-x Lua game and links it to Bugly crash reporting and the sdk class. onCreate
 * keeps the screen on and starts CrashReport with a handler that attaches the Lua traceback. It
 * then builds one sdk instance whose two callbacks forward JSON strings to the Lua functions
 * sdkCallback and startupCallbackMiddleLevel on the GL thread. Each lifecycle override calls super
 * and then passes the event to that instance. The static helpers read the static me and
 * sdkInstance, so they need onCreate to have run first.
 */
package com.norvavo.pix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.norvavo.pix.sdk.sdk;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity {
    public static final String BUGLY_APPID = "YOUR_BUGLY_APPID";
    /**
     * The running activity, which the static helpers use as their context.
     */
    public static Activity me;
    public static sdk sdkInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Assigned before super.onCreate, so it is already set for anything the superclass's
        // startup reaches.
        me = this;
        super.onCreate(savedInstanceState);
        //keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String appId = BUGLY_APPID;
        // Passed to initCrashReport as its debug flag.
        boolean isDebug = true;

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext()); //可通过这个对象，设置setAppVersion，setDeviceID等属性

        // 设置lua extraMessage 回调接口，可为null
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                // 获取lua追踪的消息
                String traceback = Cocos2dxLuaJavaBridge.callLuaGlobalFunctionRetString("traceback");
                if (traceback.length() > 0) {
                    map.put("traceback", traceback);
                }
                return map;
            }

            // 设置lua extraDatas 回调接口，可为null
            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                // These bytes go into the crash file as extra data; null is returned if encoding
                // fails.
                try {
                    // 可以通过ExtraData将自定义的二进制数据写到crash文件
                    return "My Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });

        // Runs before sdkInstance is built, so crash reporting is already active during sdk setup.
        CrashReport.initCrashReport(getApplicationContext(), appId, isDebug, strategy);

        sdkInstance = new sdk(new sdk.lambda() {
            @Override
            public void invoke(final String jsonStr) {
                // Cocos2d-x runs Lua on the GL thread, so the call is queued there instead of
                // running on whatever thread the sdk calls back on.
                AppActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sdkCallback", jsonStr);
                    }
                });
            }
        }, new sdk.lambda() {
            @Override
            public void invoke(final String jsonStr) {
                AppActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("startupCallbackMiddleLevel", jsonStr);
                    }
                });
            }
        }, this);
        // Every lifecycle forward below dereferences sdkInstance, which is assigned only in
        // onCreate.
        sdkInstance.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkInstance.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkInstance.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdkInstance.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkInstance.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkInstance.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkInstance.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkInstance.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdkInstance.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sdkInstance.onBackPressed();
    }

    /**
     * The entry point from Lua into the sdk. The call name and JSON arguments go to dispathCall,
     * and its string result comes back unchanged.
     */
    public static String sdkFunctionDispather(String name, String jsonStr) {
        return sdkInstance.dispathCall(name, jsonStr);
    }

    /**
     * Returns versionName from the package info, or "" if the lookup throws.
     */
    public static String getVersion() {
        try {
            PackageManager packageManager = me.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(me.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns versionCode as a decimal string, so 12 becomes "12", or "" if the lookup throws.
     */
    public static String getBuild() {
        try {
            PackageManager packageManager = me.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(me.getPackageName(), 0);
            return Integer.toString(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A random UUID is made on the first call and saved under "identity" in the default shared
     * preferences. Later calls return that same value while the preferences survive, and apply
     * writes it in the background.
     */
    public static String getUUID() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(me);
        String deviceUdid = sharedPreferences.getString("identity", null);
        if (deviceUdid == null) {
            deviceUdid = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("identity", deviceUdid).apply();
        }
        return deviceUdid;
    }

    /**
     * The brand and model joined by an underscore.
     */
    public static String getDeviceModel() {
        return Build.BRAND + "_" + Build.MODEL;
    }

    public static String getOSInfo() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppName() {
        try {
            return me.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW. Failures, such as no matching app, are
     * only printed.
     */
    public static void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            me.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the connected network's type name, such as WIFI or MOBILE. It returns NO_CONNECTION
     * when there is no connectivity service or no connected active network.
     */
    public static String getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) me.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( null != cm ) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                return ni.getTypeName();
            } else {
                return "NO_CONNECTION";
            }
        } else {
            return "NO_CONNECTION";
        }
    }

    /**
     * These three helpers deliberately cause an ANR, a Java crash or a native crash through Bugly,
     * to check that reporting works.
     */
    public static void testANRCrash() {
        CrashReport.testANRCrash();
    }

    public static void testJavaCrash() {
        CrashReport.testJavaCrash();
    }

    public static void testNativeCrash() {
        CrashReport.testNativeCrash();
    }

    /**
     * Passes straight through to CrashReport.startCrashReport.
     */
    public static void startCrashReport() {
        CrashReport.startCrashReport();
    }
}
