/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.log;

import android.util.Log;

/**
 * Writes to android.util.Log under a tag.
 */
public class Logger {

    private final String mTag;

    public Logger(String tag) {
        mTag = tag;
    }

    public void i(String msg) {
        Log.i(mTag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
