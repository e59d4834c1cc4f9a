/*
 * Toggles a password field between masked and plain text from a button, using two views it finds
 * in a layout the caller passes in rather than inflating its own; setHint builds a new instance
 * per call, wires the toggle and optionally sets the hint.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.R;

public class PasswordFragment implements View.OnClickListener{
	/**
	 * Starts false, so the first click shows the text in plain form and relabels the button as
	 * hide; each click flips it back.
	 */
	private boolean isshow = false;
	private TextView textView;
	private Button button;
	
	public View onCreateView(Activity activity,View view) {
		textView = ((TextView) view .findViewById(R.id.hl_login_edit_pwd));
		button = ((Button)view.findViewById(R.id.hl_pwd_show));
		button.setOnClickListener(this);
        return view;
    }

	@Override
	public void onClick(View v) {
		if(!isshow){
			textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			button.setText("隐藏");
		}else{
			textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			button.setText("显示");
		}
		isshow = !isshow;
		
	}
	
	public static void setHint(Activity activity,View view,String hint){
		PasswordFragment f = new PasswordFragment();
		f.onCreateView(activity, view);
		if(!Strings.isNullOrEmpty(hint)){
			f.textView.setHint(hint);
		}
	}
}
