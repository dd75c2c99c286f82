package com.aldavio.clientstartup;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Shows exactly one of the two password panels at a time and forwards button actions to the parent
 * LoginFrame. setParentComponent must run before either use...Panel method or any button action.
 */
public class ControlPanel extends JPanel
  implements DoClickable
{
  private final RegularPasswordPanel regularPasswordPanel = new RegularPasswordPanel(this);
  private final ForcedPasswordChangePanel forcedPasswordChangePanel = new ForcedPasswordChangePanel(this);
  private DoClickable currentShowingPanel = null;
  private GridBagConstraints gridBagConstraint;
  private LoginFrame parentLoginFrame;
  public static final int REGULAR_PASSWORD_PANEL = 0;
  public static final int FORCED_PASSWORD_CHANGE_PANEL = 1;
  /**
   * Holds REGULAR_PASSWORD_PANEL or FORCED_PASSWORD_CHANGE_PANEL. It is volatile so threads other
   * than the event thread see the latest value.
   */
  private volatile int controlPanelState = REGULAR_PASSWORD_PANEL;

  /**
   * This is always the forced-change panel's help button, whichever panel is showing.
   */
  public JComponent getBalloonTipSource() {
    return getForcedPasswordChangePanel().getBalloonTipSource();
  }

  public void setParentComponent(LoginFrame loginFrame) {
    this.parentLoginFrame = loginFrame;
  }

  public RegularPasswordPanel getRegularPasswordPanel() {
    return this.regularPasswordPanel;
  }

  public ForcedPasswordChangePanel getForcedPasswordChangePanel() {
    return this.forcedPasswordChangePanel;
  }

  public void loginButtonActionPerformed(ActionEvent ae) {
    this.parentLoginFrame.startLogin();
  }

  public void questionForRuleActionPerformed(ActionEvent ae) {
    this.parentLoginFrame.startQuestionForRule();
  }

  public void saveForceNewPasswordActionPerformed(ActionEvent ae) {
    this.parentLoginFrame.startForcedChangePassword();
  }

  /**
   * Does nothing until useRegularPasswordPanel or useForcedPasswordChangePanel has run.
   */
  public void doClick()
  {
    if (this.currentShowingPanel != null)
      this.currentShowingPanel.doClick();
  }

  /**
   * Removing a component that is not a child is a no-op, so both can be removed before one is
   * added.
   */
  private void removeAllPasswordPanel()
  {
    remove(this.regularPasswordPanel);
    remove(this.forcedPasswordChangePanel);
  }

  public void useForcedPasswordChangePanel() {
    this.controlPanelState = FORCED_PASSWORD_CHANGE_PANEL;
    removeAllPasswordPanel();
    add(this.forcedPasswordChangePanel, this.gridBagConstraint);

    this.parentLoginFrame.setBackgroundImage(ILoginFrame.PLAIN_BACKGROUND);
    this.currentShowingPanel = this.forcedPasswordChangePanel;
    this.forcedPasswordChangePanel.requestFocusInWindow();
    // The child list changed, so validate() is needed before the new panel is laid out.
    validate();
    repaint();
  }

  public void useRegularPasswordPanel() {
    this.controlPanelState = REGULAR_PASSWORD_PANEL;
    removeAllPasswordPanel();
    add(this.regularPasswordPanel, this.gridBagConstraint);

    this.parentLoginFrame.setBackgroundImage(ILoginFrame.PROMPT_BACKGROUND);
    this.currentShowingPanel = this.regularPasswordPanel;
    this.regularPasswordPanel.requestFocusInWindow();

    validate();
    repaint();
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    this.regularPasswordPanel.setEnabled(enabled);
    this.forcedPasswordChangePanel.setEnabled(enabled);
  }

  public void setVisible(boolean flag)
  {
    super.setVisible(flag);
    this.regularPasswordPanel.setVisible(flag);
    this.forcedPasswordChangePanel.setVisible(flag);
  }

  public ControlPanel()
  {
    this.gridBagConstraint = new GridBagConstraints(0, 0, 1, 1, 1.0D, 
      1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 
      0, 0);

    initComponents();
    setPreferredSize(new Dimension(226, 200));
    setMaximumSize(new Dimension(226, 200));
    setMinimumSize(new Dimension(226, 200));

    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        ControlPanel.this.backgroundPanelKeyPressed(evt);
      } } );
  }

  private void backgroundPanelKeyPressed(KeyEvent evt)
  {
    if (evt.getKeyCode() == KeyEvent.VK_ENTER)
      doClick();
  }

  private void initComponents()
  {
    setLayout(new GridBagLayout());
    setOpaque(false);
  }

  public int getControlPanelState() {
    return this.controlPanelState;
  }
}
