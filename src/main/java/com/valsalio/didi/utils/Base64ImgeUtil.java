package com.valsalio.didi.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Icons the server sends as data URLs ("data:image/svg+xml;base64,...").
 */
public class Base64ImgeUtil {

    /**
     * The decoded text of a Base64 data URL (the SVG document of an icon), or null when it is not
     * Base64.
     */
    public static String fetchByBase64Str(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        int start = base64Str.indexOf("base64,");
        String data = start >= 0 ? base64Str.substring(start + "base64,".length()) : base64Str;
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
