/*
 * Builds the expanded floating bar shown in place of the icon. It hides the customer-service and
 * forum entries when the channel info disables them, narrowing the bar by 50 dp for each. It then
 * publishes the final size in the static viewWidth and viewHeight, which FloatView and
 * MyWindowManager read. The bar's buttons open customer service, account management or the forum,
 * or log out through MyWindowManager, and touching a side handle collapses the bar back to the
 * icon. The visible handle and badge follow FloatView.isRight and the shared set
 * MyWindowManager.shownRedDots.
 */
package com.belrevex.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.utils.UISwitchUtil;
import com.belrevex.sdk.view.BadgeView;

public class FloatWindowBigView extends LinearLayout{

	/**
	 * Static, so they hold the size from the last constructed bar; both stay 0 until the first
	 * construction.
	 */
	public static int viewWidth;
	public static int viewHeight;
	private BadgeView badgeViewLeft;
	private BadgeView badgeViewRight;
	private BadgeView badgeViewKefu;

	View.OnClickListener hideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyWindowManager.onClick_Hide();
		}
	};

	/**
	 * Collapses the bar and returns false, so the touch is not consumed.
	 */
	View.OnTouchListener hideTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MyWindowManager.onClick_Hide();
			return false;
		}
	};

	public FloatWindowBigView(final Context context) {
		super(context);
		// The context is cast to Activity for every resource lookup by name, so construction needs
		// an Activity.
		LayoutInflater.from(context).inflate(Util.getResID((Activity)context, "hl_float_window_big", "layout"), this); 
		View bigWindowLayout = findViewById(Util.getResID((Activity)context, "big_window_layout", "id"));
		View kefuView = findViewById(Util.getResID((Activity)context, "hl_kefu", "id"));
		View hl_account = findViewById(Util.getResID((Activity)context, "hl_account", "id"));
		View hl_bbs = findViewById(Util.getResID((Activity)context, "hl_bbs", "id"));
		View hl_exit = findViewById(Util.getResID((Activity)context, "hl_hide", "id"));

		// Reads the channel info from the account SDK singleton, which must be set up before this
		// view is built.
		BELREVEXChannelInfo channelInfo = HLAccountSDK.instance.channelInfo;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bigWindowLayout.getLayoutParams();
		if (!channelInfo.isService()) {
			kefuView.setVisibility(View.GONE);
			// If the layout gives 250 dp, disabling both entries leaves a bar 150 dp wide; the
			// height does not change.
			lp.width = lp.width - (int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,50,context);
		}
		if (!channelInfo.isBbs()) {
			hl_bbs.setVisibility(View.GONE);
			lp.width = lp.width - (int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,50,context);
		}
		// The reduced params are written back before the size is published, so readers see the
		// narrowed width.
		bigWindowLayout.setLayoutParams(lp);
		viewWidth = lp.width;
		viewHeight = lp.height;
		View viewHideLeft = findViewById(Util.getResID((Activity)context, "hl_hide_left", "id"));
		View viewHideRight = findViewById(Util.getResID((Activity)context, "hl_hide_right", "id"));

		// Badges are attached to both side handles once; only their visibility changes after this.
		badgeViewLeft = new BadgeView(context, viewHideLeft);
		badgeViewRight = new BadgeView(context, viewHideRight);

		UISwitchUtil.switchFloatWindow((ImageView)viewHideLeft);
		UISwitchUtil.switchFloatWindow((ImageView)viewHideRight);

		kefuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FastSdk.customerService(context);
			}
		});

		hl_account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HLAccountSDK.accountManage();
			}
		});
		
		hl_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the client as hidden in the channel info before onLogout tears down the
				// overlay state.
				HLAccountSDK.instance.channelInfo.setClientShow(false);
				MyWindowManager.onLogout();
			}
		});

		// 打开论坛
		hl_bbs.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				HLAccountSDK.community();
			}
		});

		viewHideLeft.setOnTouchListener(hideTouchListener);
		viewHideRight.setOnTouchListener(hideTouchListener);

		// 显示隐藏悬浮窗的状态
		showAndHide();
	}

	private float getRawSize(int unit, float value, Context context) {
		Resources res = context.getResources();
		return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
	}

	/**
	 * Shows only the handle on the side where the icon was docked, then recomputes the badges.
	 */
	public void showAndHide() {
		if (FloatView.isRight){
			badgeViewLeft.setVisibilityParent(View.GONE);
			badgeViewRight.setVisibilityParent(View.VISIBLE);
		}else {
			badgeViewLeft.setVisibilityParent(View.VISIBLE);
			badgeViewRight.setVisibilityParent(View.GONE);
		}
		mainRedDotProcess();
	}

	private void mainRedDotProcess() {
		// An empty set hides both badges. Otherwise only the docked side's badge shows, whatever
		// types the set holds.
		if(MyWindowManager.shownRedDots.size() == 0){
			badgeViewLeft.setVisibility(View.INVISIBLE);
			badgeViewRight.setVisibility(View.INVISIBLE);
		}else {
			if(FloatView.isRight) {
				badgeViewRight.setVisibility(View.VISIBLE);
				badgeViewLeft.setVisibility(View.INVISIBLE);
			}else {
				badgeViewLeft.setVisibility(View.VISIBLE);
				badgeViewRight.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void showOrHideRedDot(boolean isShow, RedDotType targetType) {
		if(isShow) {
			showRedDot(targetType);
		}else {
			hideRedDot(targetType);
		}
	}

	/**
	 * The customer-service badge is created on its first show, on the view found by the name
	 * id_fw_kf; other types only refresh the side badge.
	 */
	private void showRedDot(RedDotType targetType) {
		try {
			mainRedDotProcess();
			if(targetType == RedDotType.CustomerService) {
				if(badgeViewKefu == null) {
					View kf = findViewById(Util.getResID((Activity)getContext(), "id_fw_kf", "id"));
					badgeViewKefu = new BadgeView(getContext(), kf);
				}
				badgeViewKefu.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

	/**
	 * Hiding before the customer-service badge exists does nothing to it; the side badge is
	 * recomputed afterwards, so it stays while other types remain in the set.
	 */
	private void hideRedDot(RedDotType targetType) {
		try {
			if(targetType == RedDotType.CustomerService) {
				if(badgeViewKefu != null) {
					badgeViewKefu.setVisibility(View.INVISIBLE);					
				}
			}
			mainRedDotProcess();
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}
}
