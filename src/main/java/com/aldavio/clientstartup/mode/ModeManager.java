/*
 * Chooses the run mode from startup properties by checking PRO first, then a bypass of password
 * management, and otherwise falling back to DEFAULT.
 */
package com.aldavio.clientstartup.mode;

import com.aldavio.clientstartup.webstartup.JnlpUtil;

import java.util.Map;

public class ModeManager {

    public static enum AldavioMode {
        PRO, BYPASS_PM, DEFAULT;
    }

    /**
     * Any failure in the PRO check is logged and treated as not PRO, so the bypass check still
     * runs.
     */
    public static AldavioMode getMode(Map<String, String> propertiesMap) throws Exception {
        try {
            if (ProModeManager.isPro(propertiesMap)) {
                return AldavioMode.PRO;
            }
        } catch (Throwable e) {
            System.out.println("[INFO] Skipped PRO check");
        }

        if (isBypassPasswordManager(propertiesMap)) {
            return AldavioMode.BYPASS_PM;
        }
        return AldavioMode.DEFAULT;
    }

    /**
     * Bypass applies when external authentication is flagged true or when JnlpUtil reports the
     * login fields as hidden or disabled.
     */
    private static boolean isBypassPasswordManager(Map<String, String> propertiesMap) {
        if (JnlpUtil.isTrue(propertiesMap.get("IS_EXTERNAL_AUTHENTICATION_ENABLED")) ||
                JnlpUtil.isHideLoginFields(propertiesMap) || JnlpUtil.isLoginFieldsDisabled(propertiesMap)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Strings that are only whitespace count as empty, so " " returns false.
     */
    public static boolean isNotNullNotEmptyString(String s) {
        if ((s != null) && !"".equals(s.trim())) {
            return true;
        }
        return false;
    }

}
