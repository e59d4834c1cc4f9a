package com.belrevex.sdk.pay.channel.yee;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Card-payment screen. The user picks a card type and a face value from two spinners and types a
 * card number and password. Those inputs are checked against per-type lengths and the order
 * amount, then posted to the charge API's yeepay2.hl endpoint. The server's "msg" field is shown
 * to the user on success.
 */
public class YeePayActivity extends Activity {
	/**
	 * Kept in the same unit as HLPaySDK.instance.amount, which the checks below treat as
	 * hundredths of the displayed currency.
	 */
	private int amount; 
	private String callBackInfo;				
	private String chargeOpenApiUrl; 
	private String notifyUrl;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
		Util.setRequestedOrientation(this, HLPaySDK.instance.channelInfo.isLandscape());
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		SysUtil.setFuLLScreen(this);
		setContentView(R.layout.hl_pay_yee);
		// The button and the view both do the same thing: they close the screen without paying.
		Button returnBtn = (Button) findViewById(Util.getResID(YeePayActivity.this, "hl_return_btn01", "id"));
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				YeePayActivity.this.finish();
			}
		});
		View returnView = findViewById(Util.getResID(YeePayActivity.this, "hl_return_view", "id"));
		returnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				YeePayActivity.this.finish();
			}
		});
		Bundle bundle = getIntent().getExtras();  
		// Taken from the SDK instance, not from the "amount" extra that YeePay puts in the bundle.
		amount = HLPaySDK.instance.amount;
		callBackInfo = bundle.getString("callBackInfo");
		chargeOpenApiUrl = bundle.getString("chargeOpenApiUrl");
		notifyUrl = bundle.getString("notifyUrl");
		TextView tvAmount = (TextView) findViewById(R.id.hl_tv_amount);
		TextView tvItemName = (TextView) findViewById(R.id.hl_tv_itemName);
		// Divides by 100 for display, so an amount of 1000 shows as ￥10.0.
		tvAmount.setText("￥" + amount / 100.0f);
		tvItemName.setText(HLPaySDK.instance.itemName);
		final Spinner spinner1 = (Spinner) findViewById(Util.getResID(this, "Spinner01", "id"));
		// Position order in this array must match the card-type switch in the pay click handler,
		// and the second spinner's array must match the face-value switch.
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, Util.getResID(this, "plantes1", "array"), android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter1);
		spinner1.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner1.setVisibility(View.VISIBLE);
		final Spinner spinner2 = (Spinner) findViewById(Util.getResID(this, "Spinner02", "id"));
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, Util.getResID(this, "plantes2", "array"), android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);
		spinner2.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner2.setVisibility(View.VISIBLE);
		Button btn_yeepay = (Button) findViewById(Util.getResID(this, "btn_yeepay", "id"));
		btn_yeepay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Looks up these views by name at click time, so the typed text is read only when
				// pay is pressed.
				TextView accountView = (TextView) findViewById(getResources().getIdentifier("hl_pay_account", "id", getPackageName()));
				TextView pwdView = (TextView) findViewById(getResources().getIdentifier("hl_pay_pwd", "id", getPackageName()));
				String p1_MerId = HLPaySDK.instance.channelInfo.getYeepay_p1_MerId();
				String pa8_cardNo = accountView.getText().toString();
				String pa9_cardPwd = pwdView.getText().toString();
				String pd_FrpId = null;
				String pa7_cardAmt = null;
				int cardNoLength = 0;
				int cardPwdLength = 0;
				// Each card type fixes the exact number and password lengths that are accepted.
				// For example, position 1 requires a 15-character number and a 19-character
				// password.
				switch (spinner1.getSelectedItemPosition()) {
					case 0:
						pd_FrpId = "SZX";
						cardNoLength = 17;
						cardPwdLength = 18;
						break;

					case 1:
						pd_FrpId = "UNICOM";
						cardNoLength = 15;
						cardPwdLength = 19;
						break;

					case 2:
						pd_FrpId = "TELECOM";
  						cardNoLength = 19;
						cardPwdLength = 18;
						break;
				}
				// Maps the spinner position to a face value string: positions 0 to 3 give 10, 20,
				// 30 and 100.
				switch (spinner2.getSelectedItemPosition()) {
					case 0:
						pa7_cardAmt = "10";
						break;

					case 1:
						pa7_cardAmt = "20";
						break;

					case 2:
						pa7_cardAmt = "30";
						break;
					case 3:
						pa7_cardAmt = "100";
						break;
				}
				// Face value times 100 must equal the order amount. For example, choosing "20"
				// passes only when amount is 2000. The checks run in order, and only the first
				// failure is toasted.
				if (Integer.parseInt(pa7_cardAmt) * 100 != YeePayActivity.this.amount) {
					Toast.makeText(YeePayActivity.this, "面值必须与支付金额一致！", Toast.LENGTH_LONG).show();
				} else if (pa8_cardNo.length() != cardNoLength) {
					Toast.makeText(YeePayActivity.this, "卡号输入错误！", Toast.LENGTH_LONG).show();
				} else if (pa9_cardPwd.length() != cardPwdLength) {
					Toast.makeText(YeePayActivity.this, "密码输入错误！", Toast.LENGTH_LONG).show();
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("p1_MerId", p1_MerId);
					// The order's callback info travels as pa_MP so it reaches the server with the
					// card request.
					params.put("pa_MP", YeePayActivity.this.callBackInfo);
					params.put("pa7_cardAmt", pa7_cardAmt);
					params.put("pa8_cardNo", pa8_cardNo);
					params.put("pa9_cardPwd", pa9_cardPwd);
					params.put("pd_FrpId", pd_FrpId);
					params.put("notifyUrl", YeePayActivity.this.notifyUrl);
					new HttpTask(YeePayActivity.this, new AsyncHttpResponse(){
						@Override
						public void getMsg(int status, String msg) {
							// Status 1 is treated as a completed request. Its body still goes
							// through checkHttpResponse before it is parsed.
							if (1 == status) {
								if(!Util.checkHttpResponse(msg)) {
									BelrevexToast.makeText(YeePayActivity.this, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
								} else {
									Log.d("fastaccess","请求结果：" + msg);
									// Shows whatever the server puts in "msg" and closes the
									// screen, whether that message reports success or not.
									JSONObject jo = JSON.parseObject(msg);
									Toast.makeText(YeePayActivity.this , jo.getString("msg"), Toast.LENGTH_LONG).show();
									YeePayActivity.this.finish();
								}
							} else {
								// Any other status leaves the screen open, so the user can retry.
								BelrevexToast.makeText(YeePayActivity.this , "请求失败，status=" + status, Toast.LENGTH_LONG).show();
							}
						}
					}).setUrl(YeePayActivity.this.chargeOpenApiUrl + "/yeepay2.hl")
					.setParams(params)
					.executeOnHttpTaskExecutor();
				}
			}
		});
	}
	
	/**
	 * Shared by both spinners.
	 */
	private class SpinnerSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.w("fastaccess", " position= " + position + " id= " + id + " view=" + view);
			// With no item view and position 0, it forces the selection to position 1. When a view
			// exists, it only recolours that view's text to black.
			if (view == null) {
				if (position == 0) {
					parent.setSelection(1);
				}
			} else {
				((TextView) view).setTextColor(Color.BLACK);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
}
