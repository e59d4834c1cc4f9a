package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.activity.CommunityWebViewActivity;
import com.belrevex.sdk.activity.WebViewActivity;
import com.belrevex.sdk.floatwindow.FloatView;
import com.belrevex.sdk.floatwindow.FloatWindowBigView;
import com.belrevex.sdk.floatwindow.RedDotType;
import com.belrevex.sdk.pay.activity.PayActivity;
import com.belrevex.sdk.view.BadgeView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** Real-name query, prompts after login, checks before pay, float window, community, privacy links, ui types (issue 4, jobs 7-12). */
@RunWith(RobolectricTestRunner.class)
public class AccountPromptTest {

    /**
     * Goes through the same dispatcher the Lua side calls, so name routing and queuing are part of
     * every test.
     */
    private static String call(String name, String json) {
        return AppActivity.sdkFunctionDispather(name, json);
    }

    @Test
    public void realNameQueryGivesLuaTheServersAnswer() throws Exception {
        Host.guestLogin(Host.start());
        call("sdk_realName", "{\"param\":[\"3\"]}");
        // The callback payload sits under "param", and "result" is itself a JSON string, so it is
        // compared as text.
        JSONObject p = new JSONObject(Host.awaitLua("sdkRealNameCallback")).getJSONObject("param");
        assertEquals(3, p.getInt("funCode"));
        // Exact text match: a change in key order or spacing in the answer fails this even with
        // equal values.
        assertEquals("{\"realName\":false,\"age\":-1}", p.getString("result"));
    }

    @Test
    public void promptsAfterLoginFollowTheInitConfig() throws Exception {
        // Prints SDK logs to the console; no assertion depends on it.
        ShadowLog.stream = System.out;
        // A returning guest is asked to bind a phone.
        AppActivity app = Host.start("autoShowBindPhone", "true");
        guestAgain(app);
        // pageOpened consumes the next started intent, so each assertion sees exactly one new
        // page.
        assertEquals(BaseContentActivity.Type_Bind, pageOpened(app));
        // Mode 1: a new account without a real name gets the real-name page.
        app = Host.start("showRealNameAuthAfterLogin", 1);
        Host.register(app, "player1", "secret1");
        assertEquals(BaseContentActivity.Type_RealNameAuth, pageOpened(app));
        // Mode 2: the top toast instead, also for a guest that would get the bind page; a tap
        // opens the bind page for a guest and the real-name page for an account.
        app = Host.start("autoShowBindPhone", "true", "showRealNameAuthAfterLogin", 2);
        Host.register(app, "player1", "secret1");
        tapLoginToast();
        assertEquals(BaseContentActivity.Type_RealNameAuth, pageOpened(app));
        Host.logout();
        guestAgain(app);
        tapLoginToast();
        assertEquals(BaseContentActivity.Type_Bind, pageOpened(app));
        // Each toast tap opened exactly one page and nothing else was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payChecksOpenTheirPageAndAnswerOnce() throws Exception {
        // Real-name required before pay: a guest must upgrade first, an account must be verified.
        AppActivity app = Host.start("showRealNameAuthBeforePay", 2);
        Host.guestLogin(app);
        assertEquals("只有升级为正式帐号才可以支付", payRefused(app, BaseContentActivity.Type_Bind));
        Host.logout();
        Host.register(app, "player1", "secret1");
        assertEquals("实名认证的帐号才可以支付", payRefused(app, BaseContentActivity.Type_RealNameAuth));
        // A later close of a check page answers nothing more.
        HLAccountSDK.onPayCheckFinish(app, BaseContentActivity.Type_RealNameAuth);
        Host.idleFor(0);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Mode 1 only prompts: closing the real-name page goes on to pay.
        app = Host.start("showRealNameAuthBeforePay", 1);
        Host.register(app, "player1", "secret1");
        pay();
        closePage(app, BaseContentActivity.Type_RealNameAuth);
        assertEquals(PayActivity.class.getName(), Host.nextIntent(app).getComponent().getClassName());
        // pay() reset the toasts, so null means no refusal was shown in this mode.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void floatWindowShowsAfterLoginAndItsMenuWorks() throws Exception {
        AppActivity app = Host.start("openForum", "true", "service", "true", "bbs", "true");
        Host.guestLogin(app);
        FloatView icon = Host.window(FloatView.class);
        // A down/up touch pair, not performClick, so the icon's touch handling sees the tap.
        tap(icon);
        FloatWindowBigView menu = Host.window(FloatWindowBigView.class);
        // Opening the menu removes the small icon window.
        assertNull(Host.window(FloatView.class));

        // The red dot shows and hides the customer-service badge.
        HLAccountSDK.showOrHideRedDot(true, RedDotType.CustomerService);
        View badge = badgeOf(menu);
        assertEquals(View.VISIBLE, badge.getVisibility());
        HLAccountSDK.showOrHideRedDot(false, RedDotType.CustomerService);
        // Hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // A null label clears it, as on any text view.
        ((BadgeView) badge).setText(null);
        // Passes only if drawing with a null label does not throw.
        badge.draw(new Canvas());

        // Cleared so logged() matches only messages from the clicks below.
        ShadowLog.clear();
        menu.findViewById(R.id.hl_kefu).performClick();
        assertTrue(Host.logged("fastaccess", "customer service not included, open ignored"));
        menu.findViewById(R.id.hl_account).performClick();
        assertEquals(BaseContentActivity.Type_Logout, pageOpened(app));
        menu.findViewById(R.id.hl_bbs).performClick();
        Host.next(app, CommunityWebViewActivity.class);
        menu.findViewById(R.id.hl_hide).performClick();
        assertNull(Host.window(FloatWindowBigView.class));
        assertNull(Host.window(FloatView.class));

        // Next login: destroy stops the icon's refresh, logout removes it.
        Host.logout();
        Host.guestLogin(app);
        icon = Host.window(FloatView.class);
        Host.controller.destroy();
        // The field is private, so it is read by reflection; renaming it breaks this test.
        java.lang.reflect.Field timer = FloatView.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNull(timer.get(icon));
        Host.logout();
        assertNull(Host.window(FloatView.class));
    }

