package com.belrevex.open.fastaccess.channel;

/**
 * The test channel always answers exit with onCustomExit.
 */
public interface ExitCallback {

    /** The channel handled the exit itself; the game should quit. */
    void onExitSuccess(String openId);

    /** The channel has no exit screen; the game shows its own. */
    void onCustomExit(String msg);
}
