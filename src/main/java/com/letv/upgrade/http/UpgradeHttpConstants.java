/*
 * Holds the value that marks a successful response status, the two server hosts, and the endpoint
 * paths that the request classes join onto them.
 */
package com.letv.upgrade.http;

public class UpgradeHttpConstants {
    public static final int LETV_MOBILE_UPDATE_STATUS_OK = 1;

    public static final String LETV_UPDATE_BASE_URL = "iptv/api/terminal/terminalEnter.json";

    public static final String LETV_MOBILE_UPDATE_INTERFACE = "mobile/start/bootStrap.json";

    public static final String LETV_COMMON_DOMAIN = "http://api.upgrade.example/";

    public static final String LETV_MOBILE_UPDATE_DOMAIN = "http://d.upgrade.example/";
}
