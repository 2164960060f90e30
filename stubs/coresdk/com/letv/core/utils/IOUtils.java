/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Closes a stream, if any, ignoring a failure.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
        }
    }
}
