package CVS.login;

import CVS.auth2.JwtToken;
import CVS.auth3.PasswordHashType;
import CVS.settings.LoginFrameSettings;
import CVS.tabs.KeyedActionListener;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;

import javax.swing.JFrame;

/**
 * Base frame of the login window.
 */
public
abstract class LoginFrame3 extends JFrame {
	protected CountdownTimer controller;
	protected boolean initialized;
	private boolean disposed = false;


	public
	LoginFrame3 () {
		// The title and graphics configuration come from the LoginFrameSettings singleton. They
		// must be passed to super, so the frame is created on the configured screen.
		super (LoginFrameSettings.getInstance ().getSettingsKey (),
				LoginFrameSettings.getInstance ().getGraphicsConfiguration ());
		initialized = true;
	}

	/**
	 * Only sets a flag; repeated calls change nothing.
	 */
	public void markDisposed () {
		if (disposed) return;
		disposed = true;
	}

	public abstract String getSubtitle ();

	public abstract String getVersionText();

	public abstract String getProductName();

	public abstract PasswordHashType getSettings();

	public abstract String getHelpUrl();

	public abstract JwtToken getLicenseInfo ();

	public abstract void reset ();

	public abstract boolean isSessionActive ();

	public abstract void addListener (final KeyedActionListener listener);

	public abstract void removeListener (final KeyedActionListener listener);

	public abstract void logout ();

	protected
	void releaseController () {
		// Cancels the countdown, then clears it so later calls do nothing.
		if (controller != null) {
			controller.cancel ();
			controller = null;
		}
	}

	protected abstract void showPage (final int page);

	/**
	 * Runs a command of the window ("Login", "Settings", "Exit", "about", ...); the button, key
	 * and window listeners hand their commands here.
	 */
	abstract void performAction (final String command);

	/** Binds the window's keyboard shortcuts; done while the window is active. */
	abstract void registerKeyActions ();

	/** Removes the bindings made by registerKeyActions. */
	abstract void unregisterKeyActions ();

	/**
	 * Moves the focus to the first field of the window: the first component of its focus order.
	 */
	void focusField () {
		final FocusTraversalPolicy policy = getFocusTraversalPolicy ();
		final Component first = policy == null ? null : policy.getFirstComponent (this);
		if (first != null)
			first.requestFocusInWindow ();
	}
}
