/*
 * Ties the given buttons to the agreement checkbox in a layout: it hands the privacy text view to
 * UISwitchUtil, disables every button, then keeps their enabled state equal to the checkbox state.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrevex.sdk.account.R;
import com.belrevex.sdk.utils.UISwitchUtil;

public class PrivacyAgreementUtil {

	public static void process(Activity activity,View baseView,Button... buttons){
		TextView privacyView = (TextView) baseView.findViewById(R.id.hl_pwd_btn010);
		UISwitchUtil.privacyAgreement(activity, privacyView);
		for(Button b : buttons){
			b.setEnabled(false);
		}
		CheckBox cb = (CheckBox) baseView.findViewById(R.id.hl_cb_protocol);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				for(Button b : buttons){
					b.setEnabled(isChecked);
				}
			}
		});
		// Checking the box after the listener is attached lets the listener re-enable the buttons;
		// CompoundButton notifies listeners only on an actual state change.
		cb.setChecked(true);
		
		
	}
}
