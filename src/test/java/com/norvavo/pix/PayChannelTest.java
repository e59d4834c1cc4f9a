/*
 * Robolectric tests that drive the pay SDK from a logged-in game through the dispatcher's sdk_pay
 * call and follow each channel to its outcome: web pay pages, a card form, a channel that refuses,
 * the recharge records screen, the wallet library and event reporting. The helpers build on one
 * another. loggedIn optionally adds the event config, and payScreen limits StandInServer to the
 * given channel codes and waits for the list. webPage pays with one code and returns the page's
 * WebView, which page fetches and follow clicks through. reported checks and then clears the
 * shared EventUtils.EVENTS list, so each payment must be checked before the next one starts.
 */
package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.ServerPayCallback;
import com.belrevex.sdk.pay.activity.PayActivity;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.belrevex.sdk.pay.activity.TradDetailActivityNew;
import com.belrevex.sdk.pay.channel.yee.YeePayActivity;
import com.quaberia.ugpay.PayManage;
import com.quaberia.ugpay.entity.OrderInfo;
import com.quaberia.ugpay.utils.crypto.Md5Util;
import com.quaberia.ugpay.utils.json.JsonSerializer;
import com.quaberia.ugpay.utils.signing.UrlSigner;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TreeMap;

import standin.StandInServer;