    @Test
    public void communityLogsInThereAndOpensTheFrontPage() throws Exception {
        AppActivity app = Host.start();
        // Before login the community opens the login screen.
        HLAccountSDK.community();
        Host.click(Host.next(app, BaseContentActivity.class), "hl_trialLogin");
        JSONObject login = new JSONObject(Host.awaitLua("sdkLoginCallback")).getJSONObject("param");
        HLAccountSDK.community();
        CommunityWebViewActivity page = Host.next(app, CommunityWebViewActivity.class);
        String uid = login.getString("uid");
        // Expected order: the token prefixed with "bbs", the uid twice, nickName as the encoded
        // guest name plus uid, and serverName "null" since no role info was sent.
        assertEquals(StandInServer.BASE + "/community/front.html?accessOpenApiAccessToken=bbs" + login.getString("token")
                + "&uid=" + uid + "&channel=belrevex&channelUid=" + uid + "&productId=100&nickName=" + Uri.encode("游客") + uid
                + "&serverName=null&nodeId=1&logo=" + StandInServer.BASE + "/community/logo.png", loadedUrl(page));

        // A session the server no longer knows is refused there.
        StandInServer.start().reset();
        HLAccountSDK.community();
        // One second lets the failed community login reach its toast.
        Host.idleFor(1000);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("社区登录失败"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void privacyLinksInRegisterAndBindScreensOpenTheirPages() throws Exception {
        AppActivity app = Host.start();
        call("sdk_login", "{}");
        // Built by hand from the intent so the test owns its lifecycle and can destroy it below.
        ActivityController<BaseContentActivity> screen = Robolectric.buildActivity(BaseContentActivity.class,
                Host.nextIntent(app)).setup();
        BaseContentActivity login = screen.get();
        Host.click(login, "hl_Belrevex_Login");
        Host.click(login, "hl_regist_name");
        String api = StandInServer.BASE + "/access/belrevex/";
        // Links are taken in span order: index 0 then index 1 of the privacy line.
        assertEquals(api + "privace.html", openLink(login, 0));
        assertEquals(api + "userprivace.html", openLink(login, 1));
        // Closing the login screen ends that login, so the next sdk_login opens it again.
        screen.pause().stop().destroy();

        Host.guestLogin(app);
        call("sdk_accountManage", "{}");
        BaseContentActivity panel = Host.next(app, BaseContentActivity.class);
        Host.click(panel, "hl_sdk_bind_phone");
        // Only the second link is checked on the bind screen.
        assertEquals(api + "userprivace.html", openLink(panel, 1));
    }

    @Test
    public void uiTypeSwitchesLogoButtonsAndFloatIcons() throws Exception {
        AppActivity app = Host.start("uitype", "xdgame", "openForum", "true");
        BaseContentActivity login = Host.openLogin(app);
        assertEquals(R.drawable.xd_sdk_screenshot_logo,
                shadowOf(Host.<ImageView>view(login, "id_logo").getDrawable()).getCreatedFromResId());
        // Full-alpha ARGB colors of the two button backgrounds.
        assertEquals(0xFF066BB1, color(Host.view(login, "hl_Belrevex_Login")));
        assertEquals(0xFFFECE4E, color(Host.view(login, "hl_trialLogin")));
        Host.click(login, "hl_trialLogin");
        Host.awaitLua("sdkLoginCallback");
        FloatView icon = Host.window(FloatView.class);
        assertEquals(R.drawable.xd_fw_icon_left, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    // --- helpers ---

    /** A guest that logged in before logs in again from the login screen (no recovery-code dialog). */
    private static void guestAgain(AppActivity app) throws Exception {
        Host.guestLogin(app);
        Host.logout();
        Host.click(Host.openLogin(app), "hl_Login");
        Host.awaitLua("sdkLoginCallback");
    }

    /** The type of the account page that the game's activity opens next. */
    private static int pageOpened(Activity app) {
        Intent intent = Host.nextIntent(app);
        assertEquals(BaseContentActivity.class.getName(), intent.getComponent().getClassName());
        // -1 when the extra is missing, which matches no real page type.
        return intent.getIntExtra("type", -1);
    }

    /** Taps the top toast: the last dialog shown with the toast's view (a register also shows the account info). */
    private static void tapLoginToast() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched newest first, because a register also shows an account-info dialog; the latest
        // toast dialog wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View toast = shown.get(i).findViewById(R.id.id_login_toast);
            if (toast != null) {
                assertTrue(shown.get(i).isShowing());
                toast.performClick();
                return;
            }
        }
        throw new AssertionError("no login toast");
    }

    private static void pay() {
        // Resets toasts so each payment's toasts are counted from zero.
        ShadowToast.reset();
        call("sdk_pay", "{\"itemId\":\"1\",\"itemType\":\"gem\",\"amount\":\"6\",\"count\":\"1\",\"orderId\":\"o1\"}");
    }

    /** The check page of the given type opens for a payment and is closed by the user. */
    private static void closePage(AppActivity app, int type) throws Exception {
        Intent intent = Host.nextIntent(app);
        assertEquals(type, intent.getIntExtra("type", -1));
        ActivityController<BaseContentActivity> page = Robolectric.buildActivity(BaseContentActivity.class, intent).setup();
        Host.click(page.get(), "Hl_Sdk_Close2");
        // Driven to destroy so the page's close is fully reported before the caller checks.
        page.pause().stop().destroy();
    }

    /** Pays, closes the check page unfinished, and returns the refusal: no pay screen opens. */
    private static String payRefused(AppActivity app, int type) throws Exception {
        pay();
        closePage(app, type);
        // Runs the posted refusal before checking.
        Host.idleFor(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Exactly one toast: the check answers once.
        assertEquals(1, ShadowToast.shownToastCount());
        String refusal = ShadowToast.getTextOfLatestToast();
        // Reset so the next check starts with no toasts.
        ShadowToast.reset();
        return refusal;
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, so nothing moves between them; idling then
        // runs what the tap posts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idleFor(0);
    }

    /** The badge that BadgeView puts beside the customer-service entry. */
    private static View badgeOf(View menu) {
        ViewGroup box = (ViewGroup) menu.findViewById(R.id.id_fw_kf).getParent();
        // Relies on the badge being the last child of the entry's parent.
        return box.getChildAt(box.getChildCount() - 1);
    }

    private static String loadedUrl(Activity page) {
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        // Assumes the WebView is the first child of the content view.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    /** Clicks the n-th link of the privacy line and returns the URL the page then loads. */
    private static String openLink(Activity screen, int n) throws Exception {
        TextView line = Host.view(screen, "hl_pwd_btn010");
        Spanned text = (Spanned) line.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The span's onClick is called directly, with the line as its view.
        links[n].onClick(line);
        return loadedUrl(Host.next(screen, WebViewActivity.class));
    }

    private static int color(View button) {
        // getCurrent gives the drawable for the button's present state; the cast fails if that is
        // not a GradientDrawable.
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }
}
