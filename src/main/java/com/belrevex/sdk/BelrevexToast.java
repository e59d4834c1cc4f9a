/*
 * Shows toast-styled messages tinted with the app's rounded background and black text. The boolean
 * makeText adds the toast view straight to the WindowManager and removes it after 3.5 s
 * (LENGTH_LONG) or 2 s via a Timer; the view, window manager, timer and showing flag are static,
 * so only one such toast is visible at a time and cancel acts on the latest. The int makeText
 * returns a standard Toast restyled and placed near the top of the activity's content. Both cast
 * the context to Activity.
 */
package com.belrevex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.sdk.activity.Util;

import java.util.Timer;
import java.util.TimerTask;

public class BelrevexToast {
    public static final boolean LENGTH_SHORT = false;
    public static final boolean LENGTH_LONG = true;
    private static WindowManager mWdm;
    private WindowManager.LayoutParams mParams;
    private static LinearLayout mToastView;
    /**
     * Shared by all instances; while true, makeText creates nothing, so overlapping calls are
     * dropped rather than queued.
     */
    private static boolean mIsShow;
    private static Timer mTimer;
    private boolean mShowTime;

    @SuppressLint("ShowToast")
    private BelrevexToast(Context context, String text, boolean showTime) {
        mShowTime = showTime;
        mIsShow = false;
        mWdm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        // The stock Toast is used only to obtain its system layout, which is then restyled and
        // shown through the window manager.
        mToastView = (LinearLayout)Toast.makeText(context,text,Toast.LENGTH_SHORT).getView();
        mToastView.setBackgroundResource(Util.getResID((Activity)context,"hl_toast_shape_corner_rectangle", "drawable"));
        TextView text_view = (TextView) mToastView.getChildAt(0);
        text_view.setTextColor(context.getResources().getColor(android.R.color.black));
        mTimer = new Timer();
        setParams(context);
    }
    private void setParams(Context context) {
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = Util.getResID((Activity)context,"hl_anim_view", "style");
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // Not focusable and not touchable, so the overlay never takes input from the activity
        // beneath it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.gravity = Gravity.CENTER_HORIZONTAL;
    }

    public static void makeText(Context context, String text, boolean showTime) {
        if (!mIsShow) {
            new BelrevexToast(context,text,showTime).show((Activity)context);
        }
    }

    public void show(final Activity context) {
        if (!mIsShow) {
            mIsShow = true;
            mWdm.addView(mToastView, mParams);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer is cancelled on its first run so it fires once; removal is posted
                    // to the UI thread because TimerTask runs on the timer's own thread.
                    mTimer.cancel();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mIsShow = false;
                                mWdm.removeView(mToastView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, mShowTime?3500:2000);
        }
    }

    public static void cancel() {
        try {
            // Removes the view immediately and cancels the pending timer; exceptions, such as a
            // view that is not attached, are swallowed.
            mWdm.removeView(mToastView);
            if (mTimer != null) {
                mTimer.cancel();
            }
            mIsShow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Toast makeText(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        try {
            Activity activity = (Activity)context;
            ViewGroup view = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // Offsets from the center by half the content's first child height, plus 80; a 1,000
            // px child gives -500 + 80 = -420, i.e. 420 px above center.
            toast.setGravity(Gravity.CENTER, 0, -(view.getChildAt(0).getHeight() / 2) + 80 );
            LinearLayout item = (LinearLayout) toast.getView();
            item.setBackgroundResource(Util.getResID(activity,"hl_toast_shape_corner_rectangle", "drawable"));
            TextView text_view = (TextView) item.getChildAt(0);
            text_view.setTextColor(context.getResources().getColor(
                    android.R.color.black));
            text_view.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        } catch (Exception e) {
        }
        return toast;
    }
}
