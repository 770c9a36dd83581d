package CVS.news;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.net.URL;

/**
 * The release notes ("What's New") of this version: shown once per release when the login frame
 * opens, and on request from the About dialog. The last release shown is kept in
 * config_whatsnew_status.xml.
 */
public class ReleaseNotes {
	private static final String STATUS_FILE = "config_whatsnew_status.xml";

	private ReleaseNotes() {
	}

	/**
	 * Shows the notes over the anchor. Unless forced, notes already shown for this release are
	 * skipped. When the anchor is not visible yet, a background task waits for it. The dialog is
	 * built on the event thread, as every window content is.
	 */
	public static void show(Component anchor, boolean force) {
		SwingUtils.invokeNowOrLater(() -> showNow(anchor, force));
	}

	private static void showNow(Component anchor, boolean force) {
		try {
			URL url = ProductConfig.getWhatsNewUrl();
			// No URL means the feature is disabled by WhatsNewConfig.
			if (url == null) {
				return;
			}
			if (!force && ProductConfig.getReleaseVersion().equals(getShownVersion())) {
				return;
			}
			WhatsNewDialog dialog = new WhatsNewDialog(url);
			ReadyCheck check = new AnchorShowingCheck(anchor);
			if (anchor.isVisible()) {
				showWhenVisible(dialog, anchor, check, force);
			} else {
				Thread waiter = new Thread(new WaitUntilVisibleTask(dialog, anchor, check, force), "ReleaseNotes");
				waiter.setDaemon(true);
				waiter.start();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, ReleaseNotes.class, "Whats New - show");
		}
	}

	/**
	 * Called once the anchor is visible: the dialog opens on the Swing thread.
	 */
	static void showWhenVisible(Component component, Component anchor, ReadyCheck callback, boolean force) {
		SwingUtils.invokeLater(new ShowNotesTask(component, anchor, callback, force));
	}

	static void open(Component component, Component anchor, ReadyCheck callback, boolean force) {
		WhatsNewDialog dialog = (WhatsNewDialog) component;
		if (callback != null && !callback.isReady()) {
			dialog.destroy();
			return;
		}
		if (!force) {
			setShownVersion(ProductConfig.getReleaseVersion());
		}
		dialog.showDialog(anchor, force);
	}

	private static String getShownVersion() {
		XmlNode node = new XmlFile(CVSApplication.getSettingsFolder() + STATUS_FILE).load();
		return node != null ? node.getAttribute("version") : null;
	}

	private static void setShownVersion(String version) {
		try {
			XmlFile file = new XmlFile(CVSApplication.getSettingsFolder() + STATUS_FILE);
			XmlNode node = file.load();
			if (node == null) {
				node = new XmlNode("whatsnew");
			}
			node.setAttribute("version", version);
			file.saveWithRetry(node, true);
		} catch (Throwable t) {
			ErrorReporter.report(t, ReleaseNotes.class, "Whats New - save shown version");
		}
	}
}
