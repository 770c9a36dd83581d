/*
 * Worker that TradingPanel's onCommand starts for "advance"; its doWork calls onAdvance on the
 * non-null panel it was given.
 */
package CVS.orderchart;

import CVS.util.WorkerThread;

import java.util.Objects;

class AdvanceThread extends WorkerThread {

    final TradingPanel panel;

    AdvanceThread(TradingPanel panel, String prefix) {
        super(prefix);
        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    @Override
    public void doWork() {
        panel.onAdvance();
    }
}
