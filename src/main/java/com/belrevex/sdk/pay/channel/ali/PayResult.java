package com.belrevex.sdk.pay.channel.ali;

/**
 * The raw result of PayTask.pay: "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        // A null result leaves resultStatus null.
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
    }

    /** The text inside key={...}; null when the key is absent. */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = raw.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        // A value ends at the next "};"; the last field has none, so the last '}' is used.
        // "resultStatus={9000};memo={}" gives "9000".
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        // The last '}' can lie before start when the value is not closed; that gives null.
        return end < start ? null : raw.substring(start, end);
    }

    /** "9000" paid, "8000" processing, anything else failed or cancelled. */
    public String getResultStatus() {
        return resultStatus;
    }
}
