/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Utils {

    /**
     * The part of fullPath after domain, so that domain + the part is fullPath; "" when fullPath
     * does not start with domain.
     */
    public static String parseBaseUrl(String domain, String fullPath) {
        if (domain == null || fullPath == null || !fullPath.startsWith(domain)) {
            return "";
        }
        return fullPath.substring(domain.length());
    }

    /**
     * A copy in random order.
     */
    public static String[] getRandomStringArray(String[] array) {
        List<String> list = Arrays.asList(array.clone());
        Collections.shuffle(list);
        return list.toArray(new String[list.size()]);
    }
}
