/*
 * Aliases for the pay screens that delegate to DensityUtil, so they round the same way as the rest
 * of the SDK.
 */
package com.belrevex.sdk.pay.util;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.DensityUtil;

public class Utils {

    public static int dipToPx(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return DensityUtil.sp2px(context, sp);
    }
}
