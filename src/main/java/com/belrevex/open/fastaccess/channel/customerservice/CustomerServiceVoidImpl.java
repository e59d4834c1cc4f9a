/*
 * Null-object customer service: every call just writes a debug log, so callers need no presence
 * check.
 */
package com.belrevex.open.fastaccess.channel.customerservice;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/** Customer service used when the package carries no customer-service module: does nothing. */
public class CustomerServiceVoidImpl implements ICustomerService {

    /**
     * One shared instance, created when the class loads; getInterface always returns it.
     */
    private static final ICustomerService instance = new CustomerServiceVoidImpl();

    public static ICustomerService getInterface() {
        return instance;
    }

    @Override
    public void init(Context context, ChannelInterface channel, BuildPackageInfo buildPackageInfo, IMessageNotice messageNotice) {
        LogUtil.d("customer service not included, init ignored");
    }

    @Override
    public void open(Context context) {
        LogUtil.d("customer service not included, open ignored");
    }
}
