package com.belrevex.open.fastaccess.channel;

/** Old no-argument form; new code uses callback.CommonCallback. */
public interface CommonCallback {

    /**
     * Carries no code, success flag or result.
     */
    void process();
}
