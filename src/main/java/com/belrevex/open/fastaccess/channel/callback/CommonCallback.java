/*
 * Generic result listener with a code, a success flag and free extra values.
 */
package com.belrevex.open.fastaccess.channel.callback;

public interface CommonCallback {

    void process(int code, boolean success, Object... params);
}
