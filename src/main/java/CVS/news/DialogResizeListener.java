/*
 * Browser listener that reacts to each completed page load by scheduling a DelayedResizeTask, so
 * the dialog patches its size after the page loads.
 */
package CVS.news;

import CVS.util.TimerRegistry;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.util.Objects;

class DialogResizeListener implements ICVSBrowserImplListener {
	final WhatsNewDialog dialog;

	DialogResizeListener(WhatsNewDialog dialog) {
		super();
		Objects.requireNonNull(dialog);
		this.dialog = dialog;
	}

	@Override
	public void pageLoading() {
		// ignore
	}

	@Override
	public void pageLoaded() {
		DelayedResizeTask resize = new DelayedResizeTask(this);
		// patchSize runs 600 ms after the load event, on the default timer group.
		TimerRegistry.getInstance().getDefaultGroup().schedule(resize, 600L);
	}

	@Override
	public void exitWindow() {
	}
}
