/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class StringUtils {

    /**
     * True for null, a blank string and "null".
     */
    public static boolean equalsNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * URL-encodes in UTF-8; null gives "".
     */
    public static String encodeStr(String str) {
        try {
            return str == null ? "" : URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * The MD5 of the string's UTF-8 bytes, as lower-case hex.
     */
    public static String md5Helper(String str) throws Exception {
        return MD5Util.MD5(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
    }
}
