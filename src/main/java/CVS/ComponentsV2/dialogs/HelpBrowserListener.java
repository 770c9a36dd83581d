/*
 * Receives browser events for the help window's tabs. Each page load refreshes the toolbar so Back
 * and Forward match the browser's history, and other events are ignored.
 */
package CVS.ComponentsV2.dialogs;

import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.util.Objects;

class HelpBrowserListener implements ICVSBrowserImplListener {

	final HelpWindow helpWindow;

	HelpBrowserListener(HelpWindow helpWindow) {
		this.helpWindow = Objects.requireNonNull(helpWindow);
	}

	public void pageLoaded() {
		helpWindow.updateToolBar();
	}

	public void pageLoading() {
		;
	}

	public void exitWindow() {
		;
	}
}
