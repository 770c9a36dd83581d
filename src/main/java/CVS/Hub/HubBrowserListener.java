/*
 * Forwards browser page events to the hub frame: each finished page load makes the frame refresh,
 * which registers the page bridge again; the other events are ignored.
 */
package CVS.Hub;

import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.util.Objects;

class HubBrowserListener implements ICVSBrowserImplListener {
	final HubFrame frame;

	HubBrowserListener(HubFrame hubFrame) {
		this.frame = Objects.requireNonNull(hubFrame);
	}

	@Override
	public void pageLoading() {

	}

	@Override
	public void pageLoaded() {
		this.frame.refresh();
	}
	
	@Override
	public void exitWindow() {

	}

}
