/*
 * Holds one recharge record as strings (status, status description, channel name, money and order
 * date) with plain getters and setters. It also derives two values from them. isSuccess reads the
 * status code, and getIconResId maps the channel name to a logo drawable. TradFragment reads the
 * status description when a row is tapped.
 */
package com.belrevex.sdk.pay.model;

import com.belrevex.sdk.pay.R;

public class RechargeRecordModel {
    private String status;
    private String status_desc;
    private String channel;
    private String money;
    private String order_date;

    public boolean isSuccess() {
        // Only the status "1" counts as not successful; any other value, including an empty
        // string, counts as success. status must not be null, because equals is called on it.
        return !status.equals("1");
    }

    public int getIconResId() {
        // Names are matched case-insensitively, in order, so "JDPay" gets the jd logo. Both
        // "weixin" and "weixinh5" map to the wx logo. Any name not listed falls back to the ali
        // logo, the same one "alipay" gets. channel must not be null, since equalsIgnoreCase is
        // called on it.
        return channel.equalsIgnoreCase("alipay") ? R.drawable.hl_pay_logo_ali
                : channel.equalsIgnoreCase("yeepay") ? R.drawable.hl_pay_logo_yee
                        : channel.equalsIgnoreCase("weixin") ? R.drawable.hl_pay_logo_wx
                                : channel.equalsIgnoreCase("tenpay") ? R.drawable.hl_pay_logo_ten
                                        : channel.equalsIgnoreCase("yeeyj") ? R.drawable.hl_pay_logo_yj
                                                : channel
                                                        .equalsIgnoreCase("baidupay") ? R.drawable.hl_pay_logo_bd
                                                        : channel
                                                                .equalsIgnoreCase("jdpay") ? R.drawable.hl_pay_logo_jd
                                                                : channel
                                                                        .equalsIgnoreCase("mo9pay") ? R.drawable.hl_pay_logo_mo9
                                                                        : channel
                                                                                .equalsIgnoreCase("weixinh5") ? R.drawable.hl_pay_logo_wx
                                                                                : channel
                                                                                        .equalsIgnoreCase("unionpay") ? R.drawable.hl_pay_logo_union
                                                                                        : channel
                                                                                                .equalsIgnoreCase("ugpay") ? R.drawable.hl_pay_logo_ugt
                                                                                                : R.drawable.hl_pay_logo_ali;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

}
