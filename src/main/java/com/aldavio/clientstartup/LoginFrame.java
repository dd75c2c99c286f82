package com.aldavio.clientstartup;

import com.aldavio.clientstartup.webstartup.JnlpUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * The login window: a background with the control panel over it, and below it the status line,
 * the progress bar and the copyright line. Button actions reach the ILoginFrameListener.
 */
public class LoginFrame extends JFrame implements ILoginFrame {

	/**
	 * Null until setLoginFrameListener is called; the close handler and each action method check
	 * it and do nothing while it is null.
	 */
	protected ILoginFrameListener loginFrameListener;
	protected ControlPanel controlPanel = new ControlPanel();
	/** The background with the login prompt (type 2). */
	protected Icon backgroundImage = new ImageIcon(JnlpUtil.loadImage("images/login_dialog_background.png"));
	/** The plain background (type 1). */
	protected Icon backgroundImageWithoutLogin = new ImageIcon(JnlpUtil.loadImage("images/login_dialog_withoutloginfields.png"));
	protected JLabel backgroundLabel = new JLabel();
	protected JLabel statusLabel = new JLabel(" ");
	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel copyrightLabel = new JLabel(" ");
	/**
	 * When false, goToForceScreen leaves the regular panel in place; volatile so a value written
	 * on another thread is seen by the event thread.
	 */
	private volatile boolean passwordManagementRequired = true;
	private volatile boolean locateGoingToStart = false;
	/**
	 * Non-null exactly while a balloon is showing; isBubbleOn and startQuestionForRule read it to
	 * choose between closing the balloon and asking for the rules.
	 */
	private Popup bubbleTip;

