/*
 * Small string checks, used by the debug logger.
 */
package com.quaberia.ugpay.utils;

public class StringUtils {
    public static Boolean isBlank(String value) {
        // Treats null, empty, whitespace-only and the literal text "null" as blank.
        return value == null || value.length() == 0 || value.trim().length() == 0 || value.equals("null") || value.equals("") ? true : false;
    }

    /**
     * Returns false for a null array or for any null or empty element; calling it with zero
     * arguments returns true.
     */
    public static Boolean areAllNotEmpty(String... values) {
        if (values != null) {
            for (String value : values)
                if (value == null || value.length() < 1)
                    return false;
            return true;
        }
        return false;
    }
}
