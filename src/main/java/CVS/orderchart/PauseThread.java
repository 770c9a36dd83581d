/*
 * Worker that TradingPanel's onCommand starts for "pause"; its doWork calls onPause on the
 * non-null panel it was given.
 */
package CVS.orderchart;

import CVS.util.WorkerThread;

import java.util.Objects;

class PauseThread extends WorkerThread {

    final TradingPanel panel;

    PauseThread(TradingPanel panel, String prefix) {
        super(prefix);
        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    @Override
    public void doWork() {
        panel.onPause();
    }

}
