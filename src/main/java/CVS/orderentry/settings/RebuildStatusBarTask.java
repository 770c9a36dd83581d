package CVS.orderentry.settings;

import CVS.util.MonitorTask;

import java.util.Objects;

/**
 * Task that rebuilds the status bar of the QuoteMonitor order entry tool.
 *
 */
class RebuildStatusBarTask extends MonitorTask {

    private final QuantityStatusItemController controller;

    RebuildStatusBarTask(QuantityStatusItemController controller) {

        super();

        Objects.requireNonNull(controller);

        this.controller = controller;
    }

    @Override
    protected void execute() {

        // Queued by rebuildStatusBar from off the event thread; this call performs the rebuild on
        // the event thread.
        controller.rebuildStatusBar();

    }


}
