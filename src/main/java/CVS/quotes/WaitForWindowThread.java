/*
 * Worker thread that checks every 100 ms for a visible active application window. Once one is
 * found, it queues the delayed ICE warning dialog for that window through SwingUtils.invokeLater.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.awt.Component;

class WaitForWindowThread extends WorkerThread {

    Component window = null;

    WaitForWindowThread(String name) {
        super(name);
    }

    @Override
    public void doWork() {
        while (true) { // blocking way
            window = CVSApplication.getInstance().getActiveWindow2();
            if (window != null && window.isVisible()) {
                break;
            }
            try {
                sleep(100L);
            } catch (Throwable t) {
                // Any failure while sleeping, such as an interruption, ends the wait. The dialog
                // still opens if the last check found a window.
                break;
            }
        }
        if (window == null) {
            return;
        }
        SwingUtils.invokeLater(new DelayedIceWarningDialog(window));
    }
}
