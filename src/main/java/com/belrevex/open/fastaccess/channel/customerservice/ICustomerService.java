/*
 * Customer-service module contract: init receives the channel, the package config and a message
 * listener, and the base channel's customerService calls open.
 */
package com.belrevex.open.fastaccess.channel.customerservice;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;

public interface ICustomerService {

    void init(Context context, ChannelInterface channel, BuildPackageInfo buildPackageInfo, IMessageNotice messageNotice);

    void open(Context context);
}
