/*
 * BrowserDescriptor subclass with a read-only enabled flag fixed at construction; the no-argument
 * constructor sets it false.
 */
package CVS.util;

import CVS.web_support.WebBrowser.Browsers.BrowserDescriptor;

public class FlaggedBrowserDescriptor extends BrowserDescriptor {
	private boolean enabled;
	
	public FlaggedBrowserDescriptor() {
		this(false);
	}
	
	public FlaggedBrowserDescriptor(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
