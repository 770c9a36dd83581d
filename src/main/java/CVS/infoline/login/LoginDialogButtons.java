/*
 * Button row for the login dialog with OK, Server and Cancel, whose ids match the branches of
 * LoginDialog.onAction. Enter and Escape are bound to OK and Cancel in the focused window.
 * Listeners added here are registered with both the buttons and the key handler, so clicks and
 * keys reach the same listener.
 */
package CVS.infoline.login;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

class LoginDialogButtons extends ControlPane {

	private KeyboardManager keyHandler;
	final LoginDialog dialog;
	
	public LoginDialogButtons(LoginDialog owner) {
		super(BoxLayout.X_AXIS);
	
		this.dialog = owner;
		
		addTextButton("OK", "OK");
		addTextButton("Server", "Server");
		addTextButton("Cancel", "Cancel");
		
		setControlUI("OK", StyledButtonUI.createConfirmation());
		setControlUI("Server", StyledButtonUI.createRegular());
		setControlUI("Cancel", StyledButtonUI.createRegular());
	
		keyHandler = new KeyboardManager(this);
		keyHandler.registerAction(
				new KeyActionDescriptor("OK", KeyEvent.VK_ENTER),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		keyHandler.registerAction(
				new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	@Override
	public void destroy() {
		// Called from LoginDialog.destroy after the listener has been removed.
		keyHandler.release();
		super.destroy();
	}
	
	@Override
	public void addListener(StringActionListener listener) {
		super.addListener(listener);
		// Without this, Enter and Escape would raise ids that no listener receives.
		keyHandler.addActionListener(listener);
	}
	
	@Override
	public void removeListener(StringActionListener listener) {
		super.removeListener(listener);
		keyHandler.removeActionListener(listener);
	}
	
}
