package com.belrevex.open.fastaccess.channel.customerservice;

import android.os.Message;

/** Messages from the customer service: what 0 = unread state, arg1 0 = none. */
public interface IMessageNotice {

    /**
     * Other what values have no meaning stated here.
     */
    void notice(Message msg);
}
