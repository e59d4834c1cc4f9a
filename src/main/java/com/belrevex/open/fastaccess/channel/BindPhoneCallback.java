/*
 * Listener for finished phone binding; the base channel ignores it.
 */
package com.belrevex.open.fastaccess.channel;

public interface BindPhoneCallback {

    void onBindSuccess();
}
