/*
 * Turns a status code from a login or password-change attempt into a panel action and applies it
 * to the login frame on the AWT event dispatch thread. The code is first mapped to a PanelStatus,
 * with LoginState deciding whether a wrong password returns to the regular screen, and the
 * matching frame methods are then called in a fixed order.
 */
package com.aldavio.clientstartup;

import java.awt.EventQueue;

public class LoginScreenStateController {

	private ILoginFrame loginFrame;
	private LoginState loginState;

	public enum PanelStatus {
		GO_TO_REGULAR_SCREEN,
		GO_TO_FORCE_SCREEN,
		GO_TO_VOLUNTARY_SCREEN,
		LOGIN_SUCCESSFUL,
		FORCE_EXIT,
		STAY_WHERE_YOU_ARE,
		PASSWORD_CHANGE_SUCCESSFUL
	}

	public LoginScreenStateController(ILoginFrame loginFrame, LoginState loginState){
		this.loginFrame = loginFrame;
		this.loginState = loginState;
	}

	public void switchPanelBaseOnPMStatusCode(final PMStatusMessage.PMStatusCode pmStatusCode) {
		// Off the event thread it re-posts itself and returns at once, so the panel changes only
		// after this call has returned.
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					switchPanelBaseOnPMStatusCode(pmStatusCode);
				}
			});
			return;
		}

		PanelStatus panelStatus = getPanelStateBaseOnCurrentStatus(pmStatusCode);
		// LOGIN_SUCCESSFUL and GO_TO_VOLUNTARY_SCREEN match no case, so the frame is left unchanged
		// for them.
		switch (panelStatus){
			case GO_TO_REGULAR_SCREEN:
				loginFrame.stayAndEnableAll();
				loginFrame.goToRegularScreen();
				loginFrame.reset();
				break;
			case GO_TO_FORCE_SCREEN:
				loginFrame.stayAndEnableAll();
				loginFrame.goToForceScreen();
				break;
			case PASSWORD_CHANGE_SUCCESSFUL:
				// Only a change made on the forced-change panel moves the frame to the forced-exit
				// state.
				if (loginFrame.getControlCode() == ControlPanel.FORCED_PASSWORD_CHANGE_PANEL) {
					loginFrame.goToForceExitState();
				}
				break;
			case FORCE_EXIT:
				loginFrame.goToForceExitState();
				break;
			case STAY_WHERE_YOU_ARE:
				loginFrame.stayAndEnableAll();
				break;
		}
	}

	private PanelStatus getPanelStateBaseOnCurrentStatus(PMStatusMessage.PMStatusCode pmStatusCode) {
		PanelStatus status;

		switch (pmStatusCode) {
			case INVALID_USER_PASSWORD:
				// When LoginState reports the fields disabled or hidden, a wrong password leads to
				// FORCE_EXIT rather than the regular screen.
				if (loginState.isLoginFieldsDisabled() || loginState.isLoginFieldsHidden())
					status =  PanelStatus.FORCE_EXIT;
				else
					status = PanelStatus.GO_TO_REGULAR_SCREEN;
				break;
			case PASSWORD_EXPIRED:
			case ADMIN_PASSWORD_CHANGE_PASSWORD_REQUIRED:
				status =  PanelStatus.GO_TO_FORCE_SCREEN;
				break;
			case LOGIN_SUCCESSFUL:
				status =  PanelStatus.LOGIN_SUCCESSFUL;
				break;
			case CHANGE_PASSWORD_SUCCESSFUL:
			case ADMIN_CHANGE_PASSWORD_SUCCESSFUL:
				status =  PanelStatus.PASSWORD_CHANGE_SUCCESSFUL;
				break;
			// Validation and failure codes of a password change keep the user on the current
			// panel, with its controls enabled again through stayAndEnableAll.
			case NULL_EMPTY_NEW_PASSWORD:
			case SAME_OLD_NEW_PASSWORD:
			case INVALID_PASSWORD_LENGTH:
			case INVALID_MAX_PASSWORD_LENGTH:
			case INVALID_MIN_PASSWORD_LENGTH:
			case INVALID_PASSWORD_FORMAT:
			case CHANGE_PASSWORD_EXCEPTION:
			case CHANGE_PASSWORD_ERROR:
			case SAME_AS_OLD_PASSWORDS:
			case ADMIN_CHANGE_PASSWORD_ERROR:
			case ADMIN_CHANGE_PASSWORD_EXCEPTION:
				status =  PanelStatus.STAY_WHERE_YOU_ARE;
				break;
			// Any code not listed above falls here and forces an exit.
			default:
				status =  PanelStatus.FORCE_EXIT;
		}

		return status;
	}
}
