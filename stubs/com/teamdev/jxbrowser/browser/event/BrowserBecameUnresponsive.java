// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.browser.Browser;

/** The browser stopped answering. */
public final class BrowserBecameUnresponsive {
    private final Browser browser;

    public BrowserBecameUnresponsive(Browser browser) {
        this.browser = browser;
    }

    public Browser browser() {
        return browser;
    }
}
