/*
 * Recovers a guest account from a recovery ID and recovery code, each of which must be at least
 * six characters. It logs in through BelrevexService with the recovery-code login type and passes
 * the reply to SdkLoginHeadFragment.onUserLoginResponse. If that reports success, the guest entry
 * for the resulting uid is removed and a dialog offers to enter the game or to bind the account.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

public class SdkFindGuestAccountFragment extends BaseFragment {
	private View baseView;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_recovery_guest", "layout", activity.getPackageName()),container, false);
		
		TitleFragment.setValues(activity, baseView, "游客账号找回");

		Button hl_Submit = (Button) baseView.findViewById(Util.getResID(activity, "hl_Submit", "id"));
		UISwitchUtil.switchBtn(hl_Submit);
		hl_Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These fields are looked up through the activity rather than baseView, so they
				// must be attached to the activity's window when the button is clicked.
				TextView recoveryIdView = (TextView) activity.findViewById(activity.getResources().getIdentifier("hl_recovery_id","id", activity.getPackageName()));
				TextView recoveryCodeView = (TextView) activity.findViewById(activity.getResources().getIdentifier("hl_recovery_code","id", activity.getPackageName()));
				final String id = recoveryIdView.getText().toString();
				final String  code = recoveryCodeView.getText().toString();
				// The check uses character counts only: an ID of "12345" is rejected even when the
				// code is long enough.
				if(code.length() <6 || id.length() <6){
					BelrevexToast.makeText(activity, "恢复码或者恢复ID输入有误！", Toast.LENGTH_SHORT).show();
				}else{
					BelrevexService.login(activity, id, code, LoginTypeConstants.recoveryCodeLogin, true, new BelrevexService.HttpResult() {
						@Override
						public void onSuccess(String s) {
							boolean success = SdkLoginHeadFragment.onUserLoginResponse(activity, s, new AccountManager.AccountInfo(id, code),LoginTypeConstants.recoveryCodeLogin,null);							
							if(success){
								// The uid comes from the SDK's shared response as it stands after
								// onUserLoginResponse has run.
								AccountManager.removeGuestByUid(HLAccountSDK.instance.response.getUid());
								alertRecoverySuccess();
							}
						}
						// A failed login gets no handling or toast from this fragment.
						@Override
						public void onFail() {
						}
					});
				}
			}
		});
		return baseView;
	}

	/**
	 * Static, and it uses the game activity from HLAccountSDK rather than this fragment's
	 * activity, so the dialog does not depend on the fragment still being attached.
	 */
	private static void alertRecoverySuccess(){
		final Activity activity = HLAccountSDK.getGameActivity();
		final AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();  
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		// The custom layout is set on the window after show(), because showing an AlertDialog
		// installs its default content and would replace a layout set earlier.
		alertDialog.getWindow().setContentView(R.layout.hl_sdk_alert_recovery_success);

		Button enterGame = (Button)alertDialog.getWindow().findViewById(R.id.hl_enter_game);
		enterGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		Button bind = (Button)alertDialog.getWindow().findViewById(R.id.hl_Bind_account);
		bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Binding is opened as a new content screen on the game activity after the dialog
				// has closed.
				BaseContentActivity.start(activity, BaseContentActivity.Type_Bind);
			}
		});
		UISwitchUtil.switchBtn(enterGame,bind);
	}
}
