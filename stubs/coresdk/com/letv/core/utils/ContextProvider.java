/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.utils;

import android.content.Context;

/**
 * Holds the application context for code that is given none.
 */
public class ContextProvider {

    private static Context sContext;

    public static synchronized void initIfNotInited(Context context) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
