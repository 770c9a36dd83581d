/*
 * Posted to the JX context by ClientPortalBrowser.initialize, it creates the browser and then
 * updates the layout, reporting any exception instead of throwing.
 */
package CVS.clientportal;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * creates the browser widget on the JX context and updates the layout.
 */
class BrowserInitTask extends RunnableTask {

    final ClientPortalBrowser browser;

    BrowserInitTask(ClientPortalBrowser browser) {
        super();
        Objects.requireNonNull(browser);
        this.browser = browser;
    }

    @Override
    protected void execute() {
        try {
            browser.createBrowser();
            // Runs after createBrowser because updateLayout returns early while the browser field
            // is still null.
            browser.updateLayout();
        }
        catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }
}
