/*
 * Worker that TradingPanel's onCommand starts for "play"; its doWork calls onPlay on the non-null
 * panel it was given.
 */
package CVS.orderchart;

import CVS.util.WorkerThread;

import java.util.Objects;

class PlayThread extends WorkerThread {

    final TradingPanel panel;

    PlayThread(TradingPanel panel, String prefix) {
        super(prefix);
        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    @Override
    public void doWork() {
        panel.onPlay();
    }
}
