/*
 * A static coordinator of two overlay windows. init stores the context and window manager and
 * creates the expanded bar and the small icon; after that, at most one of them is attached.
 * Tapping the icon calls onClick_Show, which swaps it for the bar, and touching a bar handle calls
 * onClick_Hide, which swaps back. onPause and onResume detach and reattach the current window,
 * guarded by isShowFloatWindow. windowParams is shared with FloatView, which edits it while
 * dragging, and onLogout resets the shared state so a later init builds fresh views.
 */
package com.belrevex.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.utils.BelrevexUtil;

import java.util.HashSet;
import java.util.Set;

public class MyWindowManager {

	/**
	 * Set by the first init and kept until onLogout clears it.
	 */
	private static WindowManager windowManager;
	
	/**
	 * 红点保存
	 */
	protected static Set<RedDotType> shownRedDots = new HashSet<RedDotType>();
	/**
	 * 小悬浮窗View的参数
	 */
	private static WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	/**
	 * 大悬浮窗View的参数
	 */
	private static WindowManager.LayoutParams bigWindowParams = new WindowManager.LayoutParams();

	private static FloatView floatView = null;

	private static FloatWindowBigView bigWindow = null;

	private static Context context;

	/**
	 * 记录当前是否已经显示小悬浮窗口。
	 */
	private static boolean isShowFloatWindow = false;
	/**
	 * 记录当前是否已经显示大悬浮窗口。
	 */
	private static boolean isShowBig = false;


	public static void init(Context context, WindowManager wm) {
		MyWindowManager.context = context;
		// A window manager passed after the first is ignored until onLogout sets this back to
		// null.
		if (windowManager == null) {
			windowManager = wm;
		}
		createFloatWindow(context);
	}
	
	public static void onLogout() {
		// onPause runs first so the current view is detached while the window manager is still
		// set; the side and red dots are then reset and both views dropped.
		onPause();
		floatView = null;
		shownRedDots.clear();
		isShowBig = false;
		windowManager = null;
		FloatView.isRight = false;
		bigWindow = null;
	}

	/**
	 * 返回当前保存的WindowManager。
	 * 
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	public static WindowManager getWindowManager() {
		return windowManager;
	}

	/**
	 * 创建悬浮窗体
	 * 
	 */
	private static void createFloatWindow(final Context context) {
		try {
			// An existing icon only gets its timer restarted here, without being added again.
			if (floatView != null) {
				floatView.startTimer();
			} else {
				// The bar is built before the icon because FloatView takes its size from
				// FloatWindowBigView.viewHeight.
				bigWindow = new FloatWindowBigView(context);
				bigWindowParams.x = 0;
				bigWindowParams.y = 0;
				// 设置LayoutParams(全局变量）相关参数
				if (BelrevexUtil.isUseTypeToast()) {
					bigWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				}else{
					if (Build.VERSION.SDK_INT >= 26) {
						// android 8.0+
						bigWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
					} else {
						bigWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					}
				}
				bigWindowParams.format = PixelFormat.RGBA_8888; // 背景透明
				bigWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 悬浮窗不可聚焦，即不响应物理按键
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 悬浮窗不占位，即不影响后方触摸事件
				bigWindowParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗的显示位置为左上角
				bigWindowParams.width = FloatWindowBigView.viewWidth;
				bigWindowParams.height = FloatWindowBigView.viewHeight;

				// windowParams goes to FloatView, which fills it in and later moves it, and the
				// same object is used in every addView of the icon.
				floatView = new FloatView((Activity) context, windowParams);
				windowManager.addView(floatView, windowParams);
				MyWindowManager.isShowFloatWindow = true;
			}
		} catch (Exception e) {
			Log.e("fastaccess", "createFloatWindow", e);
		}
	}

	private static void createBigWindow() {
		try {
			if (bigWindow == null)
				return;
			bigWindow.showAndHide();

			// Off the left edge, the bar's right edge is lined up with the icon's: an icon at x
			// 900 with height 120 and a bar 600 wide places the bar at 420.
			bigWindowParams.x = windowParams.x == 0 ? 0 : windowParams.x
					+ FloatWindowBigView.viewHeight
					- FloatWindowBigView.viewWidth;
			bigWindowParams.y = windowParams.y;
			windowManager.addView(bigWindow, bigWindowParams);
		}catch (Exception e) {
			Log.e("fastaccess", "createBigWindow", e);
		}
	}

	/**
	 * 点击小View时，显示大的View
	 */
	public static void onClick_Show() {
		try {
			// The timer is stopped before removal, so no tick updates a detached view.
			floatView.onDestroy();
			isShowBig = true;
			windowManager.removeView(floatView);
			createBigWindow();
		} catch (Exception e) {
			Log.e("fastaccess", "onClick_Show", e);
		}
	}

	/**
	 * 点击大View时，隐藏大的View
	 */
	public static void onClick_Hide() {
		try {
			// The handle's touch listener fires for each event of a touch, such as down and up, so
			// this guard keeps later events from removing the bar again.
			if (!isShowBig)
				return;
			isShowBig = false;
			floatView.startTimer();
			windowManager.removeView(bigWindow);
			windowManager.addView(floatView, windowParams);
		} catch (Exception e) {
			Log.e("fastaccess", "onClick_Hide", e);
		}
	}

	public static void onPause() {
		try {
			// The flag makes repeated pauses return early, because it tracks whether a window is
			// attached.
			if (windowManager == null || !isShowFloatWindow)
				return;
			isShowFloatWindow = false;
			if (isShowBig)
				windowManager.removeView(bigWindow);
			else {
				floatView.onDestroy();
				windowManager.removeView(floatView);
			}
		} catch (Exception e) {
			Log.e("fastaccess", "onPause", e);
		}
	}

	public static void onResume() {
		try {
			if (windowManager == null || isShowFloatWindow)
				return;
			isShowFloatWindow = true;
			// Reattaches whichever window was current at the pause, restarting the timer when it
			// is the icon.
			if (isShowBig)
				windowManager.addView(bigWindow, bigWindowParams);
			else {
				floatView.startTimer();
				windowManager.addView(floatView, windowParams);
			}
		}
		catch (Exception e) {
			Log.e("fastaccess", "onResume", e);
		}
	}

	public static void onDestroy() {
		// 防止Activity在销毁时Float还在继续刷新
		if (floatView != null) {
			floatView.onDestroy();
		}
	}
	
	/**
	 * The set is updated first so the bar's badge logic sees the new state; the icon's dot follows
	 * only this call's isShow.
	 */
	public static void showOrHideRedDot(boolean isShow, RedDotType targetType) {
		try {
			if(isShow) {
				shownRedDots.add(targetType);
			}else {
				shownRedDots.remove(targetType);
			}
			bigWindow.showOrHideRedDot(isShow, targetType);
			floatView.showOrHideRedDot(isShow);
		} catch (Exception e) {
			LogUtil.e(e.getMessage(),e);
		}
	}
}
