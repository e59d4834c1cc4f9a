/*
 * A plain bean that fastjson fills from JSON and writes back through its getters and setters;
 * every field is nullable.
 */
package com.belrevex.sdk.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The raw login record of an account (server keys uid, account, phone, email, udid, channel,
 * channelUid). Unbound account/phone/email are null.
 */
public class LoginInfo {
    /**
     * Boxed, so an absent uid reads as null rather than 0.
     */
    private Long uid;
    private String account;
    private String phone;
    private String email;
    private String udid;
    private String channel;
    private String channelUid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    // Derived from the current values, so they follow setPhone/setAccount
    @JSONField(serialize = false)
    public boolean isBoundPhone() {
        // An empty string counts as unbound, the same as null.
        return phone != null && phone.length() > 0;
    }

    /**
     * serialize = false keeps both derived flags out of the written JSON, so the output holds only
     * the seven stored fields.
     */
    @JSONField(serialize = false)
    public boolean isBoundAccount() {
        return account != null && account.length() > 0;
    }
}
