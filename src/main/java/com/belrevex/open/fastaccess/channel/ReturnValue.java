/*
 * Generic holder typed by its value. Nothing here checks how success and code fit together;
 * callers judge that themselves.
 */
package com.belrevex.open.fastaccess.channel;

/** Common answer of the account and charge servers: {success, code, desc, value}. */
public class ReturnValue<T> {

    private boolean success;
    private String code;
    private String desc;
    /**
     * Null when the server sent no value; FastSdk's init check rejects such an answer.
     */
    private T value;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
