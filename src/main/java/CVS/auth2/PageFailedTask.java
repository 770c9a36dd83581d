/*
 * Queued task that passes a page-load error on to JxBrowserBrowser.handlePageFailed.
 */
package CVS.auth2;

import CVS.util.MonitorTask;

import java.util.Objects;

class PageFailedTask extends MonitorTask {

    /**
     * Holds the error text from schedulePageFailed, which handlePageFailed receives as its error
     * argument.
     */
    final String url;
    final JxBrowserBrowser owner;

    PageFailedTask(final JxBrowserBrowser master, final String url) {
        this.url = url;
        owner = Objects.requireNonNull(master);
    }

    @Override
    public void execute() {
        owner.handlePageFailed(url);
    }
}
