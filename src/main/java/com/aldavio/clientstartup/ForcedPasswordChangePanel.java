package com.aldavio.clientstartup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Two password fields, a Save button and a help button. Enter on the confirm field, on Save or on
 * the panel itself clicks Save.
 */
public class ForcedPasswordChangePanel extends JPanel
  implements DoClickable
{
  private ControlPanel parentControlPanel;
  private JLabel spacer = new JLabel("");

  private JLabel newPasswordLabel = new JLabel("New password");
  private JLabel confirmNewPasswordLabel = new JLabel("Confirm new password");
  private JPasswordField newPasswordTextField = new JPasswordField();
  private JPasswordField confirmNewPasswordField = new JPasswordField();
  private JButton saveButton = new JButton("Save");

  private JButton questionButton = new JButton(new ImageIcon(loadImage("images/icons/16x16/help2.png")));

  /**
   * Returns null when the resource is absent or cannot be decoded, because read errors are
   * swallowed.
   */
  private Image loadImage(String resourceName) {
    URL url = getClass().getClassLoader().getResource(resourceName);
    if (url == null) {
      return null;
    }
    try {
      return ImageIO.read(url); } catch (Exception e) {
    }
    return null;
  }

  public JComponent getBalloonTipSource()
  {
    return this.questionButton;
  }

  public ForcedPasswordChangePanel(ControlPanel controlPanel) {
    // Layout is built before the parent is stored, which works because initComponents never uses
    // the parent.
    initComponents();
    this.parentControlPanel = controlPanel;
    this.saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        ForcedPasswordChangePanel.this.saveButtonActionPerformed(ae);
      } } );
    this.saveButton.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        ForcedPasswordChangePanel.this.backgroundPanelKeyPressed(evt);
      } } );
    this.confirmNewPasswordField.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        ForcedPasswordChangePanel.this.backgroundPanelKeyPressed(evt);
      } } );
    this.questionButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        ForcedPasswordChangePanel.this.questionButtonActionPerformed(ae); } } );
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        ForcedPasswordChangePanel.this.backgroundPanelKeyPressed(evt);
      } } );
  }

  private void backgroundPanelKeyPressed(KeyEvent evt)
  {
    if (evt.getKeyCode() == KeyEvent.VK_ENTER)
      doClick();
  }

  public void questionButtonActionPerformed(ActionEvent ae)
  {
    this.parentControlPanel.questionForRuleActionPerformed(ae);
  }

  public void saveButtonActionPerformed(ActionEvent ae) {
    this.parentControlPanel.saveForceNewPasswordActionPerformed(ae);
  }

  public void doClick()
  {
    this.saveButton.doClick();
  }

  /**
   * JPanel.setEnabled does not cascade to children, so each control is set explicitly.
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    this.newPasswordLabel.setEnabled(enabled);
    this.confirmNewPasswordLabel.setEnabled(enabled);
    this.newPasswordTextField.setEnabled(enabled);
    this.confirmNewPasswordField.setEnabled(enabled);
    this.saveButton.setEnabled(enabled);
    this.questionButton.setEnabled(enabled);
  }

  public void setVisible(boolean flag)
  {
    super.setVisible(flag);
    this.newPasswordLabel.setVisible(flag);
    this.confirmNewPasswordLabel.setVisible(flag);
    this.newPasswordTextField.setVisible(flag);
    this.confirmNewPasswordField.setVisible(flag);
    this.saveButton.setVisible(flag);
  }

  public void initComponents()
  {
    this.newPasswordLabel.setForeground(Color.white);
    this.confirmNewPasswordLabel.setForeground(Color.white);
    this.questionButton.setBorder(BorderFactory.createEmptyBorder());
    this.questionButton.setOpaque(false);
    this.questionButton.setBackground(Color.blue);
    // Not opaque, so whatever is painted behind the panel shows through.
    setOpaque(false);
    setBackground(Color.blue);
    setPreferredSize(new Dimension(226, 200));
    setMaximumSize(new Dimension(226, 200));
    setMinimumSize(new Dimension(226, 200));

    setLayout(new GridBagLayout());
    // The spacer's 31-pixel left inset widens column 0, which pushes every row's content right by
    // 31 pixels.
    add(this.spacer, new GridBagConstraints(0, 1, 1, 1, 0.0D, 
      0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 31, 0, 0), 
      0, 0));

    // Labels keep their natural width. The 35-pixel top inset drops the form below the top edge.
    add(this.newPasswordLabel, new GridBagConstraints(1, 1, 2, 1, 1.0D, 
      1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(35, 0, 0, 0), 
      0, 0));

    // The field stretches across columns 1 and 2.
    add(this.newPasswordTextField, new GridBagConstraints(1, 2, 2, 1, 1.0D, 
      1.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 3), 
      0, 0));

    add(this.confirmNewPasswordLabel, new GridBagConstraints(1, 3, 2, 1, 1.0D, 
      1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 
      0, 0));

    add(this.confirmNewPasswordField, new GridBagConstraints(1, 4, 2, 1, 1.0D, 
      1.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 3), 
      0, 0));

    // Column 3, row 2 puts the help button to the right of the new password field.
    add(this.questionButton, new GridBagConstraints(3, 2, 1, 1, 0.0D, 
      0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 
      0, 0));

    // Save sits at the right of column 2 above a 22-pixel bottom gap.
    add(this.saveButton, new GridBagConstraints(2, 5, 1, 1, 1.0D, 
      1.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 0, 22, 3), 
      0, 0));
  }

  public JPasswordField getNewPasswordTextField()
  {
    return this.newPasswordTextField;
  }

  public JPasswordField getConfirmNewPasswordField() {
    return this.confirmNewPasswordField;
  }
}
