package com.aldavio.clientstartup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The Class RegularPasswordPanel. This is the login panel with the user name
 * and password fields and the login button.
 */
public class RegularPasswordPanel extends JPanel implements DoClickable {        

	/** The parent control panel. */
	private ControlPanel parentControlPanel;
	
	/** The spacer. */
	private JLabel spacer = new JLabel("     ");

	/** The user name label. */
	private JLabel userNameLabel = new JLabel("User Name");
	
	/** The user name text field. */
	private JTextField userNameTextField = new JTextField();
        
	/** The password label. */
	private JLabel passwordLabel = new JLabel("Password");
	
	/** The password field. */
	private JPasswordField passwordField = new JPasswordField();
	
	/** The rear spacer. */
	private JLabel rearSpacer = new JLabel(" ");

	/** The login button. */
	private JButton loginButton = new JButton("Login");        

	/**
	 * The Constructor.
	 *
	 * @param controlPanel
	 *            the control panel
	 */
	public RegularPasswordPanel(ControlPanel controlPanel) {

		// The layout is built first. parentControlPanel is assigned before any listener that
		// reaches it is added.
		initComponents();

		parentControlPanel = controlPanel;
		loginButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				loginButtonActionPerformed(ae);
			}
		});
		
		// Enter is caught on the password field, the login button and the panel itself. Each is
		// routed through doClick, so it behaves like a button press.
		passwordField.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				backgroundPanelKeyPressed(evt);
			}                        
		});
		loginButton.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				backgroundPanelKeyPressed(evt);
			}                        
		});
		addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				backgroundPanelKeyPressed(evt);
			}                        
		});                
	}      
        
	/**
	 * Background panel key pressed.
	 *
	 * @param evt
	 *            the evt
	 */
	private void backgroundPanelKeyPressed(KeyEvent evt) {
		// Only Enter triggers a login; other keys are ignored.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			doClick();
	}        

	/**
	 * Login button action performed.
	 *
	 * @param ae
	 *            the ae
	 */
	public void loginButtonActionPerformed(ActionEvent ae) {
		// All login handling lives in the parent ControlPanel.
		parentControlPanel.loginButtonActionPerformed(ae);
	}        

	/**
	 * Do click.
	 */
	public void doClick() {
		// doClick goes through the button model, so a disabled button fires no action.
		// setEnabled(false) therefore blocks Enter as well as mouse clicks.
		loginButton.doClick();
	}        

	/**
	 * Sets the enabled.
	 *
	 * @param enabled
	 *            the new enabled
	 */
	public void setEnabled(boolean enabled) {
		// The spacers are left unchanged because they hold no input.
		super.setEnabled(enabled);
		userNameLabel.setEnabled(enabled);
		userNameTextField.setEnabled(enabled);
		passwordLabel.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		loginButton.setEnabled(enabled);
	}        

	/**
	 * Sets the visible.
	 *
	 * @param flag
	 *            the new visible
	 */
	public void setVisible(boolean flag) {
		// Each child's visibility is set as well; the spacers keep their own state.
		super.setVisible(flag);
		userNameLabel.setVisible(flag);
		userNameTextField.setVisible(flag);
		passwordLabel.setVisible(flag);
		passwordField.setVisible(flag);
		loginButton.setVisible(flag);                        
	}        

	/**
	 * Sets the locate invisible.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void setLocateInvisible() {
	}        

	/**
	 * Inits the components.
	 */
	public void initComponents() {
		userNameLabel.setForeground(Color.white);
		passwordLabel.setForeground(Color.white);

		// The panel is not opaque, so the blue background is not painted and the parent shows
		// through.
		this.setOpaque(false);

		this.setBackground(Color.blue);

		// Preferred, maximum and minimum are all 226x200, so the containing layout keeps the panel
		// at that size.
		this.setPreferredSize(new Dimension(226, 200));
		this.setMaximumSize(new Dimension(226, 200));
		this.setMinimumSize(new Dimension(226, 200));

		this.setLayout(new GridBagLayout());

		// Column 0 is a spacer whose weight pushes the fields right. The fields span columns 1-2,
		// and the login button sits in column 2 beneath them.
		this.add(spacer,        new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,5),0,0));

		// The top inset of 35 pushes the user name label, and every row below it, down from the
		// panel edge.
		this.add(userNameLabel,        new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(35,0,0,0),0,0));
		this.add(userNameTextField,    new GridBagConstraints(1,1,2,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,3),0,0));

		this.add(passwordLabel,        new GridBagConstraints(1,2,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
		this.add(passwordField,        new GridBagConstraints(1,3,2,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,7,3),0,0));

		this.add(loginButton,        new GridBagConstraints(2,4,1,1,1.0,1.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,25,3),0,0));
		this.add(rearSpacer,        new GridBagConstraints(3,4,1,1,1.0,1.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,1,0,0),0,0));
        }
	
	/**
	 * Gets the user name text field.
	 *
	 * @return the user name text field
	 */
	public JTextField getUserNameTextField() {
		return userNameTextField;
	}
	
	/**
	 * Gets the password field.
	 *
	 * @return the password field
	 */
	public JPasswordField getPasswordField() {
		return passwordField;
	}
	
	/**
	 * Gets the login button.
	 *
	 * @return the login button
	 */
	public JButton getLoginButton() {
		return loginButton;
	}
	
	/**
	 * Gets the locate checkbox.
	 *
	 * @deprecated
	 * */
	@Deprecated
	public JCheckBox getLocateCheckbox() {
		// This always returns null, so callers must check before use.
		return null;
	}        
}
