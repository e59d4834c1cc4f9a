package com.norvavo.pix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.pay.HLPaySDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.Iterator;

import standin.StandInServer;

/**
 * Runs the game's host as the device does: the stand-in server, then AppActivity under
 * Robolectric; and waits on the main looper for what reaches Lua.
 */
public final class Host {
    private Host() {
    }

    /** A fresh process: the SDK singletons are dropped and the stand-in forgets every account. */
    public static AppActivity start() {
        StandInServer.start().reset();
        HLAccountSDK.instance = null;
        HLPaySDK.instance = null;
        AbstractChannelInterfaceImpl.userLoginResponse = null;
        Cocos2dxLuaJavaBridge.CALLS.clear();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        idleFor(0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** The view with this id name in the activity's window. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, String id) {
        V view = (V) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + id);
        }
        return view;
    }

    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        idleFor(0);
    }

    public static void type(Activity activity, String id, String text) {
        Host.<TextView>view(activity, id).setText(text);
    }

    /** Runs the main looper for the given time, so that HTTP answers are delivered. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Waits until Lua receives the named call, a global function or an sdkCallback whose JSON
     * carries that name, and returns its value; earlier calls are dropped.
     */
    public static String awaitLua(String name) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (Cocos2dxLuaJavaBridge.CALLS) {
                for (Iterator<String[]> it = Cocos2dxLuaJavaBridge.CALLS.iterator(); it.hasNext(); ) {
                    String[] call = it.next();
                    it.remove();
                    if (call[0].equals(name)) {
                        return call[1];
                    }
                    if ("sdkCallback".equals(call[0]) && name.equals(new JSONObject(call[1]).optString("name"))) {
                        return call[1];
                    }
                }
            }
            sleep();
        }
        throw new AssertionError("Lua received no " + name);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
