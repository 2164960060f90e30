/*
 * Stand-in for the maker's core SDK, which no registry serves: only the members that this library
 * calls. The maker's TV devices are not rebuilt: no device here has a broadcast control platform.
 */
package com.letv.core.utils;

public class TerminalUtils {

    /**
     * The id of the device's broadcast control platform: 0, none, on every device in this stand-in.
     */
    public static int getBroadcastId() {
        return 0;
    }
}
