/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.utils;

public class MD5Util {

    /**
     * A digest as lower-case hex.
     */
    public static String MD5(byte[] digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
