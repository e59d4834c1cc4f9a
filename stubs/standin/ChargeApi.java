package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Api;
import standin.StandInServer.Req;

/** Pay types, pay log, orders (created unpaid) and the stand-in pay pages. */
class ChargeApi {

    static class Order {
        String id;
        long uid;
        String notLoginUid;
        String channel;
        int amount;
        String itemName;
        String callBackInfo;
        String okUrl;
        String failUrl = "objc://close.objc.view";
        boolean paid;
        String date;
    }

    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    String lastOrderId;
    private int seq = 1;

    ChargeApi(final StandInServer s) {
        String c = "/charge/";
        s.on("/access/login/getOpenOrCloseController.hl", new Api() {
            public Object call(Req r) {
                return StandInServer.ok(s.payTypes);
            }
        });
        s.on(c + "savePayLog.hl", new Api() {
            public Object call(Req r) {
                s.payLogs.add(new HashMap<String, String>(r.p));
                return StandInServer.ok(null);
            }
        });
        s.on(c + "belrevex_order.hl", new Api() {
            public Object call(Req r) {
                long uid = AccountApi.toLong(r.p("uid"));
                String notLoginUid = r.p("notLoginUid");
                if (uid > 0 && !s.accounts.users.containsKey(uid)) {
                    throw new StandInServer.Refuse("USER_NOT_EXIST", "用户不存在");
                }
                List<Order> list = new ArrayList<Order>(orders.values());
                Collections.reverse(list);
                JSONArray records = new JSONArray();
                for (Order o : list) {
                    if ((uid > 0 && o.uid == uid) || (notLoginUid != null && !"null".equals(notLoginUid)
                            && notLoginUid.length() > 0 && notLoginUid.equals(o.notLoginUid))) {
                        JSONObject rec = new JSONObject();
                        // The client counts status "1" as not paid.
                        rec.put("status", o.paid ? "2" : "1");
                        rec.put("status_desc", o.paid ? "支付成功" : "未支付");
                        rec.put("channel", o.channel);
                        rec.put("money", o.amount + "");
                        rec.put("order_date", o.date);
                        records.add(rec);
                    }
                }
                return records;
            }
        });
        s.on(c + "getOrderInfo.hl", new Api() {
            public Object call(Req r) {
                Order o = order("alipay", r.num("amount"), r.p("callBackInfo"), r.p("itemName"));
                return "partner=\"2088000000000000\"&out_trade_no=\"" + o.id + "\"&subject=\"" + o.itemName
                        + "\"&total_fee=\"" + yuan(o.amount) + "\"&notify_url=\"" + r.p("notifyUrl")
                        + "\"&service=\"mobile.securitypay.pay\"&sign=\"standin\"&sign_type=\"RSA\"";
            }
        });
        s.on(c + "getBaiduPayOrderInfo.hl", new Api() {
            public Object call(Req r) {
                return StandInServer.ok(order("baidupay", r.num("amount"), r.p("callBackInfo"), r.p("itemName")).id);
            }
        });
        s.on(c + "jdAutoSubmit.hl", new Api() {
            public Object call(Req r) {
                Order o = order("jdpay", r.num("amount"), r.p("callbackInfo"), r.p("name"));
                o.okUrl = "http://jdh5pay.payback.example/success?orderId=" + o.id;
                return page(o);
            }
        });
        s.on(c + "getMo9OrderInfo.hl", new Api() {
            public Object call(Req r) {
                Order o = order("mo9pay", r.num("amount"), r.p("callbackInfo"), r.p("itemName"));
                o.okUrl = r.p("return_url") + "?orderId=" + o.id;
                return StandInServer.BASE + "/charge/payPage.hl?orderId=" + o.id;
            }
        });
        s.on(c + "getPayUrl.hl", new Api() {
            public Object call(Req r) {
                Order o = order("tenpay", r.num("amount"), r.p("callBackInfo"), r.p("itemName"));
                o.okUrl = "http://tenpay.payback.example/success?orderId=" + o.id;
                o.failUrl = "http://tenpay.payback.example/fail?orderId=" + o.id;
                return StandInServer.BASE + "/charge/payPage.hl?orderId=" + o.id;
            }
        });
        s.on(c + "payPage.hl", new Api() {
            public Object call(Req r) {
                Order o = orders.get(r.p("orderId"));
                return o == null ? "<html><body>订单不存在</body></html>" : page(o);
            }
        });
        s.on(c + "getUgtOrderInfo.hl", new Api() {
            public Object call(Req r) {
                JSONObject answer = new JSONObject();
                if (r.num("txnAmt") <= 0) {
                    answer.put("code", 1);
                    answer.put("msg", "金额错误");
                    return answer;
                }
                Order o = order("ugpay", r.num("txnAmt"), r.p("callbackInfo"), r.p("itemName"));
                float discount = 8.5f;
                try {
                    discount = Float.parseFloat(String.valueOf(s.initConfig.get("ugt_discountValue")));
                } catch (Exception e) {
                    // keep the default
                }
                String paid = yuan(Math.round(o.amount * discount / 10));
                String[] kv = {"to", "standin", "goods_id", o.id, "goods_name", o.itemName, "goods_desc", o.itemName,
                        "out_trade_no", o.id, "sign_data", "standin", "sign_type", "MD5", "notify_url", r.p("notifyUrl"),
                        "timeout_express", "30m", "memo", o.callBackInfo, "currency_type", "UGT",
                        "currency_value", yuan(o.amount), "currency_discount_value", paid,
                        "rmb_value", yuan(o.amount), "rmb_discount_value", paid};
                JSONObject biz = new JSONObject(new LinkedHashMap<String, Object>());
                for (int i = 0; i < kv.length; i += 2) {
                    biz.put(kv[i], kv[i + 1]);
                }
                answer.put("code", 0);
                answer.put("msg", biz.toJSONString());
                return answer;
            }
        });
        s.on(c + "get_union_tn.hl", new Api() {
            public Object call(Req r) {
                Order o = order("unionpay", r.num("txnAmt"), r.p("callbackInfo"), null);
                JSONObject answer = new JSONObject();
                answer.put("code", 1);
                answer.put("tn", o.id);
                return answer;
            }
        });
        s.on(c + "get_mweb_url.hl", new Api() {
            public Object call(Req r) {
                Order o = order("weixinh5", r.num("amount"), r.p("attach"), r.p("itemName"));
                o.okUrl = "weixin://wap/pay?prepayid=" + o.id;
                return page(o);
            }
        });
        s.on(c + "pay/mobile_pay.hl", new Api() {
            public Object call(Req r) {
                // directpaytype 1 is WeChat through the bank-card gateway.
                String channel = "1".equals(r.p("directpaytype")) ? "weixin" : "yeeyj";
                Order o = order(channel, r.num("amount"), r.p("attach"), r.p("productname"));
                o.okUrl = r.p("fcallbackurl") + "?orderId=" + o.id;
                return page(o);
            }
        });
        s.on(c + "yeepay2.hl", new Api() {
            public Object call(Req r) {
                Order o = order("yeepay", r.num("pa7_cardAmt") * 100, r.p("pa_MP"), "充值卡" + r.p("pd_FrpId"));
                JSONObject answer = new JSONObject();
                answer.put("msg", "充值卡已提交，订单号" + o.id + "，请等待处理结果");
                return answer;
            }
        });
    }

    /** A new unpaid order; uid and notLoginUid are fields 0 and 2 of the callback info "uid|x|notLoginUid|||game". */
    private Order order(String channel, int amount, String callBackInfo, String itemName) {
        Order o = new Order();
        o.id = "SI" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", seq++);
        o.channel = channel;
        o.amount = amount;
        o.callBackInfo = callBackInfo;
        o.itemName = itemName == null ? "" : itemName;
        o.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String[] f = (callBackInfo == null ? "" : callBackInfo.split("\\|\\|\\|")[0]).split("\\|");
        o.uid = AccountApi.toLong(f[0]);
        o.notLoginUid = f.length > 2 ? f[2] : null;
        orders.put(o.id, o);
        lastOrderId = o.id;
        return o;
    }

    boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) {
            o.paid = true;
        }
        return o != null;
    }

    private static String page(Order o) {
        return "<html><head><meta charset=\"utf-8\"><title>Stand-in pay</title></head><body>"
                + "<p>订单 " + o.id + "：" + o.itemName + " ￥" + yuan(o.amount) + "</p>"
                + "<p><a href=\"" + o.okUrl + "\">支付</a> <a href=\"" + o.failUrl + "\">取消</a></p></body></html>";
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
