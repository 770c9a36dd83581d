/*
 * Worker that TradingPanel's onCommand starts for "stop", also via afterHide; its doWork calls
 * onStop on the non-null panel given.
 */
package CVS.orderchart;

import CVS.util.WorkerThread;

import java.util.Objects;

class StopThread extends WorkerThread {

    final TradingPanel panel;

    StopThread(TradingPanel panel, String prefix) {
        super(prefix);
        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    @Override
    public void doWork() {
        panel.onStop();
    }

}
