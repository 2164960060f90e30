/*
 * Supplies the parameters shared by the upgrade requests. Subclasses pass in the parameter set
 * they are building and get back the same object with the app version code, MAC address, encoded
 * language code, broadcast id and two empty fields added.
 */
package com.letv.upgrade.http.parameter;

import com.letv.core.utils.ContextProvider;
import com.letv.core.utils.LanguageCodeUtil;
import com.letv.core.utils.StringUtils;
import com.letv.core.utils.SystemUtil;
import com.letv.core.utils.TerminalUtils;
import com.letv.coresdk.http.impl.LetvBaseParameter;

public class UpgradeHttpCommonParameter extends LetvBaseParameter {

    private static final long serialVersionUID = 1L;

    private final static String APP_CODE = "appCode";
    private final static String MAC = "mac";
    private final static String BROADCAST_ID = "broadcastId";
    private final static String BS_CHANNEL = "bsChannel";
    protected final static String TERMINAL_SERIES = "terminalSeries";
    private final static String SYSTEM_LANGUAGE = "langcode";
    private final static String COUNTRY_CODE = "wcode";

    /**
     * A null parameter is returned as null without any keys added.
     */
    protected LetvBaseParameter combineCommonParams(LetvBaseParameter parameter) {

        if (parameter != null) {
            parameter.put(APP_CODE, SystemUtil.getVersionCode(ContextProvider.getApplicationContext()));
            parameter.put(MAC, SystemUtil.getMacAddress());
            parameter.put(SYSTEM_LANGUAGE, StringUtils.encodeStr(LanguageCodeUtil.getLanguageCode()));
            parameter.put(BROADCAST_ID, TerminalUtils.getBroadcastId());
            // Channel and country code are always sent, but as empty strings.
            parameter.put(BS_CHANNEL, "");
            parameter.put(COUNTRY_CODE, "");
        }
        return parameter;
    }
}
