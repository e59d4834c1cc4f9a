package com.norvavo.pix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

    public static AppActivity start() {
        StandInServer.start();
        Cocos2dxLuaJavaBridge.CALLS.clear();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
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
