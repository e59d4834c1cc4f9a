/*
 * Binds a shared title bar inside a given layout: logo, title text, close buttons and an optional
 * switch button. Callers use a setValues overload, which builds a short-lived instance, binds the
 * views, sets the title and then sets the listeners. The listener setters depend on onCreateView
 * having stored the switch view first. When no close listener is given, closing removes the
 * current fragment from the hosting BaseActivity.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseActivity;
import com.belrevex.sdk.utils.UISwitchUtil;

public class TitleFragment {
	private TextView textView;
	private CloseBtnClickListener closeBtnClickListener ;
	private SwitchBtnClickListener switchBtnClickListener ;
	private BaseActivity baseActivity;
	private View switchBtn;
	/**
	 * Shared by both close views. It reads closeBtnClickListener on each click, so a listener set
	 * after binding still takes effect.
	 */
	private View.OnClickListener closeListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(closeBtnClickListener == null)
				baseActivity.removeFragment();
			else
				closeBtnClickListener.onClick();
		}
		
	};

	public TitleFragment(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}
	
	/**
	 * Must run after onCreateView, which assigns switchBtn. A null listener hides the button but
	 * keeps its space, because the view is set INVISIBLE rather than GONE.
	 */
	public void setSwitchBtnClickListener(SwitchBtnClickListener switchBtnClickListener) {
		if(switchBtnClickListener == null)
			switchBtn.setVisibility(View.INVISIBLE);
		else
			switchBtn.setVisibility(View.VISIBLE);
		this.switchBtnClickListener = switchBtnClickListener;
	}

	public void setCloseBtnClickListener(CloseBtnClickListener closeBtnClickListener) {
		this.closeBtnClickListener = closeBtnClickListener;
	}

	public View onCreateView(View view ) {
		ImageView logo = (ImageView) view.findViewById(R.id.id_logo);
		UISwitchUtil.switchLogo(logo);
		
		textView = (TextView) view.findViewById(R.id.hl_sdk_title);
		view.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(closeListener);
		
		View closeBtn = view.findViewById(R.id.Hl_Sdk_Close2);
		closeBtn.setOnClickListener(closeListener);
		// The second close view is wired like the first but hidden, and it takes no layout space.
		closeBtn.setVisibility(View.GONE);
		
		switchBtn = view.findViewById(R.id.hl_sdk_switch);
		switchBtn.setVisibility(View.INVISIBLE);
		switchBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(switchBtnClickListener != null){
					switchBtnClickListener.onClick();
				}
			}
			
		});
		return view;
	}
	
	/**
	 * Does nothing until onCreateView has found the title view.
	 */
	private void setTitle(String title){
		if(textView != null){
			textView.setText(title);
		}
	}

	public interface CloseBtnClickListener{
		public void onClick();
	}
	
	public interface SwitchBtnClickListener{
		public void onClick();
	}
	
	public static void setValues(Activity activity, View baseView, String title, CloseBtnClickListener closeBtnClickListener,SwitchBtnClickListener switchBtnClickListener){
		// Throws ClassCastException if the activity is not a BaseActivity.
		BaseActivity baseActivity = (BaseActivity)activity;
		TitleFragment base = new TitleFragment(baseActivity);
		base.onCreateView(baseView);
		base.setTitle(title);
		base.setCloseBtnClickListener(closeBtnClickListener);
		base.setSwitchBtnClickListener(switchBtnClickListener);
	}
	
	public static void setValues(Activity activity, View baseView, String title, CloseBtnClickListener closeBtnClickListener){
		setValues(activity, baseView, title, closeBtnClickListener, null);
	}
	
	public static void setValues(Activity activity, View baseView, String title,SwitchBtnClickListener switchBtnClickListener){
		setValues(activity, baseView, title, null, switchBtnClickListener);
	}
	
	public static void setValues(Activity activity, View baseView, String title){
		setValues(activity, baseView, title, null, null);
	}
}
