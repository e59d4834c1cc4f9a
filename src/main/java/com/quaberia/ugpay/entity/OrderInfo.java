/*
 * Serializable order envelope whose fields become the JSON that PayManage hands to the parameter
 * builder. toString renders that JSON by reflection, so field names are the JSON keys.
 */
package com.quaberia.ugpay.entity;

import com.quaberia.ugpay.utils.json.JsonSerializer;

import java.io.Serializable;

public class OrderInfo implements Serializable {

    /**
     * charset and version start with defaults; only charset has a setter, so version always
     * serializes as set here.
     */
    private String charset = "utf-8";
    private String version = "1.0";
    private String app_id;
    /**
     * Set once at construction, in epoch milliseconds, and it has no setter, so a reused object
     * keeps its first time.
     */
    private long timestamp = System.currentTimeMillis();
    private Integer service_type;
    private String biz_content;
    private String memo;

    public String getApp_id() {
        return app_id;
    }

    public String getBiz_content() {
        return biz_content;
    }

    public String getCharset() {
        return charset;
    }

    public String getMemo() {
        return memo;
    }

    public Integer getService_type() {
        return service_type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setBiz_content(String biz_content) {
        this.biz_content = biz_content;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setService_type(Integer service_type) {
        this.service_type = service_type;
    }

    @Override
    public String toString() {
        return JsonSerializer.toJson(this);
    }
}
