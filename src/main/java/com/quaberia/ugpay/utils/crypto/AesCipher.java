/*
 * Encrypts a string with AES, using a 16-character key taken as its UTF-8 bytes, and returns the
 * ciphertext as lowercase hex. Blank content, a blank key, a wrong key length and any cipher
 * exception are each logged through DebugLog and yield null instead of throwing.
 */
package com.quaberia.ugpay.utils.crypto;

import android.annotation.SuppressLint;

import com.quaberia.ugpay.utils.DebugConfig;
import com.quaberia.ugpay.utils.DebugLog;
import com.quaberia.ugpay.utils.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final String className = AesCipher.class.getName();
    private static boolean debug = DebugConfig.debug;

    @SuppressLint({"TrulyRandom", "DefaultLocale"})
    public static String encrypt(String content, String key) {

        String encryptContent = null;
        if (StringUtils.isBlank(content)) {
            DebugLog.logError(className,"encrypt content is null", debug);
        }else if (StringUtils.isBlank(key)) {
            DebugLog.logError(className,"encrypt key is null", debug);
        }else if (key.length() != 16) {
            DebugLog.logError(className,"encrypt key length error", debug);
        }else{
            try {
                byte[] raw = key.getBytes("utf-8");
                SecretKeySpec skey = new SecretKeySpec(raw, "AES");

                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, skey);
                byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));

                // toHex returns uppercase, so it is lowered here; for example, bytes 0x0A and 0xFF
                // become "0aff".
                encryptContent = toHex(encrypted).toLowerCase();
            }catch (Exception ex) {
                DebugLog.logError(className,ex.getMessage(), debug);
            }
        }
        return encryptContent;
    }

    @SuppressLint("DefaultLocale")
	private static String toHex(byte[] buf) {
        String result = "";
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps a negative byte to 0–255, and a one-digit result gets a
            // leading zero so each byte takes two chars: byte -1 gives "ff", and byte 10 gives
            // "a", then "0a".
            String value = Integer.toHexString(buf[i] & 0xFF);
            if (value.length() == 1) {
                result += "0" + value;
            } else {
                result += value;
            }
        }
        return result.toUpperCase();
    }

}
