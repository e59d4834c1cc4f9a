/*
 * Switches an activity's window to full-screen immersive mode; the Activity overload forwards its
 * Window.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SysUtil {

    public static void setFuLLScreen(Activity activity) {
        setFuLLScreen(activity.getWindow());
    }

    /** Hides the status bar and, immersive, the navigation bar. */
    public static void setFuLLScreen(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The LAYOUT_ flags let content lie under the bars so the layout doesn't jump when they
        // show. With IMMERSIVE_STICKY, a bar the user swipes in hides again by itself.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
