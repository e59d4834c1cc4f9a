/*
 * Robolectric tests of AppActivity's static helpers, the common JSON, hash and query helpers, the
 * splash screen, notch safe-area reporting, UpdateService's download, install and progress
 * reporting, HttpTask's retry signing, and the test-channel login screen. Most tests begin with
 * Host.start, which drops the SDK singletons and saved accounts and waits for the startup
 * callback. The others build their activity or service directly. Build.VERSION.SDK_INT is changed
 * through reflection in some tests and always restored in a finally block, so later tests in the
 * same runner see the real level. Results bound for Lua are read with Host.awaitLua, which
 * consumes bridge calls in order.
 */
package com.norvavo.pix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.callback.ProgressCallBack;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.UpdateService;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.norvavo.pix.sdk.common;
import com.norvavo.pix.sdk.screen;
import com.norvavo.pix.sdk.sdk;
import com.norvavo.pix.sdk.sdkSplash;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    @Test
    public void staticHelpers() throws Exception {
        // Host.start brings up AppActivity, whose static me is used below to reach the
        // connectivity service.
        Host.start();
        assertEquals("1.0", AppActivity.getVersion());
        assertEquals("1", AppActivity.getBuild());
        String uuid = AppActivity.getUUID();
        // A UUID in canonical text form has 36 characters, 32 hex digits and 4 hyphens; the next
        // line requires a second call to return the very same value.
        assertEquals(36, uuid.length());
        assertEquals(uuid, AppActivity.getUUID());
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("X1");
        // getDeviceModel joins brand and model with an underscore, as the expected Acme_X1 shows.
        assertEquals("Acme_X1", AppActivity.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, AppActivity.getOSInfo());
        assertEquals("com.norvavo.pix", AppActivity.getAppName());
        ConnectivityManager cm = (ConnectivityManager) AppActivity.me.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // getNetWorkType is expected to report the type name, so it is written into NetworkInfo's
        // private mTypeName field.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", AppActivity.getNetWorkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the helper must report NO_CONNECTION rather than fail on the null
        // network info.
        assertEquals("NO_CONNECTION", AppActivity.getNetWorkType());
        // Bugly only logs a warning when it was not initialised.
        AppActivity.startCrashReport();
        // Every log line of every tag is checked, so neither warning may appear anywhere after
        // startCrashReport.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("not been initialed") || item.msg.contains("bugly is disable"));
        }
        // testJavaCrash throws a RuntimeException on purpose; if it returns, the test fails.
        try {
            AppActivity.testJavaCrash();
            fail("Bugly is not initialised");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("This Crash create for Test!"));
        }
    }

    @Test
    public void commonHelpers() throws Exception {
        AppActivity app = Host.start();
        sdk s = AppActivity.sdkInstance;
        // other has _type 7, which quickJson leaves out: the expected param holds only the five
        // tuples built with plain values.
        sdk.tuple other = s.new tuple("x", 9);
        other._type = 7;
        JSONObject p = new JSONObject(common.quickJson("cb", s.new tuple("i", 1), s.new tuple("l", 2L),
                s.new tuple("d", 1.5), s.new tuple("b", true), s.new tuple("o", (Object) "v"), other)).getJSONObject("param");
        // Keys keep the tuple order; 2L prints as 2 and 1.5 keeps its fraction.
        assertEquals("{\"i\":1,\"l\":2,\"d\":1.5,\"b\":true,\"o\":\"v\"}", p.toString());
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", common.md5(""));
        Map<String, String> q = new LinkedHashMap<String, String>();
        // LinkedHashMap keeps insertion order, so the query string's order is fixed; the space
        // becomes + and the CJK character and the slash are percent-encoded from their UTF-8
        // bytes.
        q.put("a", "1 2");
        q.put("b", "中/");
        assertEquals("a=1+2&b=%E4%B8%AD%2F", common.http_build_query(q));
        // A release build logs what the dispatcher reports; a debuggable one shows it as a toast.
        assertEquals("xcall_error", AppActivity.sdkFunctionDispather("sdk_nothing", "{}"));
        // Running the main looper once lets a posted toast show up; none may show in a release
        // build.
        Host.idleFor(0);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(Host.logged("PIX-ERROR", "Invoke uneexists function"));
        // The flag is set on the live ApplicationInfo after start, so the dispatcher must read it
        // on each call for the next line to toast.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppActivity.sdkFunctionDispather("sdk_nothing", "{}");
        Host.idleFor(0);
        assertEquals("Invoke uneexists function", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashFinishesUnlessTaskRoot() {
        ActivityController<sdkSplash> second = Robolectric.buildActivity(sdkSplash.class);
        // Marked as not the task root before onCreate runs, so this splash finishes without
        // starting anything.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        // A task-root splash also finishes, but first starts AppActivity.
        sdkSplash first = Robolectric.buildActivity(sdkSplash.class).create().get();
        assertTrue(first.isFinishing());
        assertEquals(AppActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The launcher intent targets the splash, so this task-root check decides what a launch
        // from the icon does.
        Intent launch = first.getPackageManager().getLaunchIntentForPackage(first.getPackageName());
        assertEquals(sdkSplash.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void notchSafeAreaBelowAndroidP() throws Exception {
        // An OPPO notch screen, told by the helper's vendor check.
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // At the default SDK level the startup callback carries no safeArea, even on this notch
        // device.
        Host.start();
        assertFalse(Host.startup.has("safeArea"));
        int sdkInt = Build.VERSION.SDK_INT;
        // 27 is the level just below Android P; the second start must report the notch height as
        // the safe area's width.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            AppActivity app = Host.start();
            assertEquals(screen.getNotchHeight(app), Host.startup.getJSONObject("safeArea").getInt("width"));
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests on level 27.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }

    @Test
    public void updateServiceDownloadsAndInstalls() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The file provider keeps its roots for the process; this test has its own storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Lets the package manager report that this app may request package installs.
        shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(true);
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        final File apk = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        Intent start = new Intent(ctx, UpdateService.class).putExtra("downloadUrl", "http://127.0.0.1/game.apk")
                .putExtra("download_app_name", "game");
        // Start id 1; the service must enqueue exactly one download for the given URL.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        assertEquals(1, shadowDm.getRequestCount());
        DownloadManager.Request request = shadowDm.getRequest(0);
        assertEquals("http://127.0.0.1/game.apk", shadowOf(request).getUri().toString());
        // The download ends: the downloads provider knows the file, and the completion is broadcast.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Creates the apk, empty, at the path the service expects the download in.
        new FileOutputStream(apk).close();
        // Every content resolver query now gets this cursor, whose first row gives the apk's path
        // for any column.
        shadowOf(ctx.getContentResolver()).setCursor(new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String column) {
                return 0;
            }

            public String getString(int column) {
                return apk.getPath();
            }

            public void close() {
            }
        });
        // The completion broadcast carries download id 0, the same number getRequest used above.
        ctx.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Host.idleFor(0);
        assertInstalls();
        // Already downloaded: installed at once, nothing enqueued; from Android 7 through the file provider.
        int sdkInt = Build.VERSION.SDK_INT;
        // Level 24 is Android 7.0, where a file URI may not be passed to another app, so the
        // install intent must carry the file provider's content URI.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
        // Still one request: the apk already exists, so the second start installs it without a new
        // download.
        assertEquals(1, shadowDm.getRequestCount());
        assertInstalls();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks a fresh install: a
     * VIEW of the package-archive type on the fileprovider authority with the download root.
     */
    private static void assertInstalls() {
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.norvavo.pix.fileprovider/download/game.apk", install.getData().toString());
    }

    /** Robolectric's download cursor gives sizes only through getLong; a device's also through getInt. */
    @Implements(DownloadManager.class)
    public static class DeviceDownloadManager extends ShadowDownloadManager {
        /**
         * getInt returns the getLong value cast to int when that is non-zero and the wrapped
         * getInt otherwise, so the service can read byte counts through getInt.
         */
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                public int getInt(int column) {
                    long size = getLong(column);
                    return size != 0 ? (int) size : super.getInt(column);
                }
            };
        }
    }

    @Test
    @Config(shadows = DeviceDownloadManager.class)
    public void updateServiceReportsProgress() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // downloadProgress is the handler message number the service polls with; 7 here and 8 in
        // the bind below let hasMessages tell the two phases apart.
        Intent bind = new Intent(ctx, UpdateService.class).putExtra("downloadUrl", "http://127.0.0.1/g.apk")
                .putExtra("download_app_name", "g").putExtra("downloadProgress", 7);
        UpdateService service = Robolectric.buildService(UpdateService.class, bind).create().get();
        final List<Integer> progress = new ArrayList<Integer>();
        ProgressCallBack callback = new ProgressCallBack() {
            public void setProgress(int p) {
                progress.add(p);
            }
        };
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The apk is already there: installed at once, done, and no polling is left.
        File apk = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "g.apk");
        new FileOutputStream(apk).close();
        // Binding with number 8 while g.apk exists: setDownload must report 1000 once and leave no
        // message 8 queued.
        IBinder binder = service.onBind(new Intent(bind).putExtra("downloadProgress", 8));
        ((UpdateService.DownloadIBinder) binder).setConnection(new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        });
        ((UpdateService.DownloadIBinder) binder).setDownload(8, callback);
        // The shadow looper's idleFor moves the clock 200 ms forward and runs every delayed
        // message due in that time.
        looper.idleFor(Duration.ofMillis(200));
        assertEquals("[1000]", progress.toString());
        assertFalse(service.handler.hasMessages(8));
        progress.clear();
        // With the apk gone, the next bind and setDownload with number 7 start a real download.
        apk.delete();
        service.onBind(bind);
        ((UpdateService.DownloadIBinder) binder).setDownload(7, callback);
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        // Index 0 is the first request enqueued in this test's download manager.
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        // Progress is scaled to 1000: 0 of 4000 bytes gives 0, 1000 bytes gives 1000 * 1000 / 4000
        // = 250, and 4000 bytes gives 1000.
        shadowOf(request).setTotalSize(4000);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        looper.idleFor(Duration.ofMillis(200));
        shadowOf(request).setBytesSoFar(1000);
        looper.idleFor(Duration.ofMillis(500));
        shadowOf(request).setBytesSoFar(4000);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        looper.idleFor(Duration.ofMillis(500));
        assertEquals("[0, 250, 1000]", progress.toString());
        // Polling ends with the download.
        assertFalse(service.handler.hasMessages(7));
    }

    @Test
    public void httpTaskSignsARetryAsTheFirstTry() throws Exception {
        // A Vector because the handler adds from the server's pool threads while the test thread
        // reads.
        final List<String> signs = new Vector<String>();
        // Port 0 lets the system choose a free port, read back through getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                signs.add(ex.getRequestHeaders().getFirst("sign"));
                // Only the first request is held a full second, longer than the 300 ms timeouts,
                // so HttpTask gives up on it and retries once.
                if (signs.size() == 1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // answer now
                    }
                }
                // Content length 2 matches the two bytes of {}.
                ex.sendResponseHeaders(200, 2);
                ex.getResponseBody().write("{}".getBytes());
                ex.close();
            }
        });
        server.start();
        final List<String> answers = new ArrayList<String>();
        try {
            // The first try times out; the retry is signed over the same parameters and headers.
            new HttpTask(null, new AsyncHttpResponse() {
                public void getMsg(int status, String msg) {
                    answers.add(status + " " + msg);
                }
            }).setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/t?a=1").setTimeout(300, 300)
                    .setRetiesTimes(1).setShowProgressDialog(false).execute();
            // Up to 250 rounds of 20 ms, running the main looper so the answer can be delivered.
            for (int i = 0; i < 250 && answers.isEmpty(); i++) {
                Host.idleFor(20);
            }
        } finally {
            // stop(0) closes at once; done in finally so the port is freed even when the wait
            // throws.
            server.stop(0);
        }
        // A single answer with the second try's body: the timed-out first try never reaches
        // getMsg.
        assertEquals("[1 {}]", answers.toString());
        // Both tries must carry an identical sign header.
        assertEquals(signs.get(0), signs.get(1));
    }

    @Test
    public void testChannelLogin() throws Exception {
        // A test-channel package: the same config asset, with another channel.
        Host.packageConfig("\"channel\": \"belrevex\"", "\"channel\": \"fastaccess\"");
        // Started after packageConfig so the SDK reads the changed channel during startup.
        AppActivity app = Host.start();
        AppActivity.sdkFunctionDispather("sdk_login", "{}");
        FastAccessLoginActivity login = Host.next(app, FastAccessLoginActivity.class);
        assertNotNull(withText(login, "[onRestart, onPause, onStop, onDestroy, onNewIntent, onActivityResult, "
                + "onSaveInstanceState, onBackPressed]"));
        // The register button opens an AlertDialog whose view is one EditText for the name.
        withText(login, "注册").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("tester_1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.awaitToast("注册成功！");
        // The name field is found by view id 1; id 2 below is the password field.
        assertEquals("tester_1", ((TextView) login.findViewById(1)).getText().toString());

        ((TextView) login.findViewById(2)).setText("wrong");
        withText(login, "模拟登录").performClick();
        // A wrong password gives a toast, and the game's login listener logs the failure under
        // cocos2d.
        Host.awaitToast("密码错误");
        assertTrue(Host.logged("cocos2d", "登陆失败:密码错误"));
        ((TextView) login.findViewById(2)).setText("abcdef");
        withText(login, "模拟登录").performClick();
        // The right password sends Lua a login with productId 100 and finishes the screen.
        assertEquals(100, new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param").getInt("productId"));
        assertTrue(login.isFinishing());

        AppActivity.sdkFunctionDispather("sdk_login", "{}");
        FastAccessLoginActivity again = Host.next(app, FastAccessLoginActivity.class);
        // Backing out reports a failure with a null message and finishes the screen.
        again.onBackPressed();
        assertTrue(Host.logged("cocos2d", "登陆失败:null"));
        assertTrue(again.isFinishing());
    }

    /** The first TextView (or Button) whose text contains the given text. */
    private static TextView withText(Activity activity, String text) {
        // Breadth-first walk from the decor view: each group's children are appended to views, so
        // the loop ends once every view is visited and the shallowest match wins.
        List<View> views = new ArrayList<View>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
                return (TextView) v;
            }
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                views.add(((ViewGroup) v).getChildAt(j));
            }
        }
        // Reached only when no TextView in the window contains the text.
        throw new AssertionError("no view with text " + text);
    }
}
