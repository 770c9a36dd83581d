/*
 * Process-wide singleton that shows the eNLT order dialog and remembers, between showings, whether
 * the user switched monitoring on. On the event thread, check runs the dialog and reads back the
 * switch. From other threads, check only posts a RefreshTask, and the checking and scheduled flags
 * stop further posts while a task is pending or the dialog is open. If monitoring is on when the
 * dialog closes, the monitor window is opened through the triggering manager.
 */
package CVS.enlt;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.TriggeringManager;

class EnltOrdersMonitor {
    /**
     * Double-checked locking; volatile makes the fully constructed instance visible to other
     * threads.
     */
    private static volatile EnltOrdersMonitor instance = null;
    private boolean checking = false;
    private volatile boolean monitoring = false;

    /**
     * Set when a RefreshTask is posted, and cleared by that task before it calls check.
     */
    volatile boolean scheduled = false;

    public static EnltOrdersMonitor getInstance() {
        if (instance == null) {
            synchronized (EnltOrdersMonitor.class) {
                if (instance == null) {
                    instance = new EnltOrdersMonitor();
                }
            }
        }

        return instance;
    }

    private EnltOrdersMonitor() {
    }

    /**
     * Shows the eNLT order dialog on the event thread. Calls from other threads post a single refresh task there.
     */
    public void check() {
        if (!SwingUtils.isOnEventThread()) {
            if (!this.checking && !this.scheduled) {
                this.scheduled = true;
                SwingUtils.invokeLater(new RefreshTask(this));
            }

            return;
        }

        this.checking = true;
        // The dialog starts from the previous switch state, and the new state is read back after
        // showDialog returns.
        EnltOrderDetectedDialog dlg = new EnltOrderDetectedDialog(this.monitoring);

        dlg.showDialog(CVSApplication.getInstance().getActiveWindow2(), true);
        this.monitoring = dlg.isSwitchSelected();

        // if monitoring, bring the monitoring window in front
        if (this.monitoring) {
            this.bringToFront();
        }

        dlg.destroy();
        this.checking = false;
    }

    private void bringToFront() {
        try {
            TriggeringManager.getInstance().openWindow("eNLT Orders Monitor");
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ENLT Orders Monitor - bring the ENLT Order Monitor in front");
        }
    }
}
