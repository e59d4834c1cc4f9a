package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.floatwindow.MyWindowManager;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.utils.AccountManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/**
 * Runs the game's host as the device does: the stand-in server, then AppActivity under
 * Robolectric; and waits on the main looper for what reaches Lua.
 */
public final class Host {
    /**
     * Name of the login config asset, both read and overlaid by packageConfig.
     */
    private static final String CONFIG = "belrevex_login_config.json";

    /** The startup callback's JSON, and AppActivity's lifecycle, of the last start. */
    public static JSONObject startup;
    public static ActivityController<AppActivity> controller;

    private Host() {
    }

    /**
     * A fresh process, started until Lua has its startup callback: the SDK singletons and saved
     * accounts are dropped and the stand-in forgets every account. Any arguments (key, value, ...)
     * are init-config entries the stand-in serves from the first request.
     */
    public static AppActivity start(Object... initConfig) throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        // Arguments go in key, value pairs. An odd count throws at initConfig[i + 1], and a key
        // that is not a String throws ClassCastException.
        for (int i = 0; i < initConfig.length; i += 2) {
            server.initConfig.put((String) initConfig[i], initConfig[i + 1]);
        }
        // Static state outlives a test in the same Robolectric sandbox. Without these lines a new
        // start would see the previous test's SDK objects and logged-in user.
        HLAccountSDK.instance = null;
        MyWindowManager.onLogout();
        HLPaySDK.instance = null;
        AbstractChannelInterfaceImpl.userLoginResponse = null;
        // Always removes index 0, so the loop ends only because each removal lowers the count.
        while (AccountManager.getmCount() > 0) {
            AccountManager.removeAccountByIndex(0);
        }
        // commit writes synchronously, unlike apply, so the cleared preferences are on disk before
        // AppActivity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().clear().commit();
        // Cleared before setup, so awaitLua below cannot return a previous start's startup
        // callback.
        Cocos2dxLuaJavaBridge.CALLS.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        startup = new JSONObject(awaitLua("startupCallbackMiddleLevel"));
        return controller.get();
    }

    /** The login screen that sdk_login opens. */
    public static BaseContentActivity openLogin(Activity app) throws Exception {
        AppActivity.sdkFunctionDispather("sdk_login", "{}");
        return next(app, BaseContentActivity.class);
    }

    /** Logs in as a new guest from the login screen that sdk_login opens; returns the login param. */
    public static JSONObject guestLogin(Activity app) throws Exception {
        click(openLogin(app), "hl_trialLogin");
        return new JSONObject(awaitLua("sdkLoginCallback")).getJSONObject("param");
    }

    /** Registers a named account from the login screen's name form; returns the login param. */
    public static JSONObject register(Activity app, String name, String password) throws Exception {
        BaseContentActivity login = openLogin(app);
        click(login, "hl_Belrevex_Login");
        click(login, "hl_regist_name");
        return submitRegistration(login, name, password);
    }

    /** Fills the open name-registration form and submits it; returns the login param. */
    public static JSONObject submitRegistration(Activity form, String name, String password) throws Exception {
        type(form, "hl_login_edit_account", name);
        type(form, "hl_login_edit_pwd", password);
        click(form, "hl_Submit");
        return new JSONObject(awaitLua("sdkLoginCallback")).getJSONObject("param");
    }

    public static void logout() throws Exception {
        AppActivity.sdkFunctionDispather("sdk_logout", "{}");
        awaitLua("sdkLogoutCallback");
    }

    /**
     * Until the test ends, the package config asset reads as the shipped one with {@code from}
     * replaced by {@code to} (an overlay apk on the app's assets).
     */
    public static void packageConfig(String from, String to) throws IOException {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // The \A delimiter makes the whole stream one token. An empty asset makes next() throw
        // NoSuchElementException.
        String config = new Scanner(assets.open(CONFIG), "UTF-8").useDelimiter("\\A").next();
        File pack = File.createTempFile("config", ".apk");
        // The temporary apk is removed only when the JVM exits.
        pack.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
        // The "assets/" prefix is what makes the entry show up as an asset once the path is added.
        zip.putNextEntry(new ZipEntry("assets/" + CONFIG));
        // Every occurrence is replaced. If from does not occur, the overlay carries the shipped
        // text unchanged and nothing reports it.
        zip.write(config.replace(from, to).getBytes("UTF-8"));
        zip.close();
        assets.addAssetPath(pack.getPath());
    }

    /** The intent of the activity that the given one starts next, waiting up to five seconds. */
    public static Intent nextIntent(Activity from) {
        // 250 rounds of at least 20 ms each give a wait of at least five seconds. peek leaves the
        // intent in place, and get at the return consumes it; null means nothing was started.
        for (int i = 0; i < 250 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            idleFor(20);
        }
        return shadowOf(from).getNextStartedActivity();
    }

    /** Builds the activity that the given one starts next, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = nextIntent(from);
        // Compares class names exactly, so a subclass of type does not match.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        // Built with the intent so the activity sees its extras, then driven through setup to the
        // resumed state.
        return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** The view with this id name in the activity's window. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, String id) {
        // An unknown id name gives identifier 0, which finds no view and ends in the
        // AssertionError below.
        V view = (V) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + id);
        }
        return view;
    }

    public static String text(Activity activity, String id) {
        return Host.<TextView>view(activity, id).getText().toString();
    }

    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // idleFor(0) still runs the looper once, so work the click posts to the main thread is
        // done before returning.
        idleFor(0);
    }

    public static void type(Activity activity, String id, String text) {
        // Unlike click, this does not idle the looper.
        Host.<TextView>view(activity, id).setText(text);
    }

    /** Waits up to five seconds for the latest toast to read the given text. */
    public static void awaitToast(String text) {
        // Only the latest toast counts, and an earlier toast with the text does not. With no toast
        // yet, equals(null) is false and the loop keeps waiting.
        for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idleFor(20);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The newest order at the stand-in carries the game's pay callback info (its order id) whole. */
    public static void assertNewestOrderCarries(String gameOrderId) {
        StandInServer server = StandInServer.start();
        String info = server.callBackInfo(server.lastOrderId());
        // Example: a game order id "G42" passes only when the info ends in
        // "|||G42-----com.norvavo.pix".
        assertTrue(info, info.endsWith("|||" + gameOrderId + "-----com.norvavo.pix"));
    }

    /** Whether the message was logged under the tag. */
    public static boolean logged(String tag, String msg) {
        // Matches the whole message exactly, not a substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /** The float window's view of this type that is added to the window manager, or null. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V window(Class<V> type) {
        // No window manager means the float window was never set up; null is returned rather than
        // throwing.
        if (MyWindowManager.getWindowManager() == null) {
            return null;
        }
        ShadowWindowManagerImpl windows = Shadow.extract(MyWindowManager.getWindowManager());
        // Returns the first match in the order the views were added.
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return (V) view;
            }
        }
        return null;
    }

    /** Runs the main looper for the given time, so that HTTP answers are delivered. */
    public static void idleFor(long millis) {
        // The do-while idles at least once even for 0 ms. Each pass sleeps 20 ms so background
        // threads, such as HTTP answers, can post to the looper. Example: idleFor(0) is one pass
        // of about 20 ms.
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
        // The wait is 20 seconds, longer than the five-second waits elsewhere, because the first
        // startup callback follows the whole activity setup.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (Cocos2dxLuaJavaBridge.CALLS) {
                for (Iterator<String[]> it = Cocos2dxLuaJavaBridge.CALLS.iterator(); it.hasNext(); ) {
                    String[] call = it.next();
                    // Each call inspected is removed, even when it does not match. Calls before
                    // the match are lost to later awaitLua calls, while calls after it stay
                    // queued.
                    it.remove();
                    if (call[0].equals(name)) {
                        return call[1];
                    }
                    // A non-JSON sdkCallback value throws JSONException out of this method.
                    // optString gives "" when "name" is missing, so such a call never matches.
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
            // The interrupt flag is restored, so later sleeps return at once and the waits run
            // without pausing until their deadlines.
            Thread.currentThread().interrupt();
        }
    }
}
