/*
 * Percent-encodes strings as UTF-8, then rewrites the form-style output so spaces become %20 and
 * tildes stay literal. When cache is set, results are stored per input string in a static map that
 * all callers share until clearCache empties it.
 */
package com.selnolix.multiscreen.mobile.BesTV.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class UrlEncoderUtils {
    /**
     * Keyed by the raw input; it grows with each distinct string encoded with cache on.
     */
    public static HashMap<String, String> cachedEncodedMap = new HashMap<String, String>();

    public static String encode(String src, boolean cache) {
        String result = null;
        String encodedStr = null;
        if (!cache) {
            try {
                encodedStr = URLEncoder.encode(src, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                // Falls back to the platform default charset; reached only if UTF-8 is reported
                // unsupported.
                encodedStr = URLEncoder.encode(src);
            }
            result = filter(encodedStr);
        } else {
            // A hit is returned without encoding again; a miss is encoded and stored.
            result = cachedEncodedMap.get(src);
            if (result == null) {
                try {
                    encodedStr = URLEncoder.encode(src, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    encodedStr = URLEncoder.encode(src);
                }
                result = filter(encodedStr);
                if (cache) {
                    cachedEncodedMap.put(src, result);
                }
            }
        }
        return result;
    }

    public static void clearCache() {
        cachedEncodedMap.clear();
    }

    private static String filter(String src) {
        String result = null;
        // Example: "a b~" comes out of URLEncoder as "a+b%7E" and leaves here as "a%20b~"; any
        // plus left is one that stood for a space, because a literal plus was already encoded as
        // %2B.
        result = src.replaceAll("%7[eE]", "~");
        result = result.replaceAll("\\+", "%20");
        return result;
    }
}
