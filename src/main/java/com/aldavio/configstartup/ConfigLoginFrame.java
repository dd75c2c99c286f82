/*
 * Login window for configuration management: the constructor replaces the inherited background
 * images and title, and the login button passes the typed user name and password to the registered
 * listener with the start-locate flag off.
 */
package com.aldavio.configstartup;

import com.aldavio.clientstartup.LoginFrame;
import com.aldavio.clientstartup.webstartup.JnlpUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ConfigLoginFrame extends LoginFrame {
    private static final String FRAME_TITLE = "Aldavio Configuration Management";

    public ConfigLoginFrame() {
        backgroundImageWithoutLogin = new ImageIcon(JnlpUtil.loadImage("images/config_login_withoutloginfileds.gif"));
        backgroundImage = new ImageIcon(JnlpUtil.loadImage("images/config_login_dialog.background.gif"));
        setTitle(FRAME_TITLE);
    }

    @Override
    public void loginButtonActionPerformed(ActionEvent evt) {
        // With no listener registered the click does nothing and the controls stay enabled.
        if (loginFrameListener == null)
            return;

        // Controls are disabled before the listener call; the listener's handling of the result
        // decides when they come back.
        enableAll(false);
        // For now populate all contents implicitly here.
        loginFrameListener.login(controlPanel.getRegularPasswordPanel().getUserNameTextField().getText(),
                (new String(controlPanel.getRegularPasswordPanel().getPasswordField().getPassword())),
                false);
    }
}
