/*
 * Shows a dialog with a new account, its password and today's date. When the user presses the
 * screenshot button, it renders a separate layout off screen into a PNG in the app's external
 * pictures folder. Nothing is shown when the current account response says a phone is bound. The
 * two-argument overload uses the game activity held by HLAccountSDK.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;

import java.io.File;
import java.io.FileOutputStream;

public class SaveAccountInfoUtil {
	
	public  static void alertAndSave(String account ,String password){
		alertAndSave(HLAccountSDK.getGameActivity(), account, password);
	}
	
	public static void alertAndSave(final Activity activity,final String account,final String password) {
		if (HLAccountSDK.instance.response.isBindPhone()) {//绑定手机不再提示保存账号截屏信息
			return;
		}
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
		final AlertDialog alertDialog = normalDialog.create();
		// The window content is set after show(), so the custom layout replaces the dialog's
		// default content; every findViewById below depends on that layout.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		SysUtil.setFuLLScreen(window);
		window.setContentView(R.layout.hl_sdk_regist_success);
		//设置logo
		ImageView logo = (ImageView) window.findViewById(R.id.id_logo);
		UISwitchUtil.switchLogo(logo);
		//设置标题
		TextView  tvTitle= (TextView) window.findViewById(R.id.hl_sdk_title);
		tvTitle.setText("帐号信息");
		//隐藏标题的转换按钮
		window.findViewById(R.id.hl_sdk_switch).setVisibility(View.INVISIBLE);
		
		// With the top close button hidden and outside touches ignored, only Hl_Sdk_Close2 and the
		// screenshot button close the dialog from its own views.
		window.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.INVISIBLE);
		window.findViewById(R.id.Hl_Sdk_Close2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		((TextView)window.findViewById(Util.getResID(activity, "hl_account", "id"))).setText(account);
		((TextView)window.findViewById(Util.getResID(activity, "hl_pwd", "id"))).setText(password);
		((TextView)window.findViewById(Util.getResID(activity, "hl_opp_time", "id"))).setText(Util.dateFormat(System.currentTimeMillis()+"", "yyyy-MM-dd"));
		Button hl_screen_shot = (Button) window.findViewById(Util.getResID(activity, "hl_screen_shot", "id"));
		hl_screen_shot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image is saved before the dialog is cancelled, and the dialog closes whether
				// or not the save worked.
				saveImage(activity,account,password);
				alertDialog.cancel();
			}
		});
		UISwitchUtil.switchBtn(hl_screen_shot);
	}
	
	private static void saveImage(Activity activity,String account, String password) {
		String appName = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString();
		String dateTime = Util.dateFormat(System.currentTimeMillis()+"", "yyyy-MM-dd HH:mm:ss");
		
		// The app name is placed between these two texts and colored red by the span below.
		String noteDescStart = "以上信息为您在"+UISwitchUtil.getCompanyName()+"游戏中的账号及密码，用于登录您在";
		String noteDescEnd = "中的帐号，请妥善保存。本信息存储时间："+dateTime;
		SpannableStringBuilder ssb = new SpannableStringBuilder(noteDescStart+appName+noteDescEnd);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// The span runs from the end of the prefix to the end of the app name; a 30-character
		// prefix and a 4-character name color characters 30 to 33. EXCLUSIVE_EXCLUSIVE keeps text
		// inserted at either edge uncolored.
		ssb.setSpan(redSpan, noteDescStart.length(), noteDescStart.length()+appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//将布局加载成一个View对象
		View view = LayoutInflater.from(activity).inflate(R.layout.hl_sdk_recovery_account, null);
		//设置logo
		UISwitchUtil.switchLogo( (ImageView) view.findViewById(R.id.id_logo));
		((TextView)(view.findViewById(R.id.id_recovery_id))).setText(account);
		((TextView)(view.findViewById(R.id.id_recovery_code))).setText(password);
		((TextView)(view.findViewById(R.id.id_note_desc))).setText(ssb);
		//将View的大小改成要保存到的大小
		view.setDrawingCacheEnabled(true);
		// The view is never attached to a window, so it is measured with UNSPECIFIED to take its
		// natural size and then laid out at that size, which lets the drawing cache render it.
		int w = View.MeasureSpec.makeMeasureSpec(0,    	        
		        View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,    	        
		        View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bmp = view.getDrawingCache();
		// Kept in the app's own folder, one file per account.
		File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "belrevex_account_message_"
				+ Util.dateFormat(System.currentTimeMillis()+"", "yyyy_MM_dd") + "_" + account + ".png");
		// The stream is closed by try-with-resources. PNG is lossless, so the quality of 100 has
		// no effect. The same account saved twice on one day writes to the same file name, and a
		// failure is only printed, with no toast.
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (bmp.compress(Bitmap.CompressFormat.PNG, 100, out))  {
				Toast.makeText(activity, "截屏文件已保存至" + file.getParent(), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
