/*
 * Drives the account screens through the game's entry points under Robolectric, then checks three
 * things: what reaches the Lua bridge, which toast is shown and whether the form closes. Each test
 * starts the app with Host.start and opens the password form with passwordForm. It fills fields by
 * view-id name and clicks, then either waits on Host for a Lua callback or idles the looper before
 * reading toasts and Cocos2dxLuaJavaBridge.CALLS. Phone flows get their code by requesting an SMS
 * and reading it back from StandInServer, so fillPhoneForm must run before each submit.
 */
package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/** Register by phone, find password, find guest account and logout, each from the game's sdk calls. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    /**
     * Eleven digits beginning with 1, the only mobile shape the server's phone check accepts;
     * every phone flow here reuses it.
     */
    private static final String PHONE = "13800138000";

    @Test
    public void registerByPhoneLogsIn() throws Exception {
        BaseContentActivity form = passwordForm(Host.start());
        Host.click(form, "hl_regist_phone");
        fillPhoneForm(form, "abc123");
        Host.click(form, "hl_Submit");
        JSONObject login = new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param");
        assertTrue(login.getBoolean("isBindPhone"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void registerByPhoneRefusesAWrongCode() throws Exception {
        BaseContentActivity form = passwordForm(Host.start());
        Host.click(form, "hl_regist_phone");
        fillPhoneForm(form, "abc123");
        // Overwrites the code fillPhoneForm typed; the server draws codes from 100000 to 999999,
        // so 000000 can never match.
        Host.type(form, "hl_yzm_editText", "000000");
        Host.click(form, "hl_Submit");
        // Idles 1.5 s so the refused request returns and its toast is shown before the asserts.
        Host.idleFor(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void findPasswordSetsTheNewPasswordAndLogsIn() throws Exception {
        AppActivity app = Host.start();
        BaseContentActivity form = passwordForm(app);
        Host.click(form, "hl_regist_phone");
        fillPhoneForm(form, "abc123");
        Host.click(form, "hl_Submit");
        long uid = new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param").getLong("uid");
        Host.logout();

        // Same phone, new password: the find-password path must log back into the account
        // registered above, so the uid matches.
        form = passwordForm(app);
        Host.click(form, "hl_pwd_forget");
        fillPhoneForm(form, "xyz789");
        Host.click(form, "hl_Submit");
        assertEquals(uid, new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param").getLong("uid"));
        Host.logout();

        // Logging in with the phone and the replaced password abc123 must now be refused.
        form = passwordForm(app);
        Host.type(form, "hl_login_edit_account", PHONE);
        Host.type(form, "hl_login_edit_pwd", "abc123");
        Host.click(form, "hl_Login");
        Host.idleFor(1500);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
    }

    @Test
    public void findGuestAccountLogsInWithTheRecoveryCode() throws Exception {
        AppActivity app = Host.start();
        long uid = Host.guestLogin(app).getLong("uid");
        // Guest login hands back a recovery id and code in the response's extend info; they are
        // read here, before logging out.
        Map<String, Object> guest = HLAccountSDK.instance.response.getExtendInfo();
        Host.logout();

        BaseContentActivity form = passwordForm(app);
        Host.click(form, "hl_find_guest");
        Host.type(form, "hl_recovery_id", (String) guest.get("codeId"));
        Host.type(form, "hl_recovery_code", (String) guest.get("codeValue"));
        Host.click(form, "hl_Submit");
        JSONObject login = new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param");
        assertEquals(uid, login.getLong("uid"));
        // A recovered guest gets a success dialog, and its enter-game button must be present.
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        assertNotNull(success.findViewById(R.id.hl_enter_game));
    }

    @Test
    public void logoutReachesLuaAndPayThenRefuses() throws Exception {
        AppActivity app = Host.start();
        Host.guestLogin(app);
        Host.logout();
        // Drops activities started during login so the null check below only sees what sdk_pay
        // starts.
        shadowOf(app).clearNextStartedActivities();
        AppActivity.sdkFunctionDispather("sdk_pay",
                "{\"itemId\":\"1\",\"itemType\":\"gem\",\"amount\":\"6\",\"count\":\"1\",\"orderId\":\"o1\"}");
        // Lets the pay call's posted work run before the toast is checked.
        Host.idleFor(0);
        assertEquals("必须先登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The password form, from the login screen that sdk_login opens. */
    private static BaseContentActivity passwordForm(AppActivity app) throws Exception {
        BaseContentActivity login = Host.openLogin(app);
        Host.click(login, "hl_faceLay_Belrevex");
        // The same login activity, now showing the password form, is what the tests fill.
        return login;
    }

    /** Phone, the SMS code the stand-in sent to it, and a password. */
    private static void fillPhoneForm(BaseContentActivity form, String password) {
        Host.type(form, "hl_login_edit_account", PHONE);
        // Requests an SMS code, then idles a second so the code is recorded under PHONE before it
        // is read back.
        Host.click(form, "hl_yzm_btn");
        Host.idleFor(1000);
        Host.type(form, "hl_yzm_editText", StandInServer.start().lastSmsCode(PHONE));
        Host.type(form, "hl_login_edit_pwd", password);
    }
}
