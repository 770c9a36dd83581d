/*
 * Posted to the JX context by ClientPortalBrowser.destroy, it releases the browser widget, which
 * clears the browser reference.
 */
package CVS.clientportal;

import CVS.util.RunnableTask;

import java.util.Objects;

class BrowserReleaseTask extends RunnableTask {

    final ClientPortalBrowser browser;

    BrowserReleaseTask(ClientPortalBrowser browser) {
        super();
        Objects.requireNonNull(browser);
        this.browser = browser;
    }

    @Override
    protected void execute() {
        browser.releaseBrowser();
    }
}
