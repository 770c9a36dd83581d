/*
 * Adapts the browser's loading, loaded and exit-window events to JxBrowserBrowser, which queues
 * each one as a task instead of handling it inside the callback.
 */
package CVS.auth2;

import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.util.Objects;

class JxBrowserListener implements ICVSBrowserImplListener {

    final JxBrowserBrowser owner;

    JxBrowserListener(final JxBrowserBrowser master) {
        owner = Objects.requireNonNull(master);
    }

    @Override
    public void pageLoading() {
        owner.scheduleLoading();
    }

    @Override
    public void pageLoaded() {
        owner.schedulePageLoaded();
    }

    @Override
    public void exitWindow() {
        owner.scheduleExit();
    }
}
