/*
 * Robolectric tests of the pay screen and its channels, started by the game's sdk_pay call with
 * StandInServer choosing the enabled channels and issuing the orders. openPay starts the screen
 * and then wraps HLPaySDK.instance.payCallback, so every result is both added to results and
 * passed on to the game's own callback. Each test then checks results together with the server's
 * orders, the started intents, toasts or dialogs. pay adds a guest login first; tests that have
 * already logged in call openPay directly.
 */
package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.activity.PayActivity;
import com.belrevex.sdk.pay.activity.PayTypeSelectActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The pay screen, Alipay, UnionPay, the UGT wallet and the pay-page log, from the game's sdk_pay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /** What the pay layer reports to the game's PayCallback: "ok msg" or "fail msg". */
    private final List<String> results = new ArrayList<String>();

    @Test
    public void payScreenShowsTheEnabledChannelsAndCloseFails() throws Exception {
        // Starts the game with a ugt_discountValue of 8.8, which shows up as the discount on the
        // wallet row.
        AppActivity app = Host.start("ugt_discountValue", 8.8);
        StandInServer.start().payTypes = "c1d";
        // Stores the code '1' as the last used channel, so the screen preselects it even though
        // 'c' comes first in the list.
        app.getSharedPreferences("hl_sdk_pay_pref", 0).edit().putInt("hl_last_pay_type", '1').commit();
        PayActivity pay = pay(app, "6");
        // The amount "6" is held as 600, a hundredfold, while the screen shows ￥6.
        assertEquals(600, HLPaySDK.instance.amount.intValue());
        assertEquals("gem", Host.text(pay, "hl_tv_itemName"));
        assertEquals("￥6", Host.text(pay, "hl_tv_amount"));
        assertEquals("支付宝支付", Host.text(pay, "hl_tv_pay_desc_selected"));

        Host.click(pay, "hl_open_pay_types");
        PayTypeSelectActivity select = Host.next(pay, PayTypeSelectActivity.class);
        RecyclerView list = Host.view(select, "id_recycler_view");
        List<String> names = new ArrayList<String>();
        // Reads the names from the rows the RecyclerView has laid out, in list order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(com.belrevex.sdk.pay.R.id.id_type_text)).getText() + "");
        }
        // The row names keep the discount that was set when ChannelModel was first loaded in this JVM.
        assertEquals(Arrays.asList("银联支付", "支付宝支付"), names.subList(0, 2));
        assertTrue(names.get(2).startsWith("UGT("));
        assertEquals("8.8折", ((TextView) list.getChildAt(2).findViewById(com.belrevex.sdk.pay.R.id.id_dicount)).getText() + "");
        // Choosing a row closes the list and sets that row's channel on the pay screen, whose
        // button then reads 立即兑换.
        list.getChildAt(2).performClick();
        assertTrue(select.isFinishing());
        assertEquals(names.get(2), Host.text(pay, "hl_tv_pay_desc_selected"));
        assertEquals("立即兑换", Host.text(pay, "hl_btn_doPay"));

        Host.click(pay, "hl_btn_close");
        // Closing the pay screen is reported to the game as a failure carrying the key name.
        assertEquals(Arrays.asList("fail onKeyDown KEYCODE_BACK"), results);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payRefusesANonNumberAmount() throws Exception {
        AppActivity app = Host.start();
        Host.guestLogin(app);
        // Drops the activities started by the login, so the check below sees only what sdk_pay
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // The bridge answers "ok" once queued (see BridgeTest); the call itself answers "err".
        assertEquals("err", AppActivity.sdkInstance.sdk_pay(order("six")));
        // Idles long enough for any deferred start to happen before checking that no screen opened
        // for the amount "six".
        Host.idleFor(200);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alipayReportsTheUnpaidOrder() throws Exception {
        AppActivity app = Host.start();
        StandInServer.start().payTypes = "1";
        PayActivity pay = pay(app, "6");
        Host.click(pay, "hl_btn_doPay");
        // Idles so the order is created and the channel's result comes back.
        Host.idleFor(1000);
        Host.assertNewestOrderCarries("o1&n=2 #x");
        // The unpaid order from channel '1' ends as a single failure with the channel's
        // cancel-or-error message.
        assertEquals(Arrays.asList("fail 用户主动取消支付，或者系统返回的错误"), results);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unionPayReportsCancelAndFail() throws Exception {
        AppActivity app = Host.start();
        StandInServer.start().payTypes = "c";
        Host.guestLogin(app);
        try {
            for (String answer : new String[] {"cancel", "fail"}) {
                // payResult is a static answer for the next payment; "cancel" and then "fail" are
                // each reported as failures with their own message.
                UPPayAssistEx.payResult = answer;
                // openPay is called directly since the guest login above has already been done.
                PayActivity pay = openPay(app, "6");
                Host.click(pay, "hl_btn_doPay");
                Host.idleFor(1000);
                // The order id StandInServer issued last is handed to the payment as its
                // transaction number.
                assertEquals(StandInServer.start().lastOrderId(), UPPayAssistEx.lastTn);
                Host.assertNewestOrderCarries("o1&n=2 #x");
                assertTrue(pay.isFinishing());
            }
        } finally {
            // Restores "cancel" even if a check fails, because the static field outlives this
            // test.
            UPPayAssistEx.payResult = "cancel";
        }
        assertEquals(Arrays.asList("fail 用户取消了支付", "fail 支付失败！"), results);
    }

    @Test
    public void ugtPaysThroughTheWalletApp() throws Exception {
        AppActivity app = Host.start();
        StandInServer.start().payTypes = "d";
        PayActivity pay = pay(app, "6");
        Host.click(pay, "hl_btn_doPay");
        Host.idleFor(1000);
        // With no package named com.quaberia.wallet installed, a dialog offers the download and no
        // activity is started.
        assertEquals("未安装ug钱包,请前往下载.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(pay).getNextStartedActivity());

        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.quaberia.wallet";
        // Registers a package with the wallet's name, which is enough for the next pay to start
        // the wallet intent.
        shadowOf(app.getPackageManager()).installPackage(wallet);
        Host.click(pay, "hl_btn_doPay");
        Intent intent = Host.nextIntent(pay);
        assertEquals("android.intent.action.UGPAY", intent.getAction());
        Host.assertNewestOrderCarries("o1&n=2 #x");
        // The intent carries three non-empty string extras, named o, a and s.
        for (String extra : new String[] {"o", "a", "s"}) {
            assertTrue(extra, intent.getStringExtra(extra).length() > 0);
        }
        // A result with status 100 is reported as success, and channel 'd' is then stored as the
        // last used one.
        shadowOf(pay).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("status", 100).putExtra("msg", "{}"));
        assertEquals(Arrays.asList("ok 支付成功！"), results);
        assertEquals('d', HLPaySDK.instance.preferencesUtil.getLastPayType());
    }

    @Test
    public void ugtReportsAFailedWalletResultAndShowsTheServerRefusal() throws Exception {
        AppActivity app = Host.start();
        StandInServer.start().payTypes = "d";
        // An amount of "0" makes the server refuse the order with a toast, and no result is added
        // for it.
        PayActivity pay = pay(app, "0");
        Host.click(pay, "hl_btn_doPay");
        Host.idleFor(1000);
        assertEquals("金额错误", ShadowToast.getTextOfLatestToast());

        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.quaberia.wallet";
        shadowOf(app.getPackageManager()).installPackage(wallet);
        pay = openPay(app, "6");
        Host.click(pay, "hl_btn_doPay");
        Intent intent = Host.nextIntent(pay);
        // A result with status 200 is reported as a failure, the only entry in results.
        shadowOf(pay).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("status", 200));
        assertEquals(Arrays.asList("fail 支付失败！"), results);
    }

    @Test
    public void payScreenLogsItsOpening() throws Exception {
        AppActivity app = Host.start();
        pay(app, "6");
        List<Map<String, String>> logs = StandInServer.start().payLogs;
        // Opening the pay screen posts exactly one log entry, with the amount in hundredths ("600"
        // for "6").
        assertEquals(1, logs.size());
        assertEquals("600", logs.get(0).get("amount"));
        assertEquals("1", logs.get(0).get("channelId"));
        assertEquals("100", logs.get(0).get("productId"));
        // callBackInfo ends with the game's orderId followed by five dashes and the app's package
        // name.
        assertTrue(logs.get(0).get("callBackInfo").endsWith("|||o1&n=2 #x-----com.norvavo.pix"));
    }

    /** A guest login, then sdk_pay of the amount: the pay screen with its channel list. */
    private PayActivity pay(AppActivity app, String amount) throws Exception {
        Host.guestLogin(app);
        return openPay(app, amount);
    }

    private PayActivity openPay(AppActivity app, String amount) throws Exception {
        // The dispatcher answers "ok" as soon as the call is queued; the pay screen opens
        // afterwards.
        assertEquals("ok", AppActivity.sdkFunctionDispather("sdk_pay", order(amount)));
        PayActivity pay = Host.next(app, PayActivity.class);
        // Keeps the game's callback so the wrapper can forward each result after recording it; the
        // wrap is installed only once the pay screen has started.
        final PayCallback game = HLPaySDK.instance.payCallback;
        HLPaySDK.instance.payCallback = new PayCallback() {
            public void onSuccess(String message) {
                results.add("ok " + message);
                game.onSuccess(message);
            }

            public void onFail(String message) {
                results.add("fail " + message);
                game.onFail(message);
            }
        };
        // Idles so the channel list arrives before the caller clicks anything.
        Host.idleFor(1000);
        return pay;
    }

    private static String order(String amount) {
        // Builds the order JSON with the amount as a string field, so a value such as "six" gets
        // through the JSON and is left for sdk_pay to judge.
        return "{\"itemId\":\"1\",\"itemType\":\"gem\",\"amount\":\"" + amount + "\",\"count\":\"1\",\"orderId\":\"o1&n=2 #x\"}";
    }
}
