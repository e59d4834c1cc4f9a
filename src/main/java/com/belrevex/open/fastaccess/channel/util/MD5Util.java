package com.belrevex.open.fastaccess.channel.util;

import com.quaberia.ugpay.utils.crypto.Md5Util;

public class MD5Util {

    /** Lower-case hex MD5, 32 characters; null for blank input. */
    public static String toMD5(String s) {
        // All hashing is delegated; this class adds no salt or encoding of its own.
        return Md5Util.md5(s);
    }
}
