package CVS.login;

import CVS.auth2.LicenseInfo;
import CVS.auth3.PasswordHashType;
import CVS.settings.LoginFrameSettings;
import CVS.tabs.KeyedActionListener;

import javax.swing.JFrame;

/**
 * Base frame of the login window.
 */
public
abstract class LoginFrame3 extends JFrame {
	protected LoginFlowController controller;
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

	public abstract LicenseInfo getLicenseInfo ();

	public abstract void reset ();

	public abstract boolean isSessionActive ();

	public abstract void addListener (final KeyedActionListener listener);

	public abstract void removeListener (final KeyedActionListener listener);

	public abstract void logout ();

	protected
	void releaseController () {
		// Stops the controller before shutting it down, then clears it so later calls do nothing.
		if (controller != null) {
			controller.stop ();
			controller.shutdown ();
			controller = null;
		}
	}

	protected abstract void showPage (final int page);
}
