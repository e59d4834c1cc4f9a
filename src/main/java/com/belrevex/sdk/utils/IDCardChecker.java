/*
 * verify runs three checks in order and stops at the first failure: the shape by regex, the
 * embedded birth date, then the weighted checksum.
 */
package com.belrevex.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks an 18-character PRC resident id: 17 digits, a birth date yyyyMMdd at index 6,
 * and an ISO 7064 MOD 11-2 check char (0-9 or X).
 */
public class IDCardChecker {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public boolean verify(String idCard) {
        // First digit 1 to 9, then 16 digits, then a digit or X in either case.
        if (idCard == null || !idCard.matches("^[1-9]\\d{16}[0-9Xx]$")) {
            return false;
        }
        if (!isValidBirthDate(idCard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        // Each of the first 17 digits is multiplied by its weight and the products are summed. The
        // sum mod 11 indexes CHECK_CODES: remainder 0 expects '1' and remainder 2 expects 'X'.
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // toUpperCase lets a lower-case x match.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    private boolean isValidBirthDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient, so a date such as 19490231 fails to parse instead of rolling over into
        // March.
        format.setLenient(false);
        try {
            Date birth = format.parse(yyyyMMdd);
            // Years before 1900 and dates after now are refused.
            return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !birth.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
