/*
 * Robolectric tests that drive the account centre through the host activity's dispatcher and the
 * SDK screens. Each test logs in or registers, opens the panel through sdk_accountManage, and
 * types into views found by resource name. It then checks toasts, view texts and visibility, Lua
 * callbacks and the saved accounts. Answers and SMS codes come from StandInServer. Replies and
 * fragment changes arrive asynchronously, so submit, sendCode and awaitView poll with
 * Host.idleFor(20) up to 250 times before asserting.
 */
package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.BindPhoneCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.utils.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/** Account centre: panel, bind phone, bind name, change password, replace phone, real-name (issue 4, jobs 1-6). */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    /**
     * Both numbers fit Util.checkPhone's pattern (1, then 3 to 9, then nine digits), so the forms
     * accept them.
     */
    private static final String PHONE = "13800138000";
    private static final String NEW_PHONE = "13900139000";
    /**
     * Set at the start of each test; register and panel use it.
     */
    private AppActivity app;

    @Test
    public void panelOpensOnlyWhenLoggedInShowsTheGuestAndLogsOut() throws Exception {
        app = Host.start();
        // The answer carries has inside param and echoes seq 7 beside it.
        AppActivity.sdkFunctionDispather("sdk_hasAccountManage", "{\"seq\":7}");
        JSONObject has = new JSONObject(Host.awaitLua("sdkHasAccountManageCallback"));
        assertTrue(has.getJSONObject("param").getBoolean("has"));
        assertEquals(7, has.getInt("seq"));
        // Before any login, asking for the panel starts no activity.
        AppActivity.sdkFunctionDispather("sdk_accountManage", "{}");
        Host.idleFor(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        long uid = Host.guestLogin(app).getLong("uid");
        BaseContentActivity panel = panel();
        // A guest is shown as 游客 followed by its uid. Only the two bind entries are visible;
        // replace phone, change password and real-name stay hidden.
        assertEquals("游客" + uid, Host.text(panel, "hl_TextView_Account"));
        assertTrue(shown(panel, "hl_sdk_bind_phone") && shown(panel, "hl_sdk_bind_account"));
        assertFalse(shown(panel, "hl_sdk_replace_phone") || shown(panel, "hl_sdk_change_pwd")
                || shown(panel, "hl_sdk_realname_auth"));
        Host.click(panel, "hl_sdk_logout");
        Host.awaitLua("sdkLogoutCallback");
        // Logging out closes the panel and clears the login state.
        assertTrue(panel.isFinishing());
        assertFalse(HLAccountSDK.isLogined());
    }

    @Test
    public void guestBindsAPhoneAndKeepsItAsAPasswordAccount() throws Exception {
        app = Host.start();
        long uid = Host.guestLogin(app).getLong("uid");
        // A one-element array lets the anonymous callback record the code that the test reads
        // later.
        final int[] fired = {0};
        FastSdk.invokeSpecialFunction(1, new CommonCallback() {
            public void process(int code, boolean success, Object... params) {
                fired[0] = code;
            }
        });
        BaseContentActivity panel = panel();
        Host.click(panel, "hl_sdk_bind_phone");
        Host.type(panel, "hl_login_edit_account", PHONE);
        sendCode(panel, PHONE);
        Host.type(panel, "hl_login_edit_pwd", "abc123");
        Host.click(panel, "hl_Submit");
        // Binding brings the panel back, so waiting for its account label also waits for the
        // answer.
        awaitView(panel, "hl_TextView_Account");
        assertEquals(1, fired[0]);
        assertEquals(PHONE, Host.text(panel, "hl_TextView_Account"));
        assertEquals("已绑定手机：" + PHONE, Host.text(panel, "hl_sdk_notice"));
        assertTrue(shown(panel, "hl_sdk_replace_phone") && shown(panel, "hl_sdk_change_pwd"));
        // After the bind, the saved account list holds only the phone.
        assertEquals(Arrays.asList(PHONE), AccountManager.getmUserNames());

        // The saved phone and password log in again.
        Host.logout();
        // hl_Login uses the saved phone and password. The same uid shows the guest account was
        // upgraded, not replaced.
        Host.click(Host.openLogin(app), "hl_Login");
        JSONObject login = new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param");
        assertEquals(uid, login.getLong("uid"));
        assertTrue(login.getBoolean("isBindPhone"));
    }

    @Test
    public void bindPhoneRefusesAWrongCodeThenBindsANamedAccount() throws Exception {
        app = Host.start();
        register("player1", "secret1");
        final int[] fired = {0};
        // Counts calls, so a refused bind leaves 0 and the accepted one makes 1.
        HLAccountSDK.setBindPhoneCallback(new BindPhoneCallback() {
            public void onBindSuccess() {
                fired[0]++;
            }
        });
        BaseContentActivity panel = panel();
        Host.click(panel, "hl_sdk_bind_phone");
        Host.type(panel, "hl_login_edit_account", PHONE);
        // The real code is kept so it can be typed again after the wrong one.
        String code = sendCode(panel, PHONE);
        Host.type(panel, "hl_yzm_editText", "000000");
        submit(panel, "验证码错误");
        assertEquals(0, fired[0]);
        Host.type(panel, "hl_yzm_editText", code);
        Host.click(panel, "hl_Submit");
        awaitView(panel, "hl_TextView_Account");
        assertEquals(1, fired[0]);
        // A named account keeps its name as the label after a phone is bound, and both bind
        // entries disappear.
        assertEquals("player1", Host.text(panel, "hl_TextView_Account"));
        assertEquals("已绑定手机：" + PHONE, Host.text(panel, "hl_sdk_notice"));
        assertFalse(shown(panel, "hl_sdk_bind_phone") || shown(panel, "hl_sdk_bind_account"));
    }

    @Test
    public void guestBindsANameWithAPasswordAndSeesTheAccountInfo() throws Exception {
        app = Host.start();
        Host.guestLogin(app);
        BaseContentActivity panel = panel();
        Host.click(panel, "hl_sdk_bind_account");
        Host.type(panel, "hl_login_edit_account", "player1");
        Host.type(panel, "hl_login_edit_pwd", "secret1");
        submit(panel, "绑定成功！");
        // The latest dialog shows the new name and password. Its view ids are resolved through the
        // panel, since both live in the same package.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("player1", text(info.findViewById(id(panel, "hl_account"))));
        assertEquals("secret1", text(info.findViewById(id(panel, "hl_pwd"))));
        awaitView(panel, "hl_TextView_Account");
        assertEquals("player1", Host.text(panel, "hl_TextView_Account"));
        assertTrue(shown(panel, "hl_sdk_change_pwd") && shown(panel, "hl_sdk_bind_phone"));
        assertFalse(shown(panel, "hl_sdk_bind_account"));
        // After the bind, the login type is 0 and the saved list holds only the new name.
        assertEquals(0, AccountManager.getLoginType());
        assertEquals(Arrays.asList("player1"), AccountManager.getmUserNames());
    }

    @Test
    public void changePasswordNeedsTheOldOneAndTheNewOneLogsIn() throws Exception {
        app = Host.start();
        long uid = register("player1", "secret1");
        BaseContentActivity panel = panel();
        Host.click(panel, "hl_sdk_change_pwd");
        // A wrong old password is refused first; the right one then changes the saved password to
        // secret2.
        changePassword(panel, "secret9", "原密码错误");
        changePassword(panel, "secret1", "密码修改成功！");
        assertEquals("secret2", AccountManager.getAccountByIndex(0).getPassword());

        Host.logout();
        Host.click(Host.openLogin(app), "hl_Login");
        // Logging in with the saved secret2 returns the uid from registration.
        assertEquals(uid, new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param").getLong("uid"));
    }

    @Test
    public void replacePhoneChecksBothPhonesAndMovesTheBinding() throws Exception {
        app = Host.start();
        register(PHONE, "abc123");
        BaseContentActivity panel = panel();
        Host.click(panel, "hl_sdk_replace_phone");
        // The replace screen shows the current phone, which must first pass its own code.
        // hl_Submit then opens the new-number form.
        assertEquals(PHONE, Host.text(panel, "hl_text_view_phone"));
        sendCode(panel, PHONE);
        Host.click(panel, "hl_Submit");
        awaitView(panel, "hl_login_edit_account");
        Host.type(panel, "hl_login_edit_account", NEW_PHONE);
        sendCode(panel, NEW_PHONE);
        submit(panel, "手机号更换成功");
        awaitView(panel, "hl_TextView_Account");
        assertEquals(NEW_PHONE, Host.text(panel, "hl_TextView_Account"));
        assertEquals("已绑定手机：" + NEW_PHONE, Host.text(panel, "hl_sdk_notice"));
        // The saved list now holds only the new phone.
        assertEquals(Arrays.asList(NEW_PHONE), AccountManager.getmUserNames());
    }

    @Test
    public void realNameAuthRefusesBadIdsThenReachesLuaThePanelAndTheServer() throws Exception {
        // The start flag asks for real-name after login, and the Lua request carries 2, which
        // comes back as funCode.
        app = Host.start("showRealNameAuthAfterLogin", 1);
        AppActivity.sdkFunctionDispather("sdk_realName", "{\"param\":[\"2\"]}");
        register("player1", "secret1");
        // Registration opens the real-name page.
        BaseContentActivity page = Host.next(app, BaseContentActivity.class);
        Host.type(page, "hl_real_name", "张三");
        // Wrong check digit, then 31 February.
        for (String bad : new String[] {"110105194912310021", "110105194902310026"}) {
            Host.type(page, "hl_identity_card", bad);
            submit(page, "请输入正确的身份证号码");
        }
        // Passes the shape, the date and the check char X.
        Host.type(page, "hl_identity_card", "11010519491231002X");
        Host.click(page, "hl_Submit");
        assertEquals(2, new JSONObject(Host.awaitLua("sdkRealNameCallback")).getJSONObject("param").getInt("funCode"));
        assertTrue(page.isFinishing());
        // The panel masks the id, keeping the first 3 and last 4 characters: 11010519491231002X
        // becomes 110****002X.
        assertEquals("已实名认证：110****002X", Host.text(panel(), "hl_sdk_realname_auth"));

        // The stand-in keeps it: the next login carries the id.
        Host.logout();
        Host.click(Host.openLogin(app), "hl_Login");
        Host.awaitLua("sdkLoginCallback");
        // The id returns in the next login response's extend info.
        assertEquals("11010519491231002X", HLAccountSDK.instance.response.getExtendInfo().get("identityCard"));
    }

    /** Registers by name, or by phone for a phone number, from the login screen; returns the uid. */
    private long register(String name, String password) throws Exception {
        // Only the PHONE constant takes the phone-registration path; any other name goes through
        // Host.register.
        if (!name.equals(PHONE)) {
            return Host.register(app, name, password).getLong("uid");
        }
        BaseContentActivity form = Host.openLogin(app);
        // Leaves the login form for the phone registration form.
        Host.click(form, "hl_faceLay_Belrevex");
        Host.click(form, "hl_regist_phone");
        Host.type(form, "hl_login_edit_account", name);
        sendCode(form, name);
        Host.type(form, "hl_login_edit_pwd", password);
        Host.click(form, "hl_Submit");
        return new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param").getLong("uid");
    }

    private BaseContentActivity panel() throws Exception {
        // Cleared so that Host.next finds the panel started by this request and not an earlier
        // activity.
        shadowOf(app).clearNextStartedActivities();
        AppActivity.sdkFunctionDispather("sdk_accountManage", "{}");
        return Host.next(app, BaseContentActivity.class);
    }

    /** Taps "send code", waits for the stand-in's SMS and types it in. */
    private static String sendCode(Activity form, String phone) {
        Host.click(form, "hl_yzm_btn");
        String code = null;
        // Polls StandInServer for the last code sent to this phone, up to 250 rounds of 20 ms.
        for (int i = 0; i < 250 && (code = StandInServer.start().lastSmsCode(phone)) == null; i++) {
            Host.idleFor(20);
        }
        Host.type(form, "hl_yzm_editText", code);
        return code;
    }

    private static void changePassword(Activity form, String old, String toast) {
        Host.type(form, "hl_sdk_old_pwd", old);
        Host.type(form, "hl_sdk_new_pwd1", "secret2");
        Host.type(form, "hl_sdk_new_pwd2", "secret2");
        submit(form, toast);
    }

    /** Taps hl_Submit and expects the toast. */
    private static void submit(Activity form, String toast) {
        // Reset so that a toast from an earlier step can't end the wait.
        ShadowToast.reset();
        Host.click(form, "hl_Submit");
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Host.idleFor(20);
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the screen with this view is shown again (fragment transactions and HTTP answers). */
    private static void awaitView(Activity a, String name) {
        // findViewById stays null while another fragment or a pending answer still fills the
        // screen.
        for (int i = 0; i < 250 && a.findViewById(id(a, name)) == null; i++) {
            Host.idleFor(20);
        }
        Host.view(a, name);
    }

    private static boolean shown(Activity a, String name) {
        // True only for VISIBLE; both GONE and INVISIBLE count as hidden.
        return Host.view(a, name).getVisibility() == View.VISIBLE;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int id(Activity a, String name) {
        // Resolves the id by name in the activity's package, the same lookup Util.getResID does; 0
        // when no such id exists.
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }
}
