/*
 * Passes browser events to the pane: a loaded page refreshes the Back and Forth tools, a request
 * to exit the window disposes the pane, and page loading is ignored.
 */
package CVS.browser;

import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.util.Objects;

class BrowserStateListener implements ICVSBrowserImplListener {

    final BrowserContentPane owner;

    BrowserStateListener(BrowserContentPane owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public void pageLoading() {
    }

    public void pageLoaded() {
        owner.updateNavigation();
    }

    public void exitWindow() {
        owner.dispose();
    }
}
