/*
 * Plain data holder for one payment's goods, trade, signing, notification and amount fields, all
 * strings except the long timeout_express. Nothing here validates or converts values. toString
 * hands the object to JsonSerializer, which emits each non-static declared field under its own
 * name. Renaming a field therefore changes its JSON key, and a null field is left out because
 * JSONObject.put with null removes the key.
 */
package com.quaberia.ugpay.entity;

import com.quaberia.ugpay.utils.json.JsonSerializer;

public class PayInfo {

    private String to;
    private String goods_id;
    private String goods_name;
    private String goods_desc;
    private String out_trade_no;
    /**
     * sign_data and sign_type are carried exactly as given; this class computes no signature.
     */
    private String sign_data;
    private String sign_type;
    private String notify_url;
    /**
     * A primitive long, so an unset value serializes as 0 instead of being omitted.
     */
    private long timeout_express;
    private String memo;
    private String currency_type;
    /**
     * Amounts are kept as strings, so no rounding or numeric check happens here; the text given is
     * the text that reaches the JSON.
     */
    private String currency_value;
    private String currency_discount_value;
    private String rmb_value;
    private String rmb_discount_value;

    public String getCurrency_discount_value() {
        return currency_discount_value;
    }

    public String getCurrency_type() {
        return currency_type;
    }

    public String getCurrency_value() {
        return currency_value;
    }

    public String getGoods_desc() {
        return goods_desc;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getMemo() {
        return memo;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getRmb_discount_value() {
        return rmb_discount_value;
    }

    public String getRmb_value() {
        return rmb_value;
    }

    public String getSign_data() {
        return sign_data;
    }

    public String getSign_type() {
        return sign_type;
    }

    public long getTimeout_express() {
        return timeout_express;
    }

    public String getTo() {
        return to;
    }

    public void setCurrency_discount_value(String currency_discount_value) {
        this.currency_discount_value = currency_discount_value;
    }

    public void setCurrency_type(String currency_type) {
        this.currency_type = currency_type;
    }

    public void setCurrency_value(String currency_value) {
        this.currency_value = currency_value;
    }

    public void setGoods_desc(String goods_desc) {
        this.goods_desc = goods_desc;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setRmb_discount_value(String rmb_discount_value) {
        this.rmb_discount_value = rmb_discount_value;
    }

    public void setRmb_value(String rmb_value) {
        this.rmb_value = rmb_value;
    }

    public void setSign_data(String sign_data) {
        this.sign_data = sign_data;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public void setTimeout_express(long timeout_express) {
        this.timeout_express = timeout_express;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * Returns null instead of throwing if serialization fails, because JsonSerializer catches
     * every exception.
     */
    @Override
    public String toString() {
        return JsonSerializer.toJson(this);
    }
}
