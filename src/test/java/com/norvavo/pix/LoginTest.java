/*
 * Robolectric tests of the SDK's login screen against the local server that Host.start brings up:
 * guest login, registering by name, password login, saved accounts and the account drop-down. Each
 * test begins from Host.start in the @Before method, so uid 10001 is the first account the server
 * hands out in every test. Screens are reached through Host.openLogin and driven by view id names;
 * logins are read from the Lua bridge with Host.awaitLua. Building a new AppActivity without
 * Host.start keeps saved accounts, which is how a next start is simulated.
 */
package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.utils.AccountManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/** Login screen, guest login, register by name, password login and saved accounts (issue 3, jobs 1-5). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Replaced by a newly built AppActivity in tests that simulate the next start.
     */
    private AppActivity app;

    @Before
    public void freshProcess() throws Exception {
        app = Host.start();
    }

    @Test
    public void loginScreenShowsGuestAndAccountLoginAndClosingReportsFailure() throws Exception {
        AppActivity.sdkFunctionDispather("sdk_login", "{}");
        // Built from the intent directly, not through Host.next, so the controller is kept to
        // drive pause, stop and destroy.
        ActivityController<BaseContentActivity> screen = Robolectric.buildActivity(BaseContentActivity.class,
                Host.nextIntent(app)).setup();
        BaseContentActivity login = screen.get();
        assertEquals(View.VISIBLE, Host.view(login, "hl_trialLogin").getVisibility());
        assertEquals(View.VISIBLE, Host.view(login, "hl_Belrevex_Login").getVisibility());
        // With no account saved, guest and account login show while hl_Login stays hidden.
        assertEquals(View.GONE, Host.view(login, "hl_Login").getVisibility());
        Host.click(login, "Hl_Sdk_Close2");
        assertTrue(login.isFinishing());
        // The close failure is checked only after the screen has been destroyed.
        screen.pause().stop().destroy();
        // The game's login listener logs the failure.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("cocos2d");
        assertEquals("登陆失败:user close login page", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void guestLoginShowsRecoveryCodeAndIsSavedForTheNextStart() throws Exception {
        // With the server out of reach the error is shown and the loading cover goes away.
        BaseContentActivity first = Host.openLogin(app);
        // Stopping the server makes the request fail; it is started again in finally so later
        // steps and tests have one.
        StandInServer.stop();
        try {
            Host.click(first, "hl_trialLogin");
            Host.awaitToast("请求超时，请稍后再试！");
        } finally {
            StandInServer.start();
        }
        // The loading cover is gone after the failure, so the same screen can try again.
        assertEquals(View.GONE, Host.view(first, "fullscreen_loading_indicator").getVisibility());
        Host.click(first, "hl_trialLogin");
        JSONObject p = new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param");
        assertEquals(10001, p.getLong("uid"));
        // The token must be 32 lowercase hex characters.
        assertTrue(p.getString("token").matches("[0-9a-f]{32}"));
        assertEquals(100, p.getInt("productId"));
        assertEquals("belrevex", p.getString("channel"));
        assertEquals("10001", p.getString("channelUid"));
        assertFalse(p.getBoolean("isBindPhone"));
        assertFalse(p.getBoolean("isBindEmail"));
        // A guest login leaves a showing dialog that holds hl_commit.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(alert.findViewById(id("hl_commit")) != null);
        // The recovery code's picture is kept in the app's own folder, under the guest's recovery ID.
        assertTrue(picture("belrevex_account_recovery_", "810001").exists());

        // Next start: the guest is shown and logs in again by itself, without the dialog.
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // No Host.start here, so the saved guest survives into this start.
        BaseContentActivity login = Host.openLogin(app);
        assertEquals("游客", Host.text(login, "hl_login_edit_account"));
        assertEquals(p.getLong("uid"), new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param")
                .getLong("uid"));
        // The latest dialog is still the first one: the automatic login shows no new dialog.
        assertTrue(alert == ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerByNameLogsInAndShowsTheAccountInfo() throws Exception {
        JSONObject p = Host.register(app, "player1", "secret1");
        assertEquals(10001, p.getLong("uid"));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("player1", ((TextView) info.findViewById(id("hl_account"))).getText().toString());
        assertEquals("secret1", ((TextView) info.findViewById(id("hl_pwd"))).getText().toString());
        // The screenshot button saves a picture named with today's date and the account name.
        info.findViewById(id("hl_screen_shot")).performClick();
        assertTrue(picture("belrevex_account_message_", "player1").exists());
    }

    /** A saved picture of the day for the account, in the app's own pictures folder. */
    private File picture(String prefix, String account) {
        // The name is prefix, the yyyy_MM_dd day, an underscore, the account and .png.
        String day = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), prefix + day + "_" + account + ".png");
    }

    @Test
    public void registerByNameRefusesIllegalInputAndATakenName() throws Exception {
        Host.register(app, "player1", "secret1");
        Host.logout();
        BaseContentActivity login = Host.openLogin(app);
        // With a saved account the screen differs from a fresh one, so the name form is reached
        // through hl_faceLay_Belrevex, not hl_Belrevex_Login.
        Host.click(login, "hl_faceLay_Belrevex");
        Host.click(login, "hl_regist_name");
        // a_ breaks the name rule and 12 the password rule, both with messages from string
        // resources; player1 is taken since the registration above.
        assertRefused(login, "a_", "secret1", "hl_Submit", login.getString(resId("hl_ilegal_account_msg", "string")));
        assertRefused(login, "player2", "12", "hl_Submit", login.getString(resId("hl_ilegal_password_msg", "string")));
        assertRefused(login, "player1", "secret2", "hl_Submit", "账号已存在");
    }

    @Test
    public void passwordLoginNeedsTheRightPassword() throws Exception {
        Host.register(app, "player1", "secret1");
        Host.logout();
        BaseContentActivity login = Host.openLogin(app);
        Host.click(login, "hl_faceLay_Belrevex");
        // The wrong password is refused first; the same form then logs in with the right one.
        assertRefused(login, "player1", "secret2", "hl_Login", "密码错误");
        Host.type(login, "hl_login_edit_pwd", "secret1");
        Host.click(login, "hl_Login");
        assertEquals(10001, new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param").getLong("uid"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void savedAccountIsShownAndLogsInThenLogsInByItselfOnTheNextStart() throws Exception {
        Host.register(app, "player1", "secret1");
        Host.logout();
        BaseContentActivity login = Host.openLogin(app);
        // The saved account fills the name field and the guest button is gone.
        assertEquals("player1", Host.text(login, "hl_login_edit_account"));
        assertEquals(View.GONE, Host.view(login, "hl_trialLogin").getVisibility());
        Host.click(login, "hl_Login");
        assertEquals(10001, new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param").getLong("uid"));

        // Not logged out: the next start's login screen logs in on its own.
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        Host.openLogin(app);
        assertEquals(10001, new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param").getLong("uid"));
    }

    @Test
    public void accountDropDownListsPicksAndDeletesSavedAccounts() throws Exception {
        Host.register(app, "player1", "secret1");
        Host.logout();
        BaseContentActivity login = Host.openLogin(app);
        Host.click(login, "hl_faceLay_Belrevex");
        Host.click(login, "hl_regist_name");
        Host.submitRegistration(login, "player2", "secret2");
        Host.logout();
        login = Host.openLogin(app);
        // Two accounts are saved; the field shows the one registered last.
        assertEquals("player2", Host.text(login, "hl_login_edit_account"));

        ListView list = dropDown(login);
        // Rows are newest first: player2 at row 0, player1 at row 1.
        assertEquals(2, list.getChildCount());
        assertEquals("player1", ((TextView) list.getChildAt(1).findViewById(id("option_item_text"))).getText().toString());
        // Picking a row fills the name field and closes the popup.
        list.getChildAt(1).performClick();
        assertEquals("player1", Host.text(login, "hl_login_edit_account"));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Deleting row 0, player2, leaves only player1, who then logs in with uid 10001.
        dropDown(login).getChildAt(0).findViewById(id("option_item_del")).performClick();
        assertEquals(Arrays.asList("player1"), AccountManager.getmUserNames());
        Host.click(login, "hl_Login");
        assertEquals(10001, new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param").getLong("uid"));
    }

    /** Submits the form and expects the toast, no login and the form still open. */
    private static void assertRefused(Activity form, String name, String password, String button, String toast) {
        // Clears earlier toasts so the wait below sees only this submit's toast.
        ShadowToast.reset();
        Host.type(form, "hl_login_edit_account", name);
        Host.type(form, "hl_login_edit_pwd", password);
        Host.click(form, button);
        // Waits up to 250 rounds of 20 ms for any toast.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Host.idleFor(20);
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // No queued bridge call may hold a login callback; Host.awaitLua removes the calls it
        // passes, so only calls since the last wait are seen.
        for (String[] call : Cocos2dxLuaJavaBridge.CALLS) {
            assertFalse(call[1].contains("sdkLoginCallback"));
        }
        assertFalse(form.isFinishing());
    }

    private static ListView dropDown(Activity login) {
        Host.click(login, "more_user");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(id("layout_options_list"));
        // populateItems makes the ListView build its rows, so getChildAt works without a layout
        // pass.
        shadowOf(list).populateItems();
        return list;
    }

    private static int id(String name) {
        return resId(name, "id");
    }

    /**
     * Looks the name up in the app's package; getIdentifier returns 0 when no such resource
     * exists.
     */
    private static int resId(String name, String type) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }
}
