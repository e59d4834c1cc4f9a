/*
 * Pay outcome; the test channel passes "success" or "fail".
 */
package com.belrevex.open.fastaccess.channel;

public interface PayCallback {

    void onSuccess(String successMessage);

    void onFail(String errorMessage);
}
