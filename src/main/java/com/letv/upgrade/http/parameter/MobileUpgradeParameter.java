/*
 * Collects the query parameters for the mobile upgrade check. The four terminal values come from
 * the constructor and the product code is fixed, while the device id and MAC address are read once
 * per process. combineParams then writes all seven into this object and returns it for the
 * request.
 */
package com.letv.upgrade.http.parameter;

import com.letv.core.utils.ContextProvider;
import com.letv.core.utils.DevicesUtils;
import com.letv.core.utils.SystemUtil;
import com.letv.coresdk.http.impl.LetvBaseParameter;

public class MobileUpgradeParameter extends LetvBaseParameter {

    private static final long serialVersionUID = -6696431583924895751L;
    private static final String COMMON_KEY_PCODE = "pcode";
    private static final String COMMON_KEY_DEV_KEY = "devKey";
    private static final String COMMON_KEY_DEV_ID = "devId";
    private static final String COMMON_KEY_TERMINAL_SERIES = "terminalSeries";
    private static final String COMMON_KEY_APP_VERSION = "appVersion";
    private static final String COMMON_KEY_UID = "uid";
    private static final String COMMON_KEY_TOKEN = "token";
    private static final String COMMON_KEY_BS_CHANNEL = "bsChannel";
    private static final String COMMON_KEY_TERMINAL_APPLICATION = "terminalApplication";
    private static final String COMMON_KEY_TERMINAL_BRAND = "terminalBrand";
    private static final String COMMON_KEY_LANGCODE = "langcode";
    private static final String COMMON_KEY_WCODE = "wcode";
    private static final String COMMON_KEY_MAC = "mac";

    private static final String PCODE = "160110000";

    private final String terminalSeries;
    private final String appVersion;
    private final String terminalBrand;

    private final String terminalApplication;

    /**
     * Both static values are evaluated once, when the class is first initialised, so every
     * instance sends the same values and the application context must be available by then.
     */
    private static String mac = SystemUtil.getMacAddress();

    private static String devId = DevicesUtils.getIEMI(ContextProvider.getApplicationContext());

    public MobileUpgradeParameter(final String terminalBrand, final String terminalSeries, final String terminalApplication,
                                  final String appVersion) {

        this.terminalApplication = terminalApplication;
        this.terminalSeries = terminalSeries;
        this.terminalBrand = terminalBrand;
        this.appVersion = appVersion;
    }

    /**
     * Writes into this object itself and returns it, so the result and the receiver are the same
     * instance; only seven of the key constants above are sent.
     */
    public LetvBaseParameter combineParams() {
        put(COMMON_KEY_PCODE, PCODE);
        put(COMMON_KEY_DEV_ID, devId);
        put(COMMON_KEY_TERMINAL_APPLICATION, terminalApplication);
        put(COMMON_KEY_TERMINAL_SERIES, terminalSeries);
        put(COMMON_KEY_APP_VERSION, appVersion);
        put(COMMON_KEY_TERMINAL_BRAND, terminalBrand);
        put(COMMON_KEY_MAC, mac);
        return this;
    }
}
