/*
 * Contract for turning an order's JSON text into the sorted key/value map sent as extras.
 */
package com.quaberia.ugpay.sign;

import android.content.Context;

import java.util.TreeMap;

public interface ParamBuilder {
    TreeMap<String,Object> buildParams(Context context, String jsonStr);
}
