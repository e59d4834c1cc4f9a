/*
 * Wires a verification-code row made of an input, a send button and a countdown button that swap
 * places after a code is sent. The host supplies a VerifyCodeBtnClickListener that makes the
 * request and reports back through SendResultListener. Only onSuccess starts the countdown; onFail
 * leaves the send button showing. The input view is kept in a static field so getVerifyCode can
 * read it without an instance.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;

public class VerifyCodeFragment {
	/**
	 * 61 ticks of 1000 ms gives a 61000 ms timer. The tick label subtracts 1, so the text counts
	 * down from about 60.
	 */
	private final int CD_TIMES = 61;// 60s 倒计时
	private final int countDownInterval = 1000; // 1s 时间间隔,每隔这个时间回调一次onTick()

	private CountDownTimer timer;
	/**
	 * Static, so each onCreateView overwrites it; getVerifyCode reads the input bound most
	 * recently.
	 */
	private static EditText editText;
	private VerifyCodeBtnClickListener verifyCodeBtnClickListener ;

	public interface SendResultListener{
		public void onSuccess();
		public void onFail();
	}
	
	public interface VerifyCodeBtnClickListener{
		public void onClick(SendResultListener sendResultListener);
	}
	
	public View onCreateView(View view) {
		editText = (EditText) view.findViewById(R.id.hl_yzm_editText);
		final Button button = (Button) view.findViewById(R.id.hl_yzm_btn);
		final Button countdownBtn = (Button) view.findViewById(R.id.hl_yzm_djs);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(verifyCodeBtnClickListener != null){
					verifyCodeBtnClickListener.onClick(new SendResultListener(){

						@Override
						public void onSuccess() {
							onSendSuccessProcess(button, countdownBtn);
						}

						@Override
						public void onFail() {
							
						}
						
					});
				}
			}
			
		});
		return view;
	}

	private void onSendSuccessProcess(final Button button, final Button countdownBtn) {
		try {
			button.setVisibility(View.GONE);
			countdownBtn.setVisibility(View.VISIBLE);
			timer = new CountDownTimer(CD_TIMES * countDownInterval,countDownInterval) {
				@Override
				public void onTick(long millisUntilFinished) {
					// For example, with 30000 ms left, 30000/1000 - 1 = 29, so the label shows
					// "29s".
					countdownBtn.setText(millisUntilFinished/ countDownInterval - 1 + "s");
				}

				@Override
				public void onFinish() {
					// Swaps the buttons back when time runs out, so the user can request another
					// code.
					button.setVisibility(View.VISIBLE);
					countdownBtn.setVisibility(View.GONE);
				}

			}.start();
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}
	
	/**
	 * Stops the countdown so its callbacks no longer change the buttons.
	 */
	public void onDetach() {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	//sdk登录获取手机号码
	public static void setVerifyCodeBtnClickListener(Activity activity, TextView textView, View baseView, VerifyCodeBtnClickListener verifyCodeBtnClickListener){
		if(textView != null){
			String phoneNumber = Util.readPhoneNumber(activity);
			// Fills the field only when the trimmed number is 11 characters long; otherwise the
			// field is left as it was.
			if(phoneNumber != null && phoneNumber.trim().length() == 11){
				textView.setText(phoneNumber);
			}
		} 
		VerifyCodeFragment fragment = new VerifyCodeFragment();
		fragment.onCreateView(baseView);
		// Assigned after binding. The click handler reads this field at click time, so it still
		// sees the listener.
		fragment.verifyCodeBtnClickListener = verifyCodeBtnClickListener;
	}

	public static String getVerifyCode(Activity activity) {
		return editText.getText().toString();
	}
}
