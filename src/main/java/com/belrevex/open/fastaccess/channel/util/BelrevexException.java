package com.belrevex.open.fastaccess.channel.util;

/** SDK error with a message fit for the user. */
public class BelrevexException extends Exception {

    /**
     * getMessage() returns this text unchanged.
     */
    public BelrevexException(String message) {
        super(message);
    }
}