	public LoginFrame() {
		setTitle("Aldavio");
		setResizable(false);
		// The frame never disposes itself on close: only the listener's exit decides, so with no
		// listener set the close button has no effect.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (loginFrameListener != null) {
					loginFrameListener.exit();
				}
			}
		});

		controlPanel.setParentComponent(this);
		backgroundLabel.setLayout(new GridBagLayout());
		// Weight 1.0 with EAST and NONE keeps the control panel at its preferred size, vertically
		// centred and held 10 pixels from the right edge of the background.
		backgroundLabel.add(controlPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

		JPanel statusPanel = new JPanel(new GridLayout(3, 1));
		statusPanel.add(statusLabel);
		statusPanel.add(progressBar);
		statusPanel.add(copyrightLabel);
		copyrightLabel.setForeground(Color.gray);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(backgroundLabel, BorderLayout.CENTER);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);

		// The regular panel is chosen before pack so the window is sized for it.
		controlPanel.useRegularPasswordPanel();
		pack();
		setLocationRelativeTo(null);
	}

	public void setLoginFrameListener(ILoginFrameListener loginFrameListener) {
		this.loginFrameListener = loginFrameListener;
	}

	public void setPasswordManagementRequired(boolean passwordManagementRequired) {
		this.passwordManagementRequired = passwordManagementRequired;
	}

	public void startLoginAutomatically() {
		startLogin();
	}

	public void startLogin() {
		// A null event is passed; the handler never reads it, so automatic and button logins take
		// the same path.
		loginButtonActionPerformed(null);
	}

	public void loginButtonActionPerformed(ActionEvent evt) {
		// Without a listener the controls are left enabled, since nothing would ever re-enable
		// them.
		if (loginFrameListener == null)
			return;

		enableAll(false);
		setProgressBarIndeterminate(true);
		// Both fields are read from the regular panel even if another panel is showing; the char
		// array is turned into a String for the listener.
		loginFrameListener.login(controlPanel.getRegularPasswordPanel().getUserNameTextField().getText(),
				new String(controlPanel.getRegularPasswordPanel().getPasswordField().getPassword()),
				locateGoingToStart);
	}

	public void startQuestionForRule() {
		// A press while the balloon is open only closes it, so a second press is needed to ask the
		// listener for the rules again.
		if (isBubbleOn()) {
			switchOffBubbleTip();
		} else if (loginFrameListener != null) {
			loginFrameListener.questionForRule();
		}
	}

	public void startForcedChangePassword() {
		if (loginFrameListener == null)
			return;

		ForcedPasswordChangePanel forcedPanel = controlPanel.getForcedPasswordChangePanel();
		String newPassword = new String(forcedPanel.getNewPasswordTextField().getPassword());
		String confirmPassword = new String(forcedPanel.getConfirmNewPasswordField().getPassword());
		// A mismatch such as "Abc12345" against "Abc12346" only sets the status line; controls
		// stay enabled and the listener is not called.
		if (!newPassword.equals(confirmPassword)) {
			setStatusMessage("New password and confirmation do not match.");
			return;
		}
		enableAll(false);
		setProgressBarIndeterminate(true);
		// The current password still comes from the regular panel's field, so that field must keep
		// its value while the forced panel is shown.
		loginFrameListener.changePassword(controlPanel.getRegularPasswordPanel().getUserNameTextField().getText(),
				new String(controlPanel.getRegularPasswordPanel().getPasswordField().getPassword()),
				newPassword);
	}

	public void enableAll(boolean enabled) {
		controlPanel.setEnabled(enabled);
	}

	public void setFrameIcon(Image image) {
		setIconImage(image);
	}

	public void setBackgroundImage(Icon icon) {
		backgroundLabel.setIcon(icon);
	}

	public void setBackgroundImage(int backgroundType) {
		// Only PLAIN_BACKGROUND picks the plain image; any other value, including unknown ones,
		// shows the login background.
		backgroundLabel.setIcon(backgroundType == PLAIN_BACKGROUND ? backgroundImageWithoutLogin : backgroundImage);
	}

	public void setStatusMessage(String message) {
		statusLabel.setText(message);
	}

	public void setCopyright(String copyright) {
		copyrightLabel.setText(copyright);
	}

	public void setProgress(int progress) {
		// Setting a value always leaves indeterminate mode first, so a definite value is what
		// shows.
		progressBar.setIndeterminate(false);
		progressBar.setValue(progress);
	}

	public void setMinimumProgress(int minimum) {
		progressBar.setMinimum(minimum);
	}

	public void setMaximumProgress(int maximum) {
		progressBar.setMaximum(maximum);
	}

	public void setProgressBarIndeterminate(boolean indeterminate) {
		progressBar.setIndeterminate(indeterminate);
	}

	public void setLoginButtonEnabled(boolean enabled) {
		controlPanel.getRegularPasswordPanel().getLoginButton().setEnabled(enabled);
	}

	public void setUserName(String userName) {
		controlPanel.getRegularPasswordPanel().getUserNameTextField().setText(userName);
	}

	public void setPassword(String password) {
		controlPanel.getRegularPasswordPanel().getPasswordField().setText(password);
	}

	public void setLocateGoingToStart(boolean startLocate) {
		this.locateGoingToStart = startLocate;
	}

	public void reset() {
		enableAll(true);
		setProgressBarIndeterminate(false);
		// Returns the bar to its minimum after the controls are re-enabled, so a finished or
		// failed attempt shows no leftover progress.
		setProgress(progressBar.getMinimum());
	}

	public void disposeLoginFrame() {
		// The balloon is a separate popup, so it is hidden first or it would stay on screen after
		// the frame is gone.
		switchOffBubbleTip();
		dispose();
	}

	public void displayMessage(String title, String message, int messageType) {
		JOptionPane.showMessageDialog(this, message, title, messageType);
	}

	public void setLoginControlVisible(boolean visible) {
		controlPanel.setVisible(visible);
	}

	public void goToRegularScreen() {
		controlPanel.useRegularPasswordPanel();
	}

	public void goToForceScreen() {
		// Ignored when password management is not required, leaving whatever panel is current.
		if (passwordManagementRequired) {
			controlPanel.useForcedPasswordChangePanel();
		}
	}

	/**
	 * Leaves nothing to do but close the window.
	 */
	public void goToForceExitState() {
		// The bar is stopped rather than reset, and nothing here enables the controls again.
		enableAll(false);
		setProgressBarIndeterminate(false);
	}

	public void stayAndEnableAll() {
		reset();
	}

	public int getControlCode() {
		return controlPanel.getControlPanelState();
	}

	public boolean isBubbleOn() {
		return bubbleTip != null;
	}

	/**
	 * Shows the messages, one a line, in a balloon above the help button.
	 */
	public void switchOnBubbleTip(List<String> messages) {
		// Any earlier balloon is closed first, so at most one popup is ever held in bubbleTip.
		switchOffBubbleTip();
		JComponent source = controlPanel.getBalloonTipSource();
		// getLocationOnScreen throws IllegalComponentStateException for a component that is not
		// showing, so in that case no balloon is made and bubbleTip stays null.
		if (!source.isShowing()) {
			return;
		}
		// Each message is followed by a line break inside HTML; an empty list gives an empty
		// balloon.
		StringBuilder text = new StringBuilder("<html>");
		for (String message : messages) {
			text.append(message).append("<br>");
		}
		JToolTip tip = source.createToolTip();
		tip.setTipText(text.append("</html>").toString());
		Point location = source.getLocationOnScreen();
		// The balloon's right edge lines up with the source's right edge and its bottom with the
		// source's top, clamped at 0: a 40-wide source at (500, 50) with a 200 by 80 tip gives x =
		// 340 and y = max(0, -30) = 0.
		int x = Math.max(0, location.x + source.getWidth() - tip.getPreferredSize().width);
		int y = Math.max(0, location.y - tip.getPreferredSize().height);
		bubbleTip = PopupFactory.getSharedInstance().getPopup(source, tip, x, y);
		bubbleTip.show();
	}

	public void switchOffBubbleTip() {
		// Does nothing when no balloon is open, so disposeLoginFrame and switchOnBubbleTip can
		// call it unconditionally.
		if (bubbleTip != null) {
			bubbleTip.hide();
			bubbleTip = null;
		}
	}
}
