/*
 * Wraps another ILoginFrame and forwards each call to it, making sure each call that changes the
 * frame runs on the AWT event dispatch thread. A call already on that thread goes straight to the
 * wrapped frame, and a call from any other thread is posted to the event queue. The two bubble-tip
 * methods and displayMessage use invokeAndWait and hold the caller until the frame has acted. The
 * rest use invokeLater and return at once, so their effects land later but in the order they were
 * posted. The two getters read the wrapped frame directly on the calling thread.
 */
package com.aldavio.clientstartup;

import java.awt.EventQueue;
import java.awt.Image;
import java.util.List;

import javax.swing.Icon;

public class LoginFrameProxy  implements ILoginFrame {

	/**
	 * Set once in the constructor, then used from both the calling thread and the event dispatch
	 * thread.
	 */
	private ILoginFrame loginFrame;

	public LoginFrameProxy(ILoginFrame loginFrame) {
		this.loginFrame = loginFrame;
	}

	/**
	 * Not moved to the event thread: a caller off that thread reads the frame now, before any
	 * change it queued through the invokeLater methods below has run.
	 */
	public int getControlCode() {
		return loginFrame.getControlCode();
	}

	public boolean isBubbleOn() {
		return loginFrame.isBubbleOn();
	}

	/**
	 * The isDispatchThread check is needed because invokeAndWait throws an Error when it is called
	 * from the event dispatch thread itself.
	 */
	public void switchOffBubbleTip() {
		if(EventQueue.isDispatchThread()){
			loginFrame.switchOffBubbleTip();
		}else{
			try {
				// Blocks the caller until the wrapped frame has hidden the tip, so code after this
				// call can rely on it being gone.
				EventQueue.invokeAndWait(new Runnable(){

					public void run() {
						loginFrame.switchOffBubbleTip();
					}
				});
			} catch (Exception e) {
				// Catches InterruptedException and the InvocationTargetException that wraps
				// anything the frame threw; both are only printed and never rethrown to the
				// caller.
				System.out.println("LoginFrameProxy switchOffBubbleTip "+e.getMessage());
			}
		}
	}

	/**
	 * The same list object reaches the frame, with no copy made here; since the caller waits, it
	 * cannot change the list while the frame uses it in this call.
	 */
	public void switchOnBubbleTip(final List<String> tooltipMessages) {
		if(EventQueue.isDispatchThread()){
			loginFrame.switchOnBubbleTip(tooltipMessages);
		}else{
			try {
				EventQueue.invokeAndWait(new Runnable(){

					public void run() {
						loginFrame.switchOnBubbleTip(tooltipMessages);
					}
				});
			} catch (Exception e) {
				System.out.println("LoginFrameProxy switchOnBubbleTip "+e.getMessage());
			}
		}
	}

	/**
	 * Waits like the tip methods; the parameters are final so the anonymous Runnable can capture
	 * them.
	 */
	public void displayMessage(final String title, final String message, final int messageType) {
		if(EventQueue.isDispatchThread()){
			loginFrame.displayMessage(title, message, messageType);
		}else{
			try {
				EventQueue.invokeAndWait(new Runnable(){

					public void run() {
						loginFrame.displayMessage(title, message, messageType);
					}
				});
			} catch (Exception e) {
				System.out.println("LoginFrameProxy displayMessage "+e.getMessage());
			}
		}
	}

	/**
	 * Off the event thread this only queues the disposal and returns, so the frame may still exist
	 * while the caller goes on; calls queued before it still run first.
	 */
	public void disposeLoginFrame() {
		if(EventQueue.isDispatchThread()){
			loginFrame.disposeLoginFrame();
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.disposeLoginFrame();
				}
				
			});
		}
	}

	/**
	 * A reset queued here runs after every change already posted and before any posted later.
	 */
	public void reset() {
		if(EventQueue.isDispatchThread()){
			loginFrame.reset();
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.reset();
				}
				
			});
		}
	}

	public void setCopyright(final String copyright) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setCopyright(copyright);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setCopyright(copyright);
				}
			});
		}
	}

	public void setBackgroundImage(final int backgroundType) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setBackgroundImage(backgroundType);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setBackgroundImage(backgroundType);
				}
			});
		}
	}

	public void setBackgroundImage(final Icon backgroundImage) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setBackgroundImage(backgroundImage);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setBackgroundImage(backgroundImage);
				}
			});
		}
	}

	public void setFrameIcon(final Image frameIcon) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setFrameIcon(frameIcon);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setFrameIcon(frameIcon);
				}
			});
		}
	}

	public void setLoginButtonEnabled(final boolean enabled) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setLoginButtonEnabled(enabled);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setLoginButtonEnabled(enabled);
				}
			});
		}
	}

	public void setLocateGoingToStart(final boolean locateStart) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setLocateGoingToStart(locateStart);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setLocateGoingToStart(locateStart);
				}
			});
		}
		
	}

	public void setPassword(final String password) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setPassword(password);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setPassword(password);
				}
			});
		}
		
	}

	/**
	 * Progress, minimum and maximum are queued separately, so the frame applies them in the order
	 * the caller made these calls.
	 */
	public void setProgress(final int progress) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setProgress(progress);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setProgress(progress);
				}
			});
		}
		
	}

	public void setMaximumProgress(final int maximumProgress) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setMaximumProgress(maximumProgress);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setMaximumProgress(maximumProgress);
				}
			});
		}
	}

	public void setMinimumProgress(final int minimumProgress) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setMinimumProgress(minimumProgress);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setMinimumProgress(minimumProgress);
				}
			});
		}
		
	}

	public void setProgressBarIndeterminate(final boolean indeterminate) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setProgressBarIndeterminate(indeterminate);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setProgressBarIndeterminate(indeterminate);
				}
			});
		}
	}

	public void setStatusMessage(final String statusMessage) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setStatusMessage(statusMessage);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setStatusMessage(statusMessage);
				}
			});
		}
	}

	public void setUserName(final String userName) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setUserName(userName);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setUserName(userName);
				}
			});
		}	
	}

	public void setLoginControlVisible(final boolean visible) {
		if(EventQueue.isDispatchThread()){
			loginFrame.setLoginControlVisible(visible);
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.setLoginControlVisible(visible);
				}
			});
		}	
	}

	public void goToRegularScreen() {
		if(EventQueue.isDispatchThread()){
			loginFrame.goToRegularScreen();
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.goToRegularScreen();
				}
			});
		}	
	}

	public void goToForceScreen() {
		if(EventQueue.isDispatchThread()){
			loginFrame.goToForceScreen();
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.goToForceScreen();
				}
			});
		}	
	}
	
	public void goToForceExitState() {
		if(EventQueue.isDispatchThread()){
			loginFrame.goToForceExitState();
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.goToForceExitState();
				}
			});
		}	
	}

	/**
	 * Like the other invokeLater methods, the caller gets no signal when this has run.
	 */
	public void stayAndEnableAll() {
		if(EventQueue.isDispatchThread()){
			loginFrame.stayAndEnableAll();
		}else{
			EventQueue.invokeLater(new Runnable(){

				public void run() {
					loginFrame.stayAndEnableAll();
				}
			});
		}	
		
	}
}
