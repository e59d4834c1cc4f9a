package com.belrevex.open.fastaccess.channel.util;

public class Strings {

    /** True for null or ""; the text "null" is not empty. */
    public static boolean isNullOrEmpty(String s) {
        // Whitespace-only text counts as non-empty.
        return s == null || s.length() == 0;
    }
}
