/*
 * Queued task that, when executed, has JxBrowserBrowser log the URL of the page being exited.
 */
package CVS.auth2;

import CVS.util.MonitorTask;

import java.util.Objects;

class ExitWindowTask extends MonitorTask {

    final JxBrowserBrowser owner;

    ExitWindowTask(final JxBrowserBrowser master) {
        owner = Objects.requireNonNull(master);
    }

    @Override
    public void execute() {
        owner.logPageExit();
    }
}
