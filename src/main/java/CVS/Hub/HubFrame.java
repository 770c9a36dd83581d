/*
 * Browser pane that shows the hub web page and drives it from the desktop side. The start URL and
 * the publish URL are built from the session's hub server settings and the user's credentials,
 * with a fixed default address as the fallback. initBrowser creates the HubBridge and a listener
 * whose page loads call refresh. Subject loads go through tasks on the "JX" queue that wait for
 * both the pane and the bridge.
 */
package CVS.Hub;

import java.net.URLEncoder;

import CVS.AppVersion;
import CVS.browser.BrowserContentPane;
import CVS.browser.LinkType;
import CVS.quotes.HubConfig;
import CVS.quotes.ServerConfig;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.StringBuilderPool;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;

public class HubFrame extends BrowserContentPane {
	private HubBrowserListener browserListener2;
	private HubBridge bridge;
	/**
	 * Becomes true once setupContent has run; scheduleSubjectLoad reads it to decide whether a
	 * subject can be loaded yet.
	 */
	private boolean ready2 = false;

	private static String buildHomeUrl() {
		final String _default = "https://portal.example:9100/home";
		ServerConfig serverConfig = ServiceLocator.getInstance().getSessionState();
		String username = ServiceLocator.getInstance().getUserName();
		String password = ServiceLocator.getInstance().getPassword();
		String escapedUsername = escapeUrlParam(username);
		String escapedPassword = escapeUrlParam(password);

		if (serverConfig != null) {
			HubConfig hub = serverConfig.getHub();
			if (hub != null) {
				// The pooled builder goes back to the pool in finally on every return path.
				StringBuilder URL = StringBuilderPool.borrow();
				try {
					if (hub.isWebSecure())
						URL.append("https://");
					else
						URL.append("http://");
					URL.append(hub.getWebHost());
					if (hub.getWebPort() > 0) {
						URL.append(":");
						URL.append(hub.getWebPort());
					}
					if (hub.getWebPath() != null && !hub.getWebPath().isEmpty()) {
						URL.append("/");
						URL.append(hub.getWebPath());
					}

					URL.append("?lang=");
					URL.append(getLanguageCode());
					if (escapedUsername != null) {
						URL.append("&user=");
						URL.append(escapedUsername);
					}
					if (escapedPassword != null) {
						URL.append("&pass=");
						URL.append(escapedPassword);
					}
					return URL.toString();
				} catch (Throwable t) {
					ErrorReporter.report(t, HubFrame.class,
							"Hub - update url to the one imposed by the server");
					return _default;
				} finally {
					StringBuilderPool.recycle(URL);
				}
			}
		}
		return _default;
	}

	/**
	 * Encodes as UTF-8 and turns the form encoding's + for a space into %20, so "a b" becomes
	 * a%20b. Null stays null, and if encoding throws, the raw string is returned.
	 */
	private static String escapeUrlParam(String s) {
		if (s == null)
			return s;
		String escaped = s;
		try {
			escaped = URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (Throwable t) {
			ErrorReporter.report(t, HubFrame.class, "Hub - escape the string so as it can be part of a URL");
		}
		return escaped;
	}

	private static String getLanguageCode() {
		return AppVersion.getLanguage().toString().toLowerCase();
	}

	public HubFrame(LinkType flag, ResourceDescriptor rd, SettingsStore store,
			FlaggedBrowserDescriptor browserDescriptor, String flag2) {
		super(rd, store, browserDescriptor, buildHomeUrl());
	}

	@Override
	public void destroy() {
		if (this.canClose()) {
			return;
		}

		// Releases the bridge and detaches the page listener before the base class tears down the
		// pane; errors are reported and teardown still continues.
		try {
			if (this.bridge != null) {
				this.bridge.release();
			}

			IBrowserImpl browser = this.getBrowser();
			if (browser != null) {
				browser.removeBrowserListener(this.browserListener2);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
		super.destroy();
	}

	@Override
	protected void initBrowser() {
		super.initBrowser();
		this.bridge = new HubBridge(getBrowser());
		this.browserListener2 = new HubBrowserListener(this);
		this.getBrowser().addBrowserListener(browserListener2);
	}

	/**
	 * Runs on each page load because a newly loaded page has no window.JXObject until the observer
	 * is registered again.
	 */
	final void refresh() {
		this.bridge.registerObserver();
		this.revalidate();
		this.repaint();
	}

	HubBridge getBridge() {
		return this.bridge;
	}
	
	@Override
	protected void setupContent() {
		super.setupContent();
		ready2 = true;
	}

	/**
	 * Until setupContent has run, a ShowSubjectTask is posted that calls this method again. The
	 * check therefore repeats on the "JX" queue until the pane is ready and a LoadSubjectTask is
	 * posted.
	 */
	void scheduleSubjectLoad(String subjectId) {
		if (ready2)
			ContextRegistry.getOrCreateInstance().getQueue("JX").post(new LoadSubjectTask(this, subjectId));
		else {
			// content not set up yet: queue the request again
			ContextRegistry.getOrCreateInstance().getQueue("JX").post(new ShowSubjectTask(this, subjectId));
		}	
	}

	/**
	 * Blocks the queue thread until the pane and the bridge report init, the bridge waiting at
	 * most ten seconds, then points the action icon at the item's publish page.
	 */
	final void loadSubject(String subjectId) {
		try {
			this.waitForInit();
			this.getBridge().waitForInit();
			this.updateActionIcon(buildPublishUrl(subjectId));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Hub - load subject: " + subjectId);
		}
	}

	/**
	 * Same host parts as buildHomeUrl, but always uses the /publishItem path and always adds
	 * stageItemId, user and pass. Example: item "x 1" gives ...?lang=en&stageItemId=x%201&user=...
	 */
	private static String buildPublishUrl(String stageItemId) {
		final String _default = "https://portal.example:9100/home";
		String username = ServiceLocator.getInstance().getUserName();
		String password = ServiceLocator.getInstance().getPassword();
		String escapedUsername = escapeUrlParam(username);
		String escapedPassword = escapeUrlParam(password);
		String escapedStageItemId = escapeUrlParam(stageItemId);

		ServerConfig serverConfig = ServiceLocator.getInstance().getSessionState();
		if (serverConfig != null) {
			HubConfig hubConfig = serverConfig.getHub();
			if (hubConfig != null) {
				StringBuilder URL = StringBuilderPool.borrow();
				try {
					if (hubConfig.isWebSecure())
						URL.append("https://");
					else
						URL.append("http://");
					URL.append(hubConfig.getWebHost());
					if (hubConfig.getWebPort() > 0) {
						URL.append(":");
						URL.append(hubConfig.getWebPort());
					}
					URL.append("/publishItem");

					URL.append("?lang=");
					URL.append(getLanguageCode());

					URL.append("&stageItemId=");
					URL.append(escapedStageItemId);

					URL.append("&user=");
					URL.append(escapedUsername);

					URL.append("&pass=");
					URL.append(escapedPassword);
					return URL.toString();
				} catch (Throwable t) {
					ErrorReporter.report(t, HubFrame.class, "Hub - build the URL for publishing");
					return _default;
				} finally {
					StringBuilderPool.recycle(URL);
				}
			}
		}
		return _default;
	}

	@Override
	public void runOnUiThread() {
		
	}

}
