/*
 * Calls ClientPortalBrowser.updateLayout again on the Swing event thread, where updateLayout
 * queues this task whenever it is called from another thread.
 */
package CVS.clientportal;

import CVS.util.RunnableTask;

import java.util.Objects;

class LayoutUpdateTask extends RunnableTask {


    final ClientPortalBrowser browser;

    LayoutUpdateTask(ClientPortalBrowser browser) {
        super();
        Objects.requireNonNull(browser);
        this.browser = browser;
    }


    @Override
    protected void execute() {
        browser.updateLayout();
    }

}
