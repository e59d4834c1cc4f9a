package com.belrevex.open.fastaccess.channel;

/** Pay result pushed by the server, as JSON carrying "channel". */
public interface ServerPayCallback {

    /**
     * Registered on a channel through setServerPayCallback.
     */
    void callback(String json);
}
