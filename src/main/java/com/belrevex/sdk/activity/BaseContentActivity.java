/*
 * Shows one of four account flows in a single activity, chosen by the integer "type" extra that
 * start passes in. onCreate sets up a full-screen, untitled window and the orientation, inflates
 * the layout holding the fragment container, then adds the first fragment for that type. onDestroy
 * reports back to the account SDK for the login, bind and real-name types.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.fragment.SdkBindPhoneFragment;
import com.belrevex.sdk.fragment.SdkLoginHeadFragment;
import com.belrevex.sdk.fragment.SdkLogoutFragment;
import com.belrevex.sdk.fragment.SdkRealNameAuthFragment;

public class BaseContentActivity extends BaseActivity {

    public static final int Type_Login = 0;
    public static final int Type_Logout = 1;
    public static final int Type_Bind = 2;
    public static final int Type_RealNameAuth = 3;

    /**
     * Holds the type read from the intent. It is -1 only until onCreate runs.
     */
    private int currentLoginType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysUtil.setFuLLScreen(this);
        Util.setRequestedOrientation(this, HLAccountSDK.instance.channelInfo.isLandscape());
        setContentView(R.layout.hl_ac_activity_main);
        //按类型添加首个fragment
        firstFragment();
    }

    private void firstFragment() {
        // A missing extra defaults to Type_Login. A value outside 0 to 3 adds no fragment and
        // leaves the container empty.
        currentLoginType = getIntent().getIntExtra("type", Type_Login);
        if (currentLoginType == Type_Login) {
            addFragment(new SdkLoginHeadFragment());
        } else if (currentLoginType == Type_Logout) {
            addFragment(new SdkLogoutFragment());
        } else if (currentLoginType == Type_Bind) {
            addFragment(SdkBindPhoneFragment.getFragment(true));
        } else if (currentLoginType == Type_RealNameAuth) {
            addFragment(new SdkRealNameAuthFragment());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("BaseContentActivity onDestroy currentLoginType=" + currentLoginType);
        // The login type reports a failure on each destroy of this activity, and the logout type
        // reports nothing. The bind and real-name types report the pay check as finished, passing
        // the type along.
        if (currentLoginType == Type_Login) {
            HLAccountSDK.onLoginFail("user close login page");
        } else if (currentLoginType == Type_Bind || currentLoginType == Type_RealNameAuth) {
            HLAccountSDK.onPayCheckFinish(this, currentLoginType);
        }
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.id_content;
    }

    public static void start(Activity activity, int type) {
        LogUtil.d("start BaseContentActivity type=" + type);
        // When the SDK instance is missing, the caller's stack is logged as warnings for tracing,
        // but the activity is still started. onCreate reads that instance.
        if(HLAccountSDK.instance == null){
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements){
                LogUtil.w(stackTraceElement.toString());
            }
        }
        Intent bindIntent = new Intent(activity, BaseContentActivity.class);
        bindIntent.putExtra("type", type);
        activity.startActivity(bindIntent);
    }
}
