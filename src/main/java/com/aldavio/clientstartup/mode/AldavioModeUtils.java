/*
 * Password management applies to every mode, including a null mode, except PRO and BYPASS_PM.
 */
package com.aldavio.clientstartup.mode;

import com.aldavio.clientstartup.mode.ModeManager.AldavioMode;

public class AldavioModeUtils {

    public static boolean isPasswordManagementRequired(AldavioMode runMode) {
        if (AldavioMode.BYPASS_PM.equals(runMode) || AldavioMode.PRO.equals(runMode)) {
            return false;
        }
        return true;
    }

}
