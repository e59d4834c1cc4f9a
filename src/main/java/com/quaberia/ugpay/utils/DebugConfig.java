/*
 * Global switch that AppUtils and JsonSerializer copy into static fields when they load, so
 * changing it later does not reach them.
 */
package com.quaberia.ugpay.utils;

public class DebugConfig {
    public static boolean debug = false;
}
