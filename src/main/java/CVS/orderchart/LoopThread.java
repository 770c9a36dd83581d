/*
 * Worker that TradingPanel's onCommand starts for "loop"; its doWork calls onLoop on the non-null
 * panel it was given.
 */
package CVS.orderchart;

import CVS.util.WorkerThread;

import java.util.Objects;

class LoopThread extends WorkerThread {

    final TradingPanel panel;

    LoopThread(TradingPanel panel, String prefix) {
        super(prefix);
        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    @Override
    public void doWork() {
        panel.onLoop();
    }
}
