/*
 * Validates a URL before it is requested and reports a bad one as BelrevexException.
 */
package com.belrevex.open.fastaccess.channel.util;

import java.net.URL;

public class UrlUtil {

    /** Accepts an http or https URL that names a host. */
    public static void checkUrl(String url) throws BelrevexException {
        String protocol;
        String host;
        try {
            URL u = new URL(url);
            protocol = u.getProtocol();
            host = u.getHost();
        } catch (Exception e) {
            // A null or malformed URL, or an unknown protocol, makes the URL constructor throw.
            throw new BelrevexException("illegal url:" + url);
        }
        if (!("http".equals(protocol) || "https".equals(protocol)) || host == null || host.length() == 0) {
            throw new BelrevexException("illegal host:" + url);
        }
    }
}
