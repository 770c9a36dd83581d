/*
 * Queued task that runs JxBrowserBrowser.handlePageLoaded, which may fill the username and then
 * notifies the container.
 */
package CVS.auth2;

import CVS.util.MonitorTask;

import java.util.Objects;

class PageLoadedTask extends MonitorTask {

    final JxBrowserBrowser owner;

    PageLoadedTask(final JxBrowserBrowser master) {
        owner = Objects.requireNonNull(master);
    }

    @Override
    public void execute() {
        owner.handlePageLoaded();
    }
}
