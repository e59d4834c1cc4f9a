/*
 * Outcome of FastSdk.onCreate; on success the test channel passes a null openId.
 */
package com.belrevex.open.fastaccess.channel;

public interface InitCallback {

    void onInitSuccess(String openId);

    void onInitFail(String msg);
}
