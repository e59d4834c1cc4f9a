/*
 * Plain holder of one purchase request, passed through FastSdk.pay to the channel. Example: amount
 * 650 shows as 6.5 in the test channel's dialog, which divides by 100.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.Map;

public class PayParams {

    private String itemId;
    /**
     * Shown in the message of the test channel's pay dialog; a null name prints as "null".
     */
    private String itemName;
    /** In hundredths of the currency unit. */
    private int amount;
    private int count;
    private String callbackInfo;
    private Map<String, String> extend;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public Map<String, String> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, String> extend) {
        this.extend = extend;
    }
}