/** Jobs 5-8, 10 and 11 of the pay issue: web pay pages, prepaid card, Baidu, records, wallet library, TouTiao. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {
    /**
     * The orderId holds &, =, a space and #, which would split or cut a query string if left
     * unescaped; assertNewestOrderCarries checks that it reaches the server whole.
     */
    private static final String ITEM = "{\"itemId\":\"7\",\"itemType\":\"Gems\",\"amount\":\"10\",\"count\":\"1\",\"orderId\":\"G1&n=2 #x\"}";

    /** A logged-in game; with TouTiao configured, pay results are seen in its events. */
    private static AppActivity loggedIn(boolean touTiao) throws Exception {
        if (touTiao) {
            // Splices a touTiaoAid entry into the package config just ahead of its landscape key;
            // the backslashes match quotes that are stored escaped inside the config text.
            Host.packageConfig("{\\\"landscape\\\"", "{\\\"touTiaoAid\\\":160000,\\\"landscape\\\"");
        }
        AppActivity app = Host.start();
        Host.guestLogin(app);
        // Drops events raised during start and login, so reported sees only pay results.
        EventUtils.EVENTS.clear();
        return app;
    }

    /** sdk_pay with only the given channels enabled; the pay screen once its channels are listed. */
    private static PayActivity payScreen(Activity app, String types) throws Exception {
        // payTypes is a string of one-character channel codes; only those codes are offered on the
        // pay screen.
        StandInServer.start().payTypes = types;
        assertEquals("ok", AppActivity.sdkFunctionDispather("sdk_pay", ITEM));
        PayActivity pay = Host.next(app, PayActivity.class);
        TextView selected = Host.view(pay, "hl_tv_pay_desc_selected");
        // Polls in up to 250 rounds of idleFor(20) until the selected-channel text is filled in,
        // which happens once the channel list has arrived.
        for (int i = 0; i < 250 && selected.length() == 0; i++) {
            Host.idleFor(20);
        }
        return pay;
    }

    /** Pays with the one channel listed; the web view of the pay page it opens. */
    private static WebView webPage(Activity app, char type) throws Exception {
        // Passing a single code leaves exactly one channel, so it is the preselected one that
        // hl_btn_doPay pays with.
        PayActivity pay = payScreen(app, "" + type);
        Host.click(pay, "hl_btn_doPay");
        PayWebViewActivity page = Host.next(pay, PayWebViewActivity.class);
        // The pay screen closes itself once it hands over to the web page.
        assertTrue(pay.isFinishing());
        // The WebView is the first child of the page's content frame, as the page is built in
        // code.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page the web view loads, fetched from the stand-in as the web view would. */
    private static String page(WebView web) throws Exception {
        // The \A delimiter makes the Scanner return the whole stream as one token, so next()
        // yields the full page text.
        return new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The page's link number i (0: pay, 1: cancel), followed in the web view. */
    private static void follow(WebView web, String page, int i) {
        // Element 0 of the split is the text before the first link, so link i sits at index i + 1
        // and ends at the next quote; with two links, i = 1 gives the cancel link.
        String link = page.split("href=\"")[i + 1].split("\"")[0];
        // A true return means the page's client handled the link itself, and handling it closes
        // the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertTrue(((Activity) web.getContext()).isFinishing());
    }

    /** The game's pay result, as the TouTiao stand-in got it. */
    private static void reported(boolean paid) {
        // Checks that exactly one event arrived, built from ITEM's item type, id, count and amount
        // of 10, with paid as the success flag.
        assertEquals("[setPurchase Gems Gems 7 1 unknow Gems " + paid + " 10]", EventUtils.EVENTS.toString());
        // Clears the list so the next payment's event is checked on its own.
        EventUtils.EVENTS.clear();
    }

    @Test
    public void webPagesOpenTheirUrlAndReportSuccess() throws Exception {
        AppActivity app = loggedIn(true);
        // Each code in types pairs with the path prefix at the same index in paths; codes 'a' and
        // '4' share payPage.hl, and '5' and '9' share mobile_pay.hl.
        String types = "8a459";
        String[] paths = {"jdAutoSubmit.hl?", "payPage.hl?", "payPage.hl?", "pay/mobile_pay.hl?", "pay/mobile_pay.hl?"};
        for (int i = 0; i < types.length(); i++) {
            WebView web = webPage(app, types.charAt(i));
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(StandInServer.BASE + "/charge/" + paths[i]));
            String page = page(web);
            // Passing the page as the message shows its text if the check fails; the amount of 10
            // appears as ￥10.00.
            assertTrue(page, page.contains("Gems ￥10.00"));
            follow(web, page, 0);
            reported(true);
            Host.assertNewestOrderCarries("G1&n=2 #x");
        }
        // WeChat H5: the page leads to WeChat; the server's push reports the payment.
        WebView web = webPage(app, 'b');
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(StandInServer.BASE + "/charge/get_mweb_url.hl?"));
        assertTrue(page(web).contains("-游戏充值 ￥10.00"));
        Host.assertNewestOrderCarries("G1&n=2 #x");
        // The channel object is read from FastSdk's private static field, and its stored
        // serverPayCallback is fired with a push message naming channel weixinh5.
        AbstractChannelInterfaceImpl channel = ReflectionHelpers.getStaticField(FastSdk.class, "impl");
        ReflectionHelpers.<ServerPayCallback>getField(channel, "serverPayCallback").callback("{\"channel\":\"weixinh5\"}");
        reported(true);
    }

    @Test
    public void webPagesReportFailures() throws Exception {
        AppActivity app = loggedIn(true);
        // Tenpay's cancel link leads to its other URL.
        WebView web = webPage(app, '4');
        // Follows link 1, the cancel link, which ends in a failed result.
        follow(web, page(web), 1);
        reported(false);
        // weixin: with no app to open it.
        web = webPage(app, 'b');
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the page's link cannot open its target app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        follow(web, page(web), 0);
        // The failed start is reported as a toast asking the user to install the client, then as a
        // failed payment.
        assertEquals("请确保已经安装微信客户端", ShadowToast.getTextOfLatestToast());
        reported(false);
        // Back with no page to go back to.
        web = webPage(app, '8');
        Activity page = (Activity) web.getContext();
        // A back key on a page with no history closes the page and counts as a failed payment.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        reported(false);
    }

    /**
     * Lists every entry of the spinner's adapter through List.toString, for example "[10元, 20元]".
     */
    private static String items(Spinner spinner) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items.toString();
    }

    /**
     * Types the card number and password into the form, then submits it; each call checks the
     * whole form again.
     */
    private static void submit(Activity form, String cardNo, String password) {
        Host.type(form, "hl_pay_account", cardNo);
        Host.type(form, "hl_pay_pwd", password);
        Host.click(form, "btn_yeepay");
    }

    @Test
    public void prepaidCardFormChecksThenPostsTheCard() throws Exception {
        PayActivity pay = payScreen(loggedIn(false), "2");
        Host.click(pay, "hl_btn_doPay");
        YeePayActivity form = Host.next(pay, YeePayActivity.class);
        Spinner type = Host.view(form, "Spinner01");
        Spinner face = Host.view(form, "Spinner02");
        // The form offers three card types and four face values, and shows the item amount of 10
        // as ￥10.0.
        assertEquals("[神州行, 联通, 电信]", items(type));
        assertEquals("[10元, 20元, 30元, 100元]", items(face));
        assertEquals("￥10.0", Host.<TextView>view(form, "hl_tv_amount").getText().toString());
        // The two-argument form lays the item out at once, as a tap does: with no view, position 0 moves to 1.
        type.setSelection(1, false);
        face.setSelection(1, false);
        // Face value 1 is 20元, which differs from the ￥10.0 amount, so this submit fails on the
        // amount before the card fields are judged.
        submit(form, "123456789012345", "1234567890123456789");
        assertEquals("面值必须与支付金额一致！", ShadowToast.getTextOfLatestToast());
        face.setSelection(0, false);
        // Lets the pending selection change settle before it is checked.
        Host.idleFor(0);
        assertEquals(0, face.getSelectedItemPosition());
        // With the face value back at 10元, a 17-digit card number is refused, while 15 digits pass
        // below.
        submit(form, "12345678901234567", "1234567890123456789");
        assertEquals("卡号输入错误！", ShadowToast.getTextOfLatestToast());
        // A password of 18 digits is refused, while 19 digits pass below.
        submit(form, "123456789012345", "123456789012345678");
        assertEquals("密码输入错误！", ShadowToast.getTextOfLatestToast());
        submit(form, "123456789012345", "1234567890123456789");
        // The success toast quotes the order id that StandInServer issued last, so the card was
        // posted as an order.
        Host.awaitToast("充值卡已提交，订单号" + StandInServer.start().lastOrderId() + "，请等待处理结果");
        assertTrue(form.isFinishing());
    }

    @Test
    public void baiduOrdersThenSaysItIsNotSupported() throws Exception {
        // Channel '7' still creates an order at the server before the toast says it is not
        // supported, and the pay screen stays open for another choice.
        PayActivity pay = payScreen(loggedIn(false), "7");
        Host.click(pay, "hl_btn_doPay");
        Host.awaitToast("暂时不支持百度钱包支付，请使用其它支付方式");
        Host.assertNewestOrderCarries("G1&n=2 #x");
        assertFalse(pay.isFinishing());
    }

    /** The records screen, started by its intent, once its orders have arrived. */
    private static TradDetailActivityNew records(Activity app) {
        // Starts the records screen directly with an explicit intent; setup() runs it through to
        // resumed.
        TradDetailActivityNew records = Robolectric.buildActivity(TradDetailActivityNew.class,
                new Intent(app, TradDetailActivityNew.class)).setup().get();
        TextView all = (TextView) Host.<ViewGroup>view(records, "id_indicator").getChildAt(0);
        // The first tab title reads 全部 alone until the orders arrive and a count is added, as in
        // 全部（2）; polls up to 250 times.
        for (int i = 0; i < 250 && "全部".equals(all.getText().toString()); i++) {
            Host.idleFor(20);
        }
        return records;
    }

    /** Tab i's title and rows; no rows when it shows the no-data picture instead. */
    private static String tab(TradDetailActivityNew records, int i) {
        // Moves to tab i and idles so its fragment is created and laid out.
        Host.<ViewPager>view(records, "id_viewPager").setCurrentItem(i);
        Host.idleFor(0);
        String title = ((TextView) Host.<ViewGroup>view(records, "id_indicator").getChildAt(i)).getText().toString();
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their index argument, not by their place in the fragment
            // manager's list.
            if (f.getArguments().getInt("index") == i) {
                View noData = f.getView().findViewById(Host.view(records, "id_indicator").getResources()
                        .getIdentifier("id_no_datas", "id", records.getPackageName()));
                ListView list = (ListView) f.getView().findViewById(
                        records.getResources().getIdentifier("id_listView", "id", records.getPackageName()));
                // Yields the title and then "none" when the no-data view is shown, or the list's
                // row count otherwise, for example "失败（2） 2".
                return title + (noData.getVisibility() == View.VISIBLE ? " none" : " " + list.getAdapter().getCount());
            }
        }
        throw new AssertionError("no tab " + i);
    }

    @Test
    public void rechargeRecordsSplitTheUsersOrdersIntoTabs() throws Exception {
        AppActivity app = loggedIn(false);
        // Two orders through channel 'a' open their web pages but are never paid, so both count as
        // failed.
        for (int i = 0; i < 2; i++) {
            PayActivity pay = payScreen(app, "a");
            Host.click(pay, "hl_btn_doPay");
            Host.next(pay, PayWebViewActivity.class);
        }
        TradDetailActivityNew records = records(app);
        assertEquals("全部（2） 2", tab(records, 0));
        assertEquals("成功（0） none", tab(records, 1));
        assertEquals("失败（2） 2", tab(records, 2));
        StandInServer server = StandInServer.start();
        // Marking the newest order paid moves one of the two into the success tab; the screen is
        // opened again to fetch the new state.
        assertTrue(server.markPaid(server.lastOrderId()));
        records = records(app);
        assertEquals("全部（2） 2", tab(records, 0));
        assertEquals("成功（1） 1", tab(records, 1));
        assertEquals("失败（1） 1", tab(records, 2));
        // A server that no longer knows the user answers with an error object, which the screen shows.
        server.reset();
        // Clears earlier toasts so the poll below stops only on the error toast from this load.
        ShadowToast.reset();
        records = Robolectric.buildActivity(TradDetailActivityNew.class, new Intent(app, TradDetailActivityNew.class))
                .setup().get();
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Host.idleFor(20);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求失败，msg={"));
        // After the error the title carries no count and the first tab shows the no-data view.
        assertEquals("全部 none", tab(records, 0));
    }

    /**
     * A class whose list field can hold strings and further Basket objects, used to check nested
     * output from JsonSerializer.
     */
    static class Basket {
        ArrayList<Object> items = new ArrayList<Object>();
    }

    @Test
    public void walletLibraryAsksForTheWalletSignsAndSerializes() throws Exception {
        AppActivity app = Host.start();
        OrderInfo order = new OrderInfo();
        order.setApp_id("ugt_test_app");
        order.setBiz_content("{\"goods_id\":\"SI1\"}");
        order.setMemo("10001|false|null|||G1");
        order.setService_type(0);
        // order.toString yields JSON with charset utf-8 and version 1.0 filled in next to the set
        // fields and a timestamp; the check joins them with "|".
        JSONObject json = new JSONObject(order.toString());
        assertEquals("utf-8|1.0|ugt_test_app|0|{\"goods_id\":\"SI1\"}|10001|false|null|||G1|" + order.getTimestamp(),
                json.get("charset") + "|" + json.get("version") + "|" + json.get("app_id") + "|" + json.get("service_type")
                        + "|" + json.get("biz_content") + "|" + json.get("memo") + "|" + json.get("timestamp"));
        // A list nests as JSON: objects as objects, strings as their text.
        Basket basket = new Basket();
        basket.items.add("gem");
        basket.items.add(new Basket());
        // The field name becomes the key, the string item stays a JSON string, and the inner
        // Basket becomes an object with an empty list.
        assertEquals("{\"items\":[\"gem\",{\"items\":[]}]}", JsonSerializer.toJson(basket));

        // No wallet: the library's own v7 dialog, under the app's AppCompat theme, offers the download.
        new PayManage(app).pay(order, 10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("未安装PayWallet钱包,请前往下载.", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        // The positive button starts an intent whose data is the wallet's download address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("http://paywallet.example/app/download", Host.nextIntent(app).getDataString());

        // md5 returns the digest as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("b", "x y");
        params.put("a", 1);
        params.put("c", "");
        params.put("d", null);
        // Traced: the TreeMap sorts the keys a, b, c, d; c's empty value and d's null are left
        // out; the space in "x y" becomes "+"; "/pay//order" loses its double slash; the key is
        // put in front with no separator; and that string is URL-encoded and then hashed.
        assertEquals(Md5Util.md5(URLEncoder.encode("key/pay/order?a=1&b=x+y", "UTF-8")),
                UrlSigner.buildSignedUrl("/pay//order", params, "key"));
    }

    @Test
    public void touTiaoHearsPayResultsOnlyWhenConfigured() throws Exception {
        // Without the touTiaoAid config, closing the pay screen raises no event; with it, the
        // close is reported as a failed payment.
        Host.click(payScreen(loggedIn(false), "1"), "hl_btn_close");
        assertTrue(EventUtils.EVENTS.isEmpty());
        Host.click(payScreen(loggedIn(true), "1"), "hl_btn_close");
        reported(false);
    }
}
