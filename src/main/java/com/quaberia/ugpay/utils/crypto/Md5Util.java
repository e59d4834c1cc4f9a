/*
 * Computes the MD5 digest of a string and renders it as 32 lowercase hex characters. Blank input
 * returns null at once, and any digest exception is logged and also yields null.
 */
package com.quaberia.ugpay.utils.crypto;

import com.quaberia.ugpay.utils.DebugConfig;
import com.quaberia.ugpay.utils.DebugLog;
import com.quaberia.ugpay.utils.StringUtils;

import java.security.MessageDigest;

public class Md5Util {
    private static final String className = Md5Util.class.getName();
    private static boolean debug = DebugConfig.debug;
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String md5( String logicUrl ) {
        String result = null;
        if (StringUtils.isBlank(logicUrl)) {
            return result;
        }
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() with no charset encodes with the platform default, so the digest of
            // non-ASCII text follows that default.
            messageDigest.update(logicUrl.getBytes());
            result = new String(toHexChars(messageDigest.digest()));
        } catch (Exception e) {
            DebugLog.logError(className,e.getMessage(), debug);
            result = null;
        }
        return result;
    }

    /**
     * 用字节数组生成16进制字符数组
     * @param data 字符串的字节数组
     * @return 返回16进制表现形式的字符数组
     */
    private static char[] toHexChars(byte[] data) {
        final int l = data.length;
        // Two hex chars per byte, so the 16-byte digest gives 32 chars.
        final char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            // High nibble first: for byte 0xA7, (0xF0 & b) >>> 4 is 10, giving 'a', then 0x0F & b
            // is 7, giving '7'. Masking before the shift keeps the index in 0–15 for negative
            // bytes.
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return out;
    }

}
