/*
 * Implements a draggable floating icon added as an overlay window. The constructor fills in the
 * shared LayoutParams (window type, flags, top-left gravity, size) and picks the left or right
 * artwork, and a three-second timer keeps applying that side. While dragging, the window follows
 * the finger. On release, a small movement counts as a tap that opens the big window through
 * MyWindowManager, and a larger one snaps the icon to the nearer screen edge. The static isRight
 * is shared with FloatWindowBigView and MyWindowManager, and currentResource tells onDraw where to
 * place the optional red dot.
 */
package com.belrevex.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.BelrevexUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class FloatView extends ImageView {


	private boolean showRedDot;
	private int currentResource;
	
	private WindowManager.LayoutParams windowManagerParams;
	private float xInView;
	private float yInView;
	private float xDownInScreen;
	private float yDownInScreen;
	private float xInScreen;
	private float yInScreen;
	/**
	 * Movement under this many pixels on both axes, between down and up, counts as a tap rather
	 * than a drag.
	 */
	private static final int MAX_OFFSET = 10;
	/**
	 * Static, so the docked side outlives this view and is read by the big window to pick its
	 * handle and badge; onLogout resets it to false.
	 */
	public static boolean isRight = false;
	private Timer timer;
	
	/**
	 * Created on the constructing thread, so timer ticks are posted back to that thread before
	 * they touch the view.
	 */
	private Handler handler = new Handler();
	
	Paint paint = new Paint();
	private int leftResource,rightResource, defaultResource, focusLeftResource, focusRightResource;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            Activity
	 * @param windowManagerParams
	 *            WindowManager$LayoutParams
	 */
	public FloatView(Activity context,
			WindowManager.LayoutParams windowManagerParams) {
		super(context);

		defaultResource = Util.getResID(context,
				"alias_fw_icon_default", "drawable");
		focusLeftResource = Util.getResID(context,
				"alias_fw_icon_default", "drawable");
		focusRightResource = Util.getResID(context,
				"alias_fw_icon_default", "drawable");
		leftResource = Util.getResID(context, "alias_fw_icon_left", "drawable");
		rightResource = Util.getResID(context, "alias_fw_icon_right", "drawable");

		int[] idArray = UISwitchUtil.getFloatWindowDefLeftRight();
		// The table from UISwitchUtil overrides the names looked up above: index 0 becomes the
		// default and both focus images, index 1 the left image and index 2 the right image.
		focusLeftResource = focusRightResource = defaultResource = idArray[0];
		leftResource = idArray[1];
		rightResource = idArray[2];

		this.windowManagerParams = windowManagerParams;

		// 设置LayoutParams(全局变量）相关参数
		if (BelrevexUtil.isUseTypeToast()) {
			windowManagerParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		}else{
			// API level 26 and up requires TYPE_APPLICATION_OVERLAY for app overlays; a
			// BelrevexUtil switch can select TYPE_TOAST instead.
			if (Build.VERSION.SDK_INT >= 26) {
				// android 8.0+
				windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {
				windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		}

		windowManagerParams.format = PixelFormat.RGBA_8888; // 背景透明
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 悬浮窗不可聚焦，即不响应物理按键
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 悬浮窗不占位，即不影响后方触摸事件
		windowManagerParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗的显示位置为左上角
		windowManagerParams.x = 0; // 以屏幕左上角为原点，设置x、y初始值
		windowManagerParams.y = 0;
		
		// 设置悬浮窗口长宽数据	
		windowManagerParams.width = FloatWindowBigView.viewHeight;
		// Both sides use the big view's height, so the icon is a square as tall as the expanded
		// bar; FloatWindowBigView must be built first, or this is 0.
		windowManagerParams.height = FloatWindowBigView.viewHeight;
		
		// 刚进入时默认是左侧
		if (isRight) {
			setImageResource(rightResource);
		} else {
			setImageResource(leftResource);
		}
		startTimer();
	}
	
	/**
	 * Creates the timer only when it is null, so repeated starts do not stack tasks; onDestroy
	 * cancels it and clears it for the next start.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
			// The first tick runs three seconds after the start, then one runs every three
			// seconds.
			timer.scheduleAtFixedRate(new RefreshTask(), 3 * 1000, 3 * 1000);
		}
	}
	
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so the view change is posted to the
			// handler's thread.
			handler.post(new Runnable() {
				public void run() {
					try {
						if (isRight) {
							setImageResource(rightResource);
							Context context = getContext();
							DisplayMetrics dm = context.getResources()
									.getDisplayMetrics();
							// On the right side each tick also sets x to the display width in
							// pixels, e.g. 1080 on a display 1080 pixels wide; on the left side
							// only the image is restored.
							int rightSide = dm.widthPixels;
							windowManagerParams.x = rightSide;
							MyWindowManager.getWindowManager().updateViewLayout(
									FloatView.this, windowManagerParams);
						} else {
							setImageResource(leftResource);
						}
					} catch (Exception e) {
						LogUtil.e(e.getMessage(), e);
					}
				}
			});
		}
	};


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showRedDot){
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			// At density 2 the radius is 6 px and the margin 4 px. The dot's centre is then 10 px
			// from the top, and 10 px in from the right edge, or 10 px right or left of the middle
			// for the right or left image.
			int redCircleSize = dipToPixels(3);
			int margin = dipToPixels(2);
			int ajustX = redCircleSize + margin;
			int cx = getWidth() - ajustX;
			if(currentResource == rightResource) {
				cx = getWidth()/2 + ajustX;
			}else if (currentResource == leftResource) {
				cx = getWidth()/2 - ajustX;
			}
			canvas.drawCircle(cx,ajustX, redCircleSize, paint);
		}
	}

	/**
	 * Sets the flag read by onDraw and invalidates, so the dot changes on the next draw.
	 */
	protected void showOrHideRedDot(boolean show){
		showRedDot = show;
		invalidate();
	}
	
	@Override
	public void setImageResource(int id) {
		super.setImageResource(id);
		// Recording the id lets onDraw tell which artwork is shown, so image changes must go
		// through this override.
		currentResource = id;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		Rect frame = new Rect();  
		getWindowVisibleDisplayFrame(frame);  
		// The top of the visible frame is subtracted from raw y so the touch point matches the
		// window's y under TOP gravity.
		int statusBarHeight = frame.top; 
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取相对View的坐标，即以此View左上角为原点
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// The touch offset inside the view and the start point are kept here, because the move
			// and up cases both need them.
			yDownInScreen = event.getRawY() - statusBarHeight;
			xInScreen = xDownInScreen;
			yInScreen = yDownInScreen;
			if(isRight) {
				setImageResource(focusRightResource);
			}else{
				setImageResource(focusLeftResource);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - statusBarHeight;
			// 手指移动的时候更新小悬浮窗的位置
			setImageResource(defaultResource);			
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			// A tap needs both axes under MAX_OFFSET: e.g. moving 6 px right and 4 px down still
			// opens the big window.
			if (Math.abs(xDownInScreen - xInScreen) < MAX_OFFSET
					&& Math.abs(yDownInScreen - yInScreen) < MAX_OFFSET) {
				// 点击悬浮按钮
				MyWindowManager.onClick_Show();
			} else {
				setImageResource(defaultResource);
				// Half the width uses integer division: on a 1080-wide display, releasing at x 539
				// snaps left and at 541 snaps right.
				float halfScreen = screenWidth / 2;
				if (xInScreen <= halfScreen) {
					// xInView is added back so updateViewPosition yields x 0 on the left, or
					// screen width minus icon width on the right.
					xInScreen = 0 + xInView;
					isRight = false;
				} else {
					xInScreen = screenWidth - windowManagerParams.width + xInView;
					isRight = true;
				}
				updateViewPosition();
			}

			break;
		}
		// Always consumes the event, so the rest of the gesture keeps coming to this view.
		return true;
	}


	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Subtracting the offset inside the view keeps the finger on the same point of the icon:
		// touching at 20,30 and moving to 500,800 puts the window at 480,770, with y already
		// corrected for the status bar.
		windowManagerParams.x = (int) (xInScreen - xInView);
		windowManagerParams.y = (int) (yInScreen - yInView);
		MyWindowManager.getWindowManager().updateViewLayout(this, windowManagerParams);
	}

	/**
	 * Stops only the timer; the view stays attached until MyWindowManager removes it.
	 */
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	private int dipToPixels(int dip) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				r.getDisplayMetrics());
		return (int) px;
	}
}
