/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.utils;

import java.util.Locale;

public class LanguageCodeUtil {

    /**
     * The default locale's language and country, as "zh_CN".
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
