package com.dorvero.android.ads.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding without the checked exception.
 */
public final class Encoder {

    private Encoder() {
    }

    /** URLEncoder.encode(s, charsetName); s unchanged if the charset is unknown, "" for null. */
    public static String encode(String s, String charsetName) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, charsetName);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
