/*
 * Shows the application's full version as a link prefixed with "v.". Clicking it opens the About
 * dialog, and fireActions refreshes the text from the current version.
 */
package CVS.login;

import CVS.AppVersion;
import CVS.ComponentsV2.HyperlinkPane;
import CVS.util.ErrorReporter;
import CVS.workspace.AboutDialog;

public class VersionLink extends HyperlinkPane{

	public VersionLink() {
		super("", "v."+ AppVersion.getFullVersion());
		this.setToolTipText("Current version");
	}

	public void fireActions() {
		setText("v."+AppVersion.getFullVersion());
	}

	@Override
	protected void onClick() {
		try {
			new AboutDialog().show(this, false);
		}
		catch (Throwable ex) {
			// Errors from opening the dialog are reported here and are not propagated out of the
			// click handler.
			ErrorReporter.report(ex, getClass(), "Login - version link");
		}
	}


}
