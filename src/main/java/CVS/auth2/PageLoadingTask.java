/*
 * Queued task that has JxBrowserBrowser log the URL of a page that has started loading.
 */
package CVS.auth2;

import CVS.util.MonitorTask;

import java.util.Objects;

class PageLoadingTask extends MonitorTask {

    final JxBrowserBrowser owner;

    PageLoadingTask(final JxBrowserBrowser master) {
        owner = Objects.requireNonNull(master);
    }

    @Override
    public void execute() {
        owner.logPageLoading();
    }
}
