package com.belrevex.open.fastaccess.channel.util;

/**
 * Result of an HttpTask. status: 1 = answer received (msg = body), 2 = connect failure,
 * 3 = read timeout, 4 = other error, 5 = illegal host.
 */
public interface AsyncHttpResponse {

    /**
     * For status 1 msg is the body; BelrevexHttpTaskWrapper reports every other status to the user
     * with one timeout text.
     */
    void getMsg(int status, String msg);
}
