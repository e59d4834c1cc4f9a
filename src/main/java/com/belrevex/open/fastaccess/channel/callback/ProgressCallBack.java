/*
 * Receives progress updates; the values lie in the range noted on setProgress.
 */
package com.belrevex.open.fastaccess.channel.callback;

public interface ProgressCallBack {

    /** Progress in permille, 0..1000. */
    void setProgress(int progress);
}
