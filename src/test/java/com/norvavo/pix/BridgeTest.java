/*
 * Drives the game bridge the way Lua does, by passing a call name and a JSON string to
 * AppActivity.sdkFunctionDispather under Robolectric. Each test starts the game activity through
 * Host, then checks three things: the dispatcher's immediate string answer, the Lua callback
 * awaited by name, and the intents, window views or channel log lines the call produces. Static
 * recorders such as EventUtils.EVENTS, TeaAgent.CALLS and ShadowLog carry over between calls, so
 * tests clear them right before the calls they measure. Work queued for the UI thread only runs
 * once the test idles the looper.
 */
package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.CommunityWebViewActivity;
import com.belrevex.sdk.floatwindow.FloatView;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

/** Jobs 1-7 of the game bridge: each call from the Lua side through AppActivity.sdkFunctionDispather. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private static String call(String name, String json) {
        return AppActivity.sdkFunctionDispather(name, json);
    }

    @Test
    public void dispatchAnswersByNameAndQueuesCallsForTheUiThread() throws Exception {
        AppActivity app = Host.start();
        // An unknown name is answered with "xcall_error" rather than an exception, while the next
        // two names answer synchronously with fixed strings.
        assertEquals("xcall_error", call("sdk_nope", "{}"));
        assertEquals("after", call("sdk_startupOrder", "{}"));
        assertEquals("belrevex-site", call("sdk_siteType", "{}"));
        // Lua calls from the GL thread: the call is answered at once and runs later on the UI thread.
        final String[] answer = new String[1];
        // The call is made off the main looper thread, so the dispatcher must queue it; joining
        // the thread ensures the answer is read only after the call returned.
        Thread gl = new Thread(new Runnable() {
            public void run() {
                answer[0] = call("openUrl", "{\"param\":[\"https://example.com/\"]}");
            }
        });
        gl.start();
        gl.join();
        assertEquals("ok", answer[0]);
        // Nothing starts before the looper runs; idling at 365 executes the queued openUrl, which
        // then views the URL.
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.idleFor(0);
        assertEquals("https://example.com/", shadowOf(app).getNextStartedActivity().getDataString());
        // These names only answer "ok"; the empty Lua call list after 300 ms of idling shows none
        // of them calls back into Lua or opens a screen.
        for (String empty : new String[] {"sdk_startup", "sdk_callbackFinished", "sdk_floatCtrl", "sdk_resendOrder",
                "sdk_cleanup", "sdk_enterGame"}) {
            assertEquals("ok", call(empty, "{}"));
        }
        Host.idleFor(300);
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void getChannelGivesTheConfiguredChannel() throws Exception {
        Host.start();
        call("sdk_getChannel", "{}");
        assertEquals("belrevex", new JSONObject(Host.awaitLua("sdkGetChannelCallback")).getJSONObject("param")
                .getString("channel"));
    }

    private static String role(String key, String level) {
        return "{\"key\":\"" + key + "\",\"PHYLUM\":\"p\",\"CLASSFIELD\":\"c\",\"playerId\":\"7\",\"playerName\":\"Ann\","
                + "\"playerLevel\":\"" + level + "\",\"svrId\":\"3\",\"svrName\":\"S3\",\"playerGold\":\"50\","
                + "\"playerVipLevel\":\"1\"}";
    }

    /**
     * Arguments alternate key and value, so kv must have even length or kv[i + 1] throws; a
     * repeated key keeps its last value.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Builds the map the channel is expected to receive, renaming each role JSON field to the
     * channel's key, for example playerLevel to ROLE_LEVEL and svrName to ZONE_NAME.
     */
    private static Map<String, String> roleMap(String action, String level) {
        return map("ACTION", action, "PHYLUM", "p", "CLASSFIELD", "c", "ROLE_ID", "7", "ROLE_NAME", "Ann",
                "ROLE_LEVEL", level, "ZONE_ID", "3", "ZONE_NAME", "S3", "BALANCE", "50", "VIP", "1");
    }

    /** The user data the channel received, in order. */
    private static String sent() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fastaccess")) {
            if (item.msg.startsWith("setUserExtData:")) {
                // "setUserExtData:" is 15 characters long, so substring(15) keeps only the logged
                // map text that follows the prefix.
                sb.append(item.msg.substring(15)).append('\n');
            }
        }
        return sb.toString();
    }

    /** The package with the TouTiao SDK configured. */
    private static void withTouTiao() throws IOException {
        // Rewrites the packaged config text to insert a touTiaoAid entry before the landscape key;
        // the backslashes are needed because that JSON sits escaped inside a string.
        Host.packageConfig("{\\\"landscape\\\"", "{\\\"touTiaoAid\\\":160000,\\\"landscape\\\"");
    }

    @Test
    public void setUserInfoSendsEachKeysMap() throws Exception {
        withTouTiao();
        AppActivity app = Host.start();
        // Both recorders are cleared here, after start-up, so the assertions at 434 and 437 see
        // only the calls below.
        EventUtils.EVENTS.clear();
        ShadowLog.clear();
        assertEquals("ok", call("sdk_setUserInfo", role("enterServer", "1")));
        assertEquals("ok", call("sdk_setUserInfo", role("levelUp", "12")));
        assertEquals("ok", call("sdk_setUserInfo", role("createRole", "1")));
        assertEquals("ok", call("sdk_setUserInfo", role("chat", "12")));
        assertEquals("ok", call("sdk_setUserInfo", "{\"key\":\"hotupdate\"}"));
        assertEquals("ok", call("sdk_setUserInfo", "{\"key\":\"hotupdate_result\",\"CLASSFIELD\":\"done\"}"));
        // A missing field sends nothing. The bridge answers "ok" once queued; the call itself answers "err".
        assertEquals("ok", call("sdk_setUserInfo", "{\"key\":\"hotupdate_result\"}"));
        assertEquals("err", AppActivity.sdkInstance.sdk_setUserInfo("{\"key\":\"levelUp\",\"PHYLUM\":\"p\"}"));
        // The expected ACTION values follow from the keys: enterServer becomes "1", levelUp "2"
        // and createRole "3", while chat passes through unchanged. The two hotupdate keys carry
        // PHYLUM "6" and "7" and no role fields.
        assertEquals(roleMap("1", "1") + "\n" + roleMap("2", "12") + "\n" + roleMap("3", "1") + "\n" + roleMap("chat", "12")
                + "\n" + map("ACTION", "hotupdate", "PHYLUM", "6") + "\n"
                + map("ACTION", "hotupdate_result", "PHYLUM", "7", "CLASSFIELD", "done") + "\n", sent());
        // Only levelUp (level 12) and createRole produce TouTiao events; the other keys add
        // nothing here.
        assertEquals("[setUpdateLevel 12, setRegister belrevex true]", EventUtils.EVENTS.toString());

        // ZONE_NAME is the server name the community login sends.
        Host.guestLogin(app);
        call("sdk_setUserInfo", role("enterServer", "1"));
        HLAccountSDK.community();
        Host.idleFor(500);
        CommunityWebViewActivity community = Host.next(app, CommunityWebViewActivity.class);
        // The svrName "S3" sent at 441 appears as serverName in the community URL, whereas a login
        // without role data sends "null".
        assertTrue(community.getIntent().getStringExtra("url").contains("&serverName=S3&"));
    }

    @Test
    public void exitIsLeftToTheGameAndDirectExitFinishes() throws Exception {
        AppActivity app = Host.start();
        call("sdk_exit", "{}");
        Host.awaitLua("sdkExitCallback");
        assertFalse(app.isFinishing());
        // sdk_directExit ends the process: the exit is refused here so that the test JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            call("sdk_directExit", "{}");
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The activity was finished before exit was reached, so isFinishing is true even though
        // the process was not ended.
        assertTrue(app.isFinishing());
    }

    @Test
    public void getImeiGivesTheDeviceIdOrEmpty() throws Exception {
        AppActivity app = Host.start();
        call("sdk_getIMEI", "{}");
        // Without a device id set on the shadow TelephonyManager, the callback result is the empty
        // string.
        assertEquals("", new JSONObject(Host.awaitLua("sdkGetIMEICallback")).getJSONObject("param").getString("result"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        call("sdk_getIMEI", "{}");
        assertEquals("356938035643809",
                new JSONObject(Host.awaitLua("sdkGetIMEICallback")).getJSONObject("param").getString("result"));
    }

    @Test
    public void openUrlViewsTheFirstUrl() throws Exception {
        AppActivity app = Host.start();
        call("openUrl", "{\"param\":[\"https://example.com/a\",\"https://example.com/b\"]}");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        AppActivity.openUrl("https://example.com/c");
        assertEquals("https://example.com/c", shadowOf(app).getNextStartedActivity().getDataString());
        // Text that is not JSON is still answered "ok", but no view intent is started.
        assertEquals("ok", call("openUrl", "not json"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lifecycleReachesTheChannel() throws Exception {
        // Pause and resume reach TouTiao and the float window (shown after login when the forum is open).
        withTouTiao();
        Host.guestLogin(Host.start("openForum", "true"));
        ActivityController<AppActivity> controller = Host.controller;
        TeaAgent.CALLS.clear();
        controller.pause();
        // Pausing removes the float window and resuming brings it back, and TeaAgent records
        // exactly that pause and resume.
        assertNull(Host.window(FloatView.class));
        controller.resume();
        assertNotNull(Host.window(FloatView.class));
        assertEquals("[onPause, onResume]", TeaAgent.CALLS.toString());
        call("sdk_logout", "{}");

        // The test channel records each lifecycle method that reaches it.
        Host.packageConfig("\"channel\": \"belrevex\"", "\"channel\": \"fastaccess\"");
        AppActivity app = Host.start();
        controller = Host.controller;
        // Walks the activity through every lifecycle step, plus a new intent, an activity result
        // and a back press, so each forwarded method gets one invocation.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume().newIntent(new Intent());
        shadowOf(app).callOnActivityResult(1, Activity.RESULT_OK, null);
        app.onBackPressed();
        controller.pause().stop().destroy();
        // An empty list of methods not invoked means every lifecycle method reached the channel at
        // least once.
        assertEquals("[]", FASTACCESSChannelInterfaceImpl.instance.getNotInvokedMethods().toString());
    }
}
