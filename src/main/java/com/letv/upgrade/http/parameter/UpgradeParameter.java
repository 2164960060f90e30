/*
 * Builds the parameter set for the terminal upgrade check. combineParams starts a fresh instance
 * holding the same four terminal values and lets the parent class add the common keys. It then
 * adds UI, identity and terminal keys derived from the brand, series and MAC address.
 */
package com.letv.upgrade.http.parameter;

import com.letv.core.utils.DevicesUtils;
import com.letv.core.utils.SystemUtil;
import com.letv.coresdk.http.impl.LetvBaseParameter;
import com.letv.upgrade.utils.UpgradeUtils;

public class UpgradeParameter extends UpgradeHttpCommonParameter {

    private static final long serialVersionUID = 1L;
    private final static String TERMINAL_APPLICATION = "terminalApplication";
    private final static String INSTALL_VERSION = "installVersion";
    private final static String IDENTIFY_CODE = "identifyCode";
    private final static String CLIENT = "client";
    private final static String TERMINAL_BRAND = "terminalBrand";
    private final static String CLIENT_UUID = "clientUuid";
    private final static String TERMINAL_UNIQUE = "terminalUnique";
    private final static String TERMINAL_UUID = "terminalUuid";
    private final static String TERMINAL_UICODE = "terminalUiCode";
    private final static String TERMINAL_UIVERSION = "terminalUiVersion";
    private final String terminalSeries;
    private final String terminalBrand;

    private final String terminalApplication;

    private final String appVersion;

    public UpgradeParameter(final String terminalBrand, final String terminalSeries, final String terminalApplication,
            final String appVersion) {

        this.terminalBrand = terminalBrand;
        this.terminalSeries = terminalSeries;
        this.terminalApplication = terminalApplication;
        this.appVersion = appVersion;
    }

    /**
     * The keys go into a new UpgradeParameter, not into this one, so callers must send the
     * returned object; the receiver itself stays empty.
     */
    public LetvBaseParameter combineParams() {
        LetvBaseParameter parameter = new UpgradeParameter(terminalBrand, terminalSeries, terminalApplication, appVersion);
        parameter = super.combineCommonParams(parameter);

        // The MAC address serves three roles: it is sent as terminalUnique and is also the device
        // input to both derived UUIDs, so a device whose MAC reads differently gets different
        // UUIDs.
        String terminalUnique = SystemUtil.getMacAddress();
        // The UI code key is added only for devices that isOtherDevice does not flag; the UI
        // version is sent in every case.
        if (!DevicesUtils.isOtherDevice()) {
            parameter.put(TERMINAL_UICODE, "LetvUI");
        }
        parameter.put(TERMINAL_UIVERSION, DevicesUtils.getUIVersion().getUIVersion());
        parameter.put(IDENTIFY_CODE, UpgradeUtils.getTerminalIdentifyCode());
        parameter.put(CLIENT, "android");
        parameter.put(TERMINAL_SERIES, terminalSeries);
        parameter.put(TERMINAL_BRAND, terminalBrand);
        parameter.put(CLIENT_UUID, UpgradeUtils.getClientUUID(terminalBrand, terminalSeries, terminalUnique));
        parameter.put(TERMINAL_UNIQUE, terminalUnique);
        parameter.put(TERMINAL_UUID, UpgradeUtils.getTerminalUUID(terminalBrand, terminalSeries, terminalUnique));
        parameter.put(TERMINAL_APPLICATION, terminalApplication);
        // The app version passed to the constructor is sent under the installVersion key.
        parameter.put(INSTALL_VERSION, appVersion);
        return parameter;
    }
}
