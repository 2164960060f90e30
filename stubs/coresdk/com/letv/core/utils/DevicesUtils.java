/*
 * Stand-in for the maker's core SDK, which no registry serves: only the members that this library
 * calls. The maker's own devices are not rebuilt: every device here counts as another maker's.
 */
package com.letv.core.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DevicesUtils {

    /**
     * The version of the device's UI.
     */
    public static class UIVersion {

        private final String mUIVersion;

        UIVersion(String uiVersion) {
            mUIVersion = uiVersion;
        }

        public String getUIVersion() {
            return mUIVersion;
        }
    }

    /**
     * The device's IMEI; "" without the permission to read it or a phone.
     */
    @SuppressWarnings("deprecation")
    public static String getIEMI(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True on a device of another maker: on every device, in this stand-in.
     */
    public static boolean isOtherDevice() {
        return true;
    }

    /**
     * The UI version is the build that the device displays.
     */
    public static UIVersion getUIVersion() {
        return new UIVersion(Build.DISPLAY);
    }
}
