/*
 * Logs a list between a prefix and a suffix on one info line, handling nulls.
 */
package com.letv.upgrade.utils;

import com.letv.core.log.Logger;

import java.util.List;

public class LogUtils {

    /**
     * A null logger logs nothing. A null prefix or suffix becomes empty, and a null list prints as
     * "null".
     */
    public static void logList(Logger logger, String prefixStr, @SuppressWarnings("rawtypes") List list, String suffixStr) {
	if (logger == null) {
	    return;
	}
	if (prefixStr == null) {
	    prefixStr = "";
	}
	if (suffixStr == null) {
	    suffixStr = "";
	}
	if (list == null) {
	    logger.i(prefixStr + " " + "null" + " " + suffixStr);
	    return;
	}
	logger.i(prefixStr + " " + list.toString() + " " + suffixStr);
    }

}
